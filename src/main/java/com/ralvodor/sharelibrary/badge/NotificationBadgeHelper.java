/*
 * Puts a message count on a notification through a field and a method looked up by reflection. Any
 * failure, such as a missing field, is caught and printed rather than thrown to the caller.
 */
package com.ralvodor.sharelibrary.badge;

import android.app.Notification;


public class NotificationBadgeHelper {
    // Sets the message count through the notification's "extraNotification" object via reflection.
    public static void applyBadgeCount(Notification notification, int count) {
        try {
            Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(miuiNotification, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
