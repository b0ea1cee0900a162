package com.ralvodor.sharelibrary.badge;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Badge count carried by a notification (MIUI reads it from the notification's extraNotification).
 */
public class BadgeUtil {

    public static void setBadgeCount(Notification notification, int count) {
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            // Not MIUI: other launchers take the count through BadgeCounter.
        }
    }
}
