/*
 * Supplies the contact chat users to a callback. When the fetch time stored for the current login
 * is under a day old, it reads them from the local user table. Otherwise it requests the user list
 * from the server, syncs a successful response into that table through ChatHelper, and then reads
 * the table. Every path reads the table, sorts the rows and delivers them from an AsyncTask's
 * onPostExecute, so the callback runs on the main thread. A failed request falls back to whatever
 * rows the table already holds.
 */
package com.ralvodor.homepage.contacts;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.ImUserListParseBean;
import com.ralvodor.teacher.R;
import app.prefs.PrefsHelper;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatUserCache {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the product fits in an int before it is widened to
     * long.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * This is only a prefix: the current open id is appended, so each logged-in account keeps its
     * own fetch time.
     */
    private static final String cacheTimeKey = "KEY_HOME_CONTACT_TIMEMILL";
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private static ChatUserCache instance;

    private ChatUserCache() {
    }

    /**
     * Creates the shared instance on the first call; the second null check inside the lock keeps
     * two racing threads from each building one.
     */
    public static ChatUserCache getInstance() {
        if (null == instance) {
            synchronized (ChatUserCache.class) {
                if (null == instance) {
                    instance = new ChatUserCache();
                }
            }
        }
        return instance;
    }

    public void fetchChatUsers(final Context context, final ChatUsersCallback callback) {
        final ChatUserTable userDB = ChatHelper.getUserDb(context);
        // Without a user table the method returns and the callback is never invoked.
        if (userDB == null) return;

        // A null callback skips the local branch even when the cache is fresh, so the request path
        // runs instead.
        if (isCacheFresh() && null != callback) {
            loadLocalChatUsers(userDB, callback);
        } else {
            PrefsHelper prefs = null;
            // cache
            prefs.putStringSync(cacheTimeKey + LoginStateHelper.getOpenId(), String.valueOf(System.currentTimeMillis()));

            HttpCallback2 c = new HttpCallback2() {
                @Override
                public void onSuccess(int requestId, String result) {
                    parseAndLoadChatUsers(context, result, userDB, callback);
                }

                @Override
                public void onFailure(int requestId, Throwable cause) {
                    // On a failed request the caller still gets a list: the rows already stored
                    // locally.
                    loadLocalChatUsers(userDB, callback);
                }
            };
            RequestParams params = new RequestParams(true);
            HttpClient.getInstance().request(R.string.teacher_userlist, params, c);
        }
    }

    private void loadLocalChatUsers(final ChatUserTable userDB, final ChatUsersCallback callback) {
        new AsyncTask<Object, Object, List<ChatUser>>() {

            @Override
            protected List<ChatUser> doInBackground(Object... voids) {
                return loadInBackground(voids);
            }

            @Override
            protected void onPostExecute(List<ChatUser> result) {
                deliverResult(result);
            }

            // Runs from doInBackground, off the main thread; sorting uses ChatUser's natural
            // ordering and is skipped when the table returns null, which is then passed on as is.
            protected List<ChatUser> loadInBackground(Object... voids) {
                List<ChatUser> users = userDB.getContactUsers(1);
                if (users != null) {
                    Collections.sort(users);
                }
                return users;
            }

            protected void deliverResult(List<ChatUser> users) {
                if (null != callback) {
                    callback.onChatUsersLoaded(users);
                }
            }
        }.execute(executor);
    }

    private void parseAndLoadChatUsers(Context context, final String json, final ChatUserTable userDB, final ChatUsersCallback callback) {
        new AsyncTask<Object, Object, List<ChatUser>>() {
            @Override
            protected List<ChatUser> doInBackground(Object... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(List<ChatUser> result) {
                deliverResult(result);
            }

            // The response is synced into the table first and the table is read afterwards, so the
            // callback receives the stored rows rather than the parsed response.
            protected List<ChatUser> loadInBackground(Object... voids) {
                ImUserListParseBean listBean = GsonUtil.fromJson(json, ImUserListParseBean.class);
                ChatHelper.syncUserList(context, listBean);

                List<ChatUser> dbUserList = userDB.getContactUsers(1);
                if (dbUserList != null) {
                    Collections.sort(dbUserList);
                }
                return dbUserList;
            }

            protected void deliverResult(List<ChatUser> dbUserList) {
                if (null != callback) {
                    callback.onChatUsersLoaded(dbUserList);
                }
            }
        }.execute(executor);

    }

    /**
     * Returns false when nothing is stored or the value does not parse, since both give 0.
     * Example: a time stored at 10:00 and checked at 09:00 the next day is 23 h old, under
     * ONE_DAY_MILLIS, so it is fresh; at 10:00 exactly it is stale.
     */
    private boolean isCacheFresh() {
        String timeStr = PrefsHelper.getString(cacheTimeKey + LoginStateHelper.getOpenId(), "");
        long time = StringUtils.parseLong(timeStr, 0L);
        if (0 == time) {
            return false;
        }
        return System.currentTimeMillis() - time < ONE_DAY_MILLIS;
    }


    /**
     * Receives the sorted list, which may be null, on the main thread.
     */
    public interface ChatUsersCallback {

        /**
         * 加载到数据时回调
         */
        void onChatUsersLoaded(List<ChatUser> data);

    }

}
