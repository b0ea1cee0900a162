/*
 * Stand-in for Tencent Bugly's CrashReport (crash reporting, whose SDK would send to Tencent's
 * servers). It installs the uncaught-exception handler as the SDK does and keeps, in memory and in
 * logcat, the caught and uncaught exceptions with the user id and user data they would carry.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CrashReport {

    public static class UserStrategy {
        private String appChannel;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public String getAppChannel() {
            return appChannel;
        }
    }

    private static final List<Throwable> reported = Collections.synchronizedList(new ArrayList<Throwable>());
    private static final Map<String, String> userData = new ConcurrentHashMap<>();
    private static String appId;
    private static String userId;

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                postCatchedException(e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static void postCatchedException(Throwable throwable) {
        reported.add(throwable);
        Log.e("CrashReport", "app=" + appId + " user=" + userId + " data=" + userData, throwable);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value == null ? "" : value);
    }

    public static void removeUserData(Context context, String key) {
        userData.remove(key);
    }

    public static String getUserData(Context context, String key) {
        return userData.get(key);
    }

    /** The exceptions reported so far (a copy). */
    public static List<Throwable> getReported() {
        synchronized (reported) {
            return new ArrayList<>(reported);
        }
    }
}
