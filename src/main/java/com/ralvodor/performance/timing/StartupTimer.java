/*
 * Measures cold and hot start durations: onColdStart or onHotStart marks a start, the matching
 * record call computes the elapsed time through StartupRecords and stores it, and the getters read
 * it back. Every step is skipped while enabled is false, so setEnabled(true) must come before the
 * start mark.
 */
package com.ralvodor.performance.timing;

import com.ralvodor.util.AppLogger;

/**
 * 启动时间记录类
 */

public class StartupTimer {

    private static boolean enabled = false;

    /**
     * 设置是否开启启动检测
     */
    public static void setEnabled(boolean enabled) {
        StartupTimer.enabled = enabled;
    }

    /**
     * 记录冷启动开始时间
     */
    public static void onColdStart() {
        if (enabled)
            StartupRecords.markStart(StartupRecords.COLD_START);
    }

    /**
     * 记录热启动开始时间
     */
    public static void onHotStart() {
        if (enabled)
            StartupRecords.markStart(StartupRecords.HOT_START);
    }

    /**
     * 计算冷启动耗时,只保存10秒以内的值
     */
    public static void recordColdStartTime() {
        if (enabled) {
            long totalStart = StartupRecords.elapsedSince(StartupRecords.COLD_START);
            // Keeps only values with 0 < t < 10000 ms, so both -1 from a missing start and, say,
            // 12000 ms are dropped and the previous value stays.
            if (totalStart > 0 && totalStart < 10000) {
                StartupRecords.coldStartTime = (int) totalStart;
            }
        }
    }

    public static void recordHotStartTime() {
        if (enabled) {
            long totalHotTime = StartupRecords.elapsedSince(StartupRecords.HOT_START);
            if (totalHotTime > 0 && totalHotTime < 10000) {
                AppLogger.logInfo("TimeUtil->totalHotTime=" + totalHotTime);
                // The int cast is lossless here because the range check keeps the value below
                // 10000.
                StartupRecords.hotStartTime = (int) totalHotTime;
            }
        }
    }

    public static int getColdStartTime() {
        return enabled ? StartupRecords.coldStartTime : 0;
    }

    /**
     * Both getters report 0 while disabled, whatever is stored.
     */
    public static int getHotStartTime() {
        return enabled ? StartupRecords.hotStartTime : 0;
    }
}
