/*
 * Turns a notification event bean into a string map and logs it as the "event_push" event through
 * the shared TrackManager, then writes the bean to the app log. A null bean is ignored.
 */
package com.ralvodor.sharelibrary.toast;

import android.text.TextUtils;

import com.ralvodor.sharelibrary.bean.NotificationEventTrackBean;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.util.AppLogger;

import java.util.HashMap;

public class NotificationTrackUtil {
    public static final String TAG = "NotificationTrackUtil";

    public static void trackEvent(NotificationEventTrackBean bean) {
        if (bean == null) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // class and title are sent only when non-empty and time only when positive; type is always
        // sent.
        if (!TextUtils.isEmpty(bean.classType)) {
            map.put("class", bean.classType);
        }

        if (!TextUtils.isEmpty(bean.title)) {
            map.put("title", bean.title);
        }

        if (bean.timestamp > 0) {
            map.put("time", "" + bean.timestamp);
        }

        map.put("type", "" + bean.type);
        TrackManager.getInstance().logAttrEvent("event_push", map);
        AppLogger.logInfo(TAG, "eventTrack-->" + bean.toString());
    }

}
