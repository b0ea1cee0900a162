package com.ralvodor.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity in front, and leaving the app from it.
 */
public class AppManager {
    private static WeakReference<Activity> current;

    public static void setCurrentActivity(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    public static Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    /**
     * Closes the task of the front activity and ends the process.
     */
    public static void exitApp() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
