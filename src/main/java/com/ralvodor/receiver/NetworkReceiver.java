/*
 * Overrides the Wi-Fi, mobile and disconnect hooks of NetworkStateChangedReceiver; each writes one
 * line at error level, and both connect hooks then go through reportConnected, which logs one
 * further line.
 */
package com.ralvodor.receiver;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.util.AppLogger;

public class NetworkReceiver extends NetworkStateChangedReceiver {

    @Override
    protected void onWifiConnected(Context context, Intent intent) {
        AppLogger.logError("连接到Wifi");
        reportConnected(context, intent);
    }

    @Override
    protected void onMobileConnected(Context context, Intent intent) {
        AppLogger.logError("连接到蜂窝数据网络");
        reportConnected(context, intent);
    }

    @Override
    protected void onNetworkDisconnected(Context context, Intent intent) {
        AppLogger.logError("网络连接断开");
    }

    private void reportConnected(Context context, Intent intent) {
        AppLogger.logError("连接到网络");
    }
}
