/*
 * Makes a Toast whose view is a single padded TextView on a rounded GradientDrawable. Size,
 * padding and corner radius are scaled from dp to pixels with the screen density. makeText builds
 * and configures it, and the caller still calls show.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast with the app's own look: white text on a dark rounded box.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast makeText(Context context, String text, int duration) {
        CustomToast toast = new CustomToast(context);
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 16dp across and 10dp down: at density 2 that is 32 px and 20 px.
        int padH = (int) (16 * density), padV = (int) (10 * density);
        view.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(6 * density);
        view.setBackground(bg);
        // The custom view replaces the Toast's standard layout, so the text is set on this
        // TextView only.
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
