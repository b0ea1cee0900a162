/*
 * Contract for asynchronous requests reporting a typed result, an error code with message, or
 * progress.
 */
package com.ralvodor.sharelibrary.base;

public interface RequestCallback<T> {
    static final int INVALID_VALUE = -1;

    public void onSuccess(T t);

    public void onError(int errorNo, String errorMsg);

    public void onProgress(float percentage);
}
