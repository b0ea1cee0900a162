/*
 * Wraps the shared user.db database file and decides from stored login values whether a
 * per-account contact table may be opened. getLoginState reads the openid and access token from
 * PrefsHelper, and openForCurrentUser builds a ChatUserTable only when that state is logged in.
 */
package com.ralvodor.chat.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.prefs.PrefsHelper;
import com.ralvodor.util.AppLogger;

public class UserDbHelper extends SQLiteOpenHelper {

    private String userId = "";

    public UserDbHelper(Context context, String userId) {
        // Every account shares the single file user.db at schema version 1; the separate tables
        // are created by ChatUserTable.
        super(context.getApplicationContext(), DB_NAME, null, 1);
        this.userId = userId;
    }

    public static final String DB_NAME = "user.db";

    /**
     * Left empty because each ChatUserTable creates its own table when it is constructed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("ALTER TABLE user ADD COLUMN other TEXT");
    }


    public static ChatUserTable openForCurrentUser(Context context) {

        String openId = PrefsHelper.getString("openid", "");
        try {
            // Only STATE_LOGGED_IN is above STATE_LOGGED_OUT. For example, openid "42" with a
            // non-empty token opens user_42, while openid "0" or an empty token returns null.
            if ((getLoginState() > STATE_LOGGED_OUT)) {
                return new ChatUserTable(context, openId);
            }
        } catch (Exception e) {
            AppLogger.logInfo("", e);
        }
        return null;
    }

    public static int STATE_UNKNOWN = -1;
    public static int STATE_LOGGED_OUT = 0;
    public static int STATE_LOGGED_IN = 1;

    public static int getLoginState() {

        int state = STATE_UNKNOWN;
        try {
            String openId = PrefsHelper.getString("openid", "");
            // An empty or non-numeric openid throws NumberFormatException, which leaves
            // STATE_UNKNOWN.
            long uid = Integer.parseInt(openId);
            if (uid <= 0) {
                state = STATE_LOGGED_OUT;
            } else {
                String atoken = PrefsHelper.getString("accesstoken", "");
                // A positive id without a token falls through and also returns STATE_UNKNOWN, not
                // STATE_LOGGED_OUT.
                if (!TextUtils.isEmpty(atoken)) {
                    state = STATE_LOGGED_IN;
                }
            }
        } catch (NumberFormatException e) {
            // a non-numeric openid leaves the state unknown
        }
        return state;
    }

}
