/*
 * Loads the user's chat groups from the chat SDK in one of two ways. The server load is
 * asynchronous with results posted to the main thread; the local cache is read synchronously. Both
 * loaders report through RequestCallback's onSuccess and onError. A separate helper checks an id
 * against the SDK's logged-in user.
 */
package com.ralvodor.chat.message;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralvodor.sharelibrary.base.RequestCallback;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.List;

public class GroupLoader {

    /**
     * The SDK's raw callback value is cast unchecked to a list of groups. Errors are forwarded
     * unchanged. The SDK answers on its own thread; the callback runs on the main thread, where
     * the callers show the groups.
     */
    public static void loadGroupsFromServer(final RequestCallback callback) {
        EMGroupManager.getInstance().asyncGetGroupsFromServer(new EMValueCallBack() {
            @Override
            public void onSuccess(Object value) {
                onGroupsLoaded((List<EMGroup>) value);
            }

            // Reached only from onSuccess. Each post makes a new main-looper Handler, so the
            // callback runs later on the main thread, never inside the SDK's call.
            public void onGroupsLoaded(final List<EMGroup> value) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(value);
                    }
                });
            }

            @Override
            public void onError(final int i, final String s) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(i, s);
                    }
                });
            }
        });
    }

    /**
     * Runs on the caller's thread and calls back before returning. An SDK exception becomes
     * onError with code -1 and the exception's text.
     */
    public static void loadLocalGroups(RequestCallback<List<EMGroup>> callback) {
        try {
            List<EMGroup> conversationList = EMGroupManager.getInstance().getAllGroups();
            callback.onSuccess(conversationList);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(-1, e.toString());
        }
    }

    /**
     * Exact match against the SDK's current user id; two nulls also count as equal.
     */
    public static boolean isCurrentUser(String openId) {
        return TextUtils.equals(openId, EMChatManager.getInstance().getCurrentUser());
    }
}
