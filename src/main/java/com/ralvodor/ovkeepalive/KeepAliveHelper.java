/*
 * A single static receiver, registered on the first init call, reacts to each connectivity
 * broadcast by logging in again with the stored account, but only while a network is connected and
 * the chat client is offline.
 */
package com.ralvodor.ovkeepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;

import app.prefs.PrefsHelper;

/**
 * Keeps the chat connection alive: when the network comes back and the chat is not connected,
 * the account stored at login (CHAT_HUANLIAO_USERNAME / _PASSWORD) logs in again.
 */
public class KeepAliveHelper {

    private static BroadcastReceiver receiver;

    public static synchronized void init(Context context) {
        // Repeated init calls return here, so only one receiver is ever registered.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info == null || !info.isConnected() || EMChatManager.getInstance().isConnected()) {
                    return;
                }
                String user = PrefsHelper.getString("CHAT_HUANLIAO_USERNAME", "");
                String password = PrefsHelper.getString("CHAT_HUANLIAO_PASSWORD", "");
                // Both default to empty, so nothing happens until a login has stored them; the
                // null callback leaves the login result unobserved.
                if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(password)) {
                    EMChatManager.getInstance().login(user, password, null);
                }
            }
        };
        // Registration uses the application context, so it outlives the Activity or Service that
        // called init.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
