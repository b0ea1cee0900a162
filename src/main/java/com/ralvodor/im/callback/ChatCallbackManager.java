package com.ralvodor.im.callback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens that wait for the chat login (the conversation list) how it went. ChatHelper
 * reports each login result here; a callback added while the chat is connected hears success at
 * once.
 */
public class ChatCallbackManager implements EMCallBack {

    private static final ChatCallbackManager INSTANCE = new ChatCallbackManager();

    private final List<EMCallBack> callbacks = new CopyOnWriteArrayList<>();

    public static ChatCallbackManager getInstance() {
        return INSTANCE;
    }

    public void addCallback(EMCallBack callback) {
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        if (EMChatManager.getInstance().isConnected()) {
            callback.onSuccess();
        }
    }

    public void removeCallback(EMCallBack callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSuccess() {
        for (EMCallBack callback : callbacks) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(int code, String message) {
        for (EMCallBack callback : callbacks) {
            callback.onError(code, message);
        }
    }

    @Override
    public void onProgress(int progress, String status) {
        for (EMCallBack callback : callbacks) {
            callback.onProgress(progress, status);
        }
    }
}
