package com.ralvodor.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs work on a shared background thread, or later on the main thread.
 */
public class RunnableScheduler {
    /** A thread with a Looper, so that the work can also show a toast (ShareUtil's share error). */
    private static final HandlerThread THREAD = new HandlerThread("RunnableScheduler");
    static {
        THREAD.start();
    }
    private static final Handler BACKGROUND = new Handler(THREAD.getLooper());
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runInBackground(Runnable task) {
        BACKGROUND.post(task);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
