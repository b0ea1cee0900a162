/*
 * Request listener contract; every event receives the int task identifier of its request.
 */
package com.ralvodor.http;

public interface HttpCallback {
    void onSuccess(int task, String result);

    void onFailure(int task, Throwable error);

    void onProgress(int task, float progress);

    void onCancel(int task);
}
