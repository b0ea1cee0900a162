package com.ralvodor.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.prefs.PrefsHelper;
import com.ralvodor.chat.store.UserDbHelper;

/**
 * The saved login, as UserDbHelper reads it: logged in while a numeric openid and an access token
 * are stored (PublicUtils.saveLoginInfo writes them), logged out for an openid of 0 or less, and
 * unknown (-1) when no openid is stored, as after a logout.
 */
public class LoginStateHelper {
    public static final int STATE_LOGGED_OUT = 0;
    public static final int STATE_LOGIN = 1;

    static final String KEY_NEED_LOGIN_NEW_VERSION = "NEED_LOGIN_NEW_VERSION";
    static final String LOGIN_ACTIVITY = "com.ralvodor.module.login.activity.LoginActivity";

    public static int getAccountState() {
        return UserDbHelper.getLoginState();
    }

    public static boolean isLoggedIn() {
        return getAccountState() == STATE_LOGIN;
    }

    public static String getOpenId() {
        return PrefsHelper.getString("openid", "");
    }

    /**
     * The login screen is needed when no account is stored, or when a new version asked for a
     * fresh login that has not happened yet.
     */
    public static boolean needsLogin(Context context) {
        return !isLoggedIn() || PrefsHelper.getBoolean(KEY_NEED_LOGIN_NEW_VERSION, false);
    }

    public static void setNeedLoginNewVersion(Context context, boolean need) {
        PrefsHelper.putBooleanSync(KEY_NEED_LOGIN_NEW_VERSION, need);
    }

    /**
     * Tells a logged-out user that the action needs an account and offers the login screen.
     */
    public static void showLoginDialog(final Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("登录后才能使用此功能")
                .setNegativeButton("取消", null)
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClassName(context, LOGIN_ACTIVITY);
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .show();
    }
}
