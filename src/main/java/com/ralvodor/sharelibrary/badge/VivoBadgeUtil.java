/*
 * Looks up the app's launch activity and broadcasts its package, class name and count; an app with
 * no launch activity sends nothing.
 */
package com.ralvodor.sharelibrary.badge;

import android.content.Context;
import android.content.Intent;

/**
 * Vivo launcher badge: a broadcast names the launch activity and its count.
 */
class VivoBadgeUtil {

    static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launch.getComponent().getClassName());
        intent.putExtra("notificationNum", count);
        // This is a plain broadcast, so nothing here shows whether any receiver took it.
        context.sendBroadcast(intent);
    }
}
