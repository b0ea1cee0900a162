/*
 * Gathers static null-tolerant checks and a click throttle. The throttle's last accepted time is
 * shared by every caller in the process, so a tap on one button can suppress a tap on another
 * within the interval.
 */
package com.ralvodor.util;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Double-tap guard, and null-safe emptiness, equality and index checks.
 */
public class ClickUtil {
    private static final long DEFAULT_INTERVAL = 500L;
    /**
     * Starts at 0, so the first click is accepted.
     */
    private static long lastClickTime;

    /**
     * True when called again within 500 ms of the last accepted click; such a click is dropped.
     */
    public static synchronized boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isFastClick(long intervalMs) {
        long now = System.currentTimeMillis();
        // The now >= lastClickTime test accepts the click if the clock moved backwards. Example: a
        // click accepted at 1000, then a call at 1400, returns true and keeps 1000; a call at 1500
        // is accepted and stores 1500.
        if (now - lastClickTime < intervalMs && now >= lastClickTime) {
            return true;
        }
        // Only accepted clicks move the window; rejected ones don't extend it.
        lastClickTime = now;
        return false;
    }

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isEqual(Object a, Object b) {
        // Two nulls count as equal; otherwise the result comes from a's equals.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean isValidIndex(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    public static boolean isValidIndex(Object[] array, int index) {
        return array != null && index >= 0 && index < array.length;
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }
}
