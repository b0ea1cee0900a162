package com.ralvodor.util;

import android.content.Context;

import com.ralvodor.bean.LogVideoInfo;

/**
 * Writes uncaught exceptions to the crash log (LogManager) before the previous handler ends the
 * process; also records a failed video upload with the video's details.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler previous;
    private LogVideoInfo logVideoInfo;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        LogManager.getInstance().init(context);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogManager.getInstance().recordException(throwable, true);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    public void setLogVideoInfo(LogVideoInfo info) {
        this.logVideoInfo = info;
    }

    /**
     * Records a handled failure; the video details set before go with it once.
     */
    public void handleException(boolean immediate, Throwable throwable, Context context) {
        LogManager manager = LogManager.getInstance();
        if (logVideoInfo != null) {
            manager.recordError(GsonUtil.toJson(logVideoInfo), "video");
            logVideoInfo = null;
        }
        if (throwable != null) {
            manager.recordException(throwable, immediate);
        }
    }
}
