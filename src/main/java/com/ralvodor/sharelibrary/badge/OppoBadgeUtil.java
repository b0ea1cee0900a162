package com.ralvodor.sharelibrary.badge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Oppo launcher badge: the badge provider takes the app's count.
 */
class OppoBadgeUtil {

    static void setBadgeCount(Context context, int count) {
        Bundle extras = new Bundle();
        extras.putInt("app_badge_count", count);
        try {
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"),
                    "setAppBadgeCount", null, extras);
        } catch (Exception e) {
            // Not an Oppo launcher.
        }
    }
}
