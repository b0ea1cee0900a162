/*
 * Holds named start timestamps and the last measured durations in static state shared by
 * PerformanceMonitor and StartupTimer.
 */
package com.ralvodor.performance.timing;

import java.util.HashMap;

/**
 * 项目启动记录
 */

public class StartupRecords {

    public static final String COLD_START = "cold_start";
    public static final String HOT_START = "hot_start";
    public static final String TOPIC_DETAIL_START = "topic_detail_start";

    /**
     * Maps a record name to its start time in wall-clock milliseconds.
     */
    private static HashMap<String, Long> records = new HashMap<>();

    /**
     * Durations in milliseconds; 0 means none has been recorded.
     */
    public static int coldStartTime = 0;
    public static int hotStartTime = 0;
    public static int topicDetailTime = 0;

    public static void markStart(String name) {
        // Marking the same name again overwrites the earlier start.
        records.put(name, System.currentTimeMillis());
    }

    public static long elapsedSince(String name) {
        long endTime = System.currentTimeMillis();
        Long startTime = records.get(name);
        if (startTime == null) {
            return -1;
        }
        // The start is removed so that each mark yields at most one measurement.
        records.remove(name);
        // Based on the wall clock, so a clock change between mark and read can make this zero or
        // negative.
        return endTime - startTime;
    }

    public static void clearStart(String name) {
        records.remove(name);
    }

    /**
     * Clears the three known start marks and all durations; any other names in the map are left in
     * place.
     */
    public static void resetAll() {
        clearStart(StartupRecords.HOT_START);
        clearStart(StartupRecords.COLD_START);
        clearStart(StartupRecords.TOPIC_DETAIL_START);

        coldStartTime = 0;
        hotStartTime = 0;
        topicDetailTime = 0;
    }

}
