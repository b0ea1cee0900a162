/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob), which no registry serves: the callback of an
 * asynchronous SDK call (login, send, download).
 */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
