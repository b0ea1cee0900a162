package com.ralvodor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives the system's connectivity broadcast (register it with getIntentFilter on a Context, not
 * on LocalBroadcastManager) and tells the subclass what the active network now is: wifi, mobile
 * data, or none.
 */
public class NetworkStateChangedReceiver extends BroadcastReceiver {

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            onNetworkDisconnected(context, intent);
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            onWifiConnected(context, intent);
        } else {
            onMobileConnected(context, intent);
        }
    }

    protected void onWifiConnected(Context context, Intent intent) {
    }

    protected void onMobileConnected(Context context, Intent intent) {
    }

    protected void onNetworkDisconnected(Context context, Intent intent) {
    }
}
