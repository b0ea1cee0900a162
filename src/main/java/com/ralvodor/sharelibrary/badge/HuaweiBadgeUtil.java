/*
 * The launch intent supplies the launch activity class; a bundle naming the app's package, that
 * class and the count goes to the launcher provider's change_badge call.
 */
package com.ralvodor.sharelibrary.badge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Huawei launcher badge: the launcher's settings provider takes the count for the launch activity.
 */
class HuaweiBadgeUtil {

    static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity there is no class to badge, so nothing is sent.
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", launch.getComponent().getClassName());
        extra.putInt("badgenumber", count);
        try {
            // Any failure, such as a missing provider, is swallowed and no badge is set.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            // Not a Huawei launcher.
        }
    }
}
