/*
 * Every method body is empty, so a subclass overrides only the events it cares about and the
 * others are dropped.
 */
package com.ralvodor.http;

/**
 * HttpCallback的空实现，方便使用
 *
 */
public class HttpCallback2 implements HttpCallback {
    @Override
    public void onSuccess(int task, String result) {

    }

    @Override
    public void onFailure(int task, Throwable error) {

    }

    @Override
    public void onProgress(int task, float progress) {

    }

    @Override
    public void onCancel(int task) {

    }
}
