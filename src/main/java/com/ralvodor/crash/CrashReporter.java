package com.ralvodor.crash;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash and error reports to Bugly: the user id and extra data go with every report; a tag
 * (R.integer.tag_*) says which kind of failure it was.
 */
public class CrashReporter {

    public static void init(Context context, String appId, boolean debug, CrashReport.UserStrategy strategy) {
        CrashReport.initCrashReport(context, appId, debug, strategy);
    }

    public static void report(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }

    public static void report(Context context, int tag, Throwable throwable) {
        CrashReport.setUserSceneTag(context, tag);
        CrashReport.postCatchedException(throwable);
    }

    public static void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    public static void putExtra(Context context, String key, String value) {
        CrashReport.putUserData(context, key, value);
    }

    public static void removeExtra(Context context, String key) {
        CrashReport.removeUserData(context, key);
    }
}
