package com.ralvodor.tracker.device;

import android.content.Context;
import android.net.TrafficStats;

/**
 * Bytes this app has received and sent since boot (0 when the platform does not count them).
 */
public class TrafficUtil {

    private TrafficUtil() {
    }

    public static long getRxBytes(Context context) {
        long n = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        return n == TrafficStats.UNSUPPORTED ? 0 : n;
    }

    public static long getTxBytes(Context context) {
        long n = TrafficStats.getUidTxBytes(context.getApplicationInfo().uid);
        return n == TrafficStats.UNSUPPORTED ? 0 : n;
    }
}
