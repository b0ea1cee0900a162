/*
 * On each broadcast, asks ConnectivityManager whether the Wi-Fi or the mobile network is connected
 * and posts the outcome as a NetChangeEvent through EventBus.
 */
package com.ralvodor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvodor.event.NetChangeEvent;
import com.ralvodor.event.EventBus;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean res = false;
        int type = -1;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null) {
            if (info.isConnected()) {
                res = true;
                type = ConnectivityManager.TYPE_WIFI;
            }
        }
        // Checked after Wi-Fi, so when both networks are connected the mobile type overwrites
        // Wi-Fi and is the one reported.
        info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null) {
            if (info.isConnected()) {
                res = true;
                type = ConnectivityManager.TYPE_MOBILE;
            }
        }
        // With neither network connected, the event carries false and -1.
        EventBus.post(new NetChangeEvent(res, type));
    }

}
