/*
 * Times the topic detail screen through StartupRecords, gated by its own enabled flag, which is
 * separate from StartupTimer's flag.
 */
package com.ralvodor.performance.timing;

/**
 * 性能监控
 */

public class PerformanceMonitor {

    private static boolean enabled = false;

    /**
     * 设置是否开启启动检测
     */
    public static void setEnabled(boolean enabled) {
        PerformanceMonitor.enabled = enabled;
    }

    public static void onTopicDetailStart() {
        if (enabled)
            StartupRecords.markStart(StartupRecords.TOPIC_DETAIL_START);
    }

    public static void onTopicDetailEnd() {
        if (enabled) {
            // Returns -1 when no start was marked, and consumes the start mark, so a second end
            // call without a new start stores nothing.
            long time = StartupRecords.elapsedSince(StartupRecords.TOPIC_DETAIL_START);
            if (time > 0) {
                StartupRecords.topicDetailTime = (int) time;
            }
        }
    }

    public static int getTopicDetailTime() {
        // Reports 0 while disabled, even if a time was stored earlier.
        return enabled ? StartupRecords.topicDetailTime : 0;
    }
}
