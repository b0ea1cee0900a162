/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.cloud): the callback of a file transfer.
 */
package com.easemob.cloud;

public interface CloudOperationCallback {
    void onSuccess(String result);

    void onError(String message);

    void onProgress(int progress);
}
