/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport (crash reporting SDK,
 * not served by Maven Central). It keeps what the app hands to it (the settings, the user id and
 * data, the caught exceptions) in memory and writes each report to the log; nothing is uploaded.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static String appId;
    private static boolean debug;
    private static UserStrategy strategy;
    private static String userId;
    private static final Map<String, String> userData = new HashMap<String, String>();
    private static final List<Throwable> caught = Collections.synchronizedList(new ArrayList<Throwable>());

    public static class UserStrategy {
        private final Context context;
        private String appChannel;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public String getAppChannel() {
            return appChannel;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.debug = isDebug;
        CrashReport.strategy = strategy;
        Log.i(TAG, "init appId=" + appId + " debug=" + isDebug
                + " channel=" + (strategy == null ? null : strategy.getAppChannel()));
    }

    public static void postCatchedException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        caught.add(throwable);
        Log.w(TAG, "caught exception, user=" + userId + " data=" + userData, throwable);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserSceneTag(Context context, int tagId) {
        userData.put("sceneTag", String.valueOf(tagId));
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static String removeUserData(Context context, String key) {
        return userData.remove(key);
    }

    public static String getUserData(Context context, String key) {
        return userData.get(key);
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * The exceptions reported so far (what Bugly would have uploaded).
     */
    public static List<Throwable> getCaughtExceptions() {
        return new ArrayList<Throwable>(caught);
    }
}
