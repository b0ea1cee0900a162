/*
 * Static wrappers around the push SDK's PushManager that start it with this app's service classes
 * and turn push on or off, logging any exception instead of throwing it.
 */
package com.ralvodor.igexin;

import android.content.Context;

import com.ralvodor.util.AppLogger;
import com.igexin.sdk.PushManager;

public class PushHelper {

    // 初始化个推服务
    public static void init(Context context) {
        try {
            // The application context is used so no activity context is handed to the SDK;
            // registerPushIntentService sends its callbacks to GexinIntentService.
            PushManager.getInstance().initialize(context.getApplicationContext(), GexinPushService.class);
            PushManager.getInstance().registerPushIntentService(context.getApplicationContext(),
                    GexinIntentService.class);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    public static void turnOnPush2(Context context) {
        try {
            PushManager.getInstance().turnOnPush(context);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    public static void turnOffPush2(Context context) {
        try {
            PushManager.getInstance().turnOffPush(context);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }
}
