/*
 * Builds a plain custom-layout notification with the app icon, an optional image, title, content,
 * vibration pattern and tap intent. It returns the Notification without posting it. Text turns
 * white when NotificationTitleColor reports a light system title colour, so it stays readable on a
 * dark shade. Null title, content or image leave the layout's own defaults in place.
 */
package com.ralvodor.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.skinchange.SkinStyleManager;

public class NotificationBuilder {

    public static Notification buildNotification(Context context, boolean large, CharSequence title, CharSequence content, Bitmap image, long[] vibrate, PendingIntent contentIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The app's launcher icon serves as the status bar icon and is also drawn inside the
        // custom layout.
        int smallIcon = context.getApplicationInfo().icon;
        SkinStyleManager.getSkinStyle();
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_remote_notification);
        if (NotificationTitleColor.hasLightTitle(context)) {
            //通知栏深色背景
            int textColor = context.getResources().getColor(R.color.white);
            remoteViews.setTextColor(R.id.tv_title, textColor);
            remoteViews.setTextColor(R.id.tv_content, textColor);
        }
        Integer integer = null;
        int resId = integer == null ? smallIcon : integer;

        Resources res = context.getResources();
        // decodeResource returns null when the resource cannot be decoded as a bitmap. In that
        // case the layout keeps its own icon.
        Bitmap smallIconBitmap = BitmapFactory.decodeResource(res, resId);
        if (smallIconBitmap != null) {
            remoteViews.setImageViewBitmap(R.id.iv_icon, smallIconBitmap);
        }

        if (image != null) {
            remoteViews.setImageViewBitmap(R.id.iv_image, image);
        }
        if (title != null) {
            remoteViews.setTextViewText(R.id.tv_title, title);
        }
        if (content != null) {
            remoteViews.setTextViewText(R.id.tv_content, content);
        }

        long when = System.currentTimeMillis();

        // The content doubles as the ticker text. The vibrate array goes to the builder unchanged,
        // so null leaves vibration to the builder's default.
        builder.setSmallIcon(smallIcon).setTicker(content).setWhen(when).setContent(remoteViews).setVibrate(vibrate);
        // Without an intent, the built notification has no tap action.
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        return builder.build();
    }
}
