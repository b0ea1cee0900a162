/*
 * Observer that discards values and completion and only logs errors.
 */
package com.ralvodor.http;

import android.os.Looper;

import com.ralvodor.util.AppLogger;

import rx.Observer;

public class HttpSubscriber<T> implements Observer<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Logging both Loopers shows whether the error arrived on the main thread.
        AppLogger.logInfo(String.format("onError, me=%s, main=%s", Looper.myLooper(), Looper.getMainLooper()), e);
    }

    @Override
    public void onNext(T t) {

    }
}
