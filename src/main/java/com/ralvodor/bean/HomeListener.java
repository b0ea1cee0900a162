/*
 * Registers one receiver for ACTION_CLOSE_SYSTEM_DIALOGS between startWatch and stopWatch, and
 * turns its reason extra into calls on the current listener. Both calls must go through the same
 * context.
 */
package com.ralvodor.bean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the system "close system dialogs" broadcast to tell the current screen that the user
 * pressed Home (or long-pressed it for the recent apps).
 */
public class HomeListener {
    static final String REASON_KEY = "reason";
    static final String REASON_HOME = "homekey";
    static final String REASON_RECENT = "recentapps";

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private OnHomePressedListener listener;
    private BroadcastReceiver receiver;

    public HomeListener(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // Already watching: a second registration would deliver every broadcast twice.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String reason = intent.getStringExtra(REASON_KEY);
                // The listener is read on each broadcast, so it can be set or replaced after
                // startWatch; reasons other than the two below are ignored.
                if (listener == null || reason == null) {
                    return;
                }
                if (REASON_HOME.equals(reason)) {
                    listener.onHomePressed();
                } else if (REASON_RECENT.equals(reason)) {
                    listener.onHomeLongPressed();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field lets a later startWatch register again and makes a repeated
            // stopWatch do nothing.
            receiver = null;
        }
    }
}
