/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.util): the SDK's logger.
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
