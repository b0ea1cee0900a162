/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves.
 * There is no OSS service here: the client keeps each uploaded object in a local store (the app
 * cache folder, oss/<bucket>/<key>) and reports progress and completion as the SDK does.
 */
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
