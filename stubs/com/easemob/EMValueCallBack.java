/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob): the callback of an asynchronous call that
 * yields a value (groups from the server).
 */
package com.easemob;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String message);
}
