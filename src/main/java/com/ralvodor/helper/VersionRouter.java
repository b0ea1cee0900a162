package com.ralvodor.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.prefs.PrefsHelper;

/**
 * Chooses the screen class of an intent for the user's app generation: 4.0 users get the new chat
 * and profile screens, the others the old ones; both use the same home frame. Callers build the
 * intent, let the router set its class, then add extras and start it.
 */
public class VersionRouter {
    static final String KEY_VERSION4 = "USE_VERSION4_0";

    static final String HOME = "com.ralvodor.fragment.ClassGuideFragmentAty";
    static final String CHAT_V4 = "com.ralvodor.module.chatting.ChattingTeacherActivity";
    static final String CHAT_V3 = "easemob.ext.activity.ChattingActivity";
    static final String USER_INFO_V4 = "com.ralvodor.teacher.newteacher.userinfoshow.UserInfoShowActivity";
    static final String USER_INFO_V3 = "com.ralvodor.teacher.activity.UserHomeShowAty";

    public static boolean isVersion4User() {
        return PrefsHelper.getBoolean(KEY_VERSION4, false);
    }

    /**
     * @param sync true writes the flag at once, false in the background
     */
    public static void setVersion4User(boolean version4, boolean sync) {
        if (sync) {
            PrefsHelper.putBooleanSync(KEY_VERSION4, version4);
        } else {
            PrefsHelper.putBooleanAsync(KEY_VERSION4, version4);
        }
    }

    public static void routeToHome(Context context, Intent intent) {
        intent.setClassName(context, HOME);
    }

    public static void setMainClass(Context context, Intent intent) {
        routeToHome(context, intent);
    }

    public static void routeToChatting(Context context, Intent intent) {
        intent.setClassName(context, isVersion4User() ? CHAT_V4 : CHAT_V3);
    }

    public static void routeToUserInfo(Context context, Intent intent) {
        intent.setClassName(context, isVersion4User() ? USER_INFO_V4 : USER_INFO_V3);
    }

    public static void routeUserData(Context context, Intent intent) {
        routeToUserInfo(context, intent);
    }

    /**
     * The target of a link that opens a user's page.
     */
    public static void setTargetClass(Context context, Intent intent) {
        routeToUserInfo(context, intent);
    }

    /**
     * Called by a home frame: when it is not this generation's home screen, the right one is opened
     * with the same extras and this one closes.
     */
    public static void check(Activity activity) {
        if (HOME.equals(activity.getClass().getName())) {
            return;
        }
        Intent intent = new Intent(activity.getIntent());
        routeToHome(activity, intent);
        activity.startActivity(intent);
        activity.finish();
    }
}
