/*
 * Stand-in for Umeng Analytics 6.x (MobclickAgent; the served 8.x lacks startWithConfigure and
 * UMAnalyticsConfig). It keeps, in memory and in logcat, what the SDK would send to Umeng: the
 * configuration, the custom events with their attributes, and the page and session timings.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** One recorded event: its id and attributes (page and session records use "page_start" …). */
    public static class Event {
        public final String id;
        public final Map<String, String> attributes;
        public final long time = System.currentTimeMillis();

        Event(String id, Map<String, String> attributes) {
            this.id = id;
            this.attributes = attributes == null ? Collections.<String, String>emptyMap() : attributes;
        }
    }

    public static class UMAnalyticsConfig {
        public final String appKey;
        public final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private static UMAnalyticsConfig config;
    private static boolean activityDurationTrack = true;
    /**
     * Only stored: nothing reads this flag, so no crash is collected, unlike the real SDK, which
     * gathers uncaught exceptions while this is on.
     */
    private static boolean catchUncaughtExceptions = true;

    public static void startWithConfigure(UMAnalyticsConfig configure) {
        config = configure;
        Log.i("MobclickAgent", "start appkey=" + configure.appKey + " channel=" + configure.channelId);
    }

    public static UMAnalyticsConfig getConfig() {
        return config;
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Map<String, String> m = new HashMap<>();
        m.put("label", label);
        record(eventId, m);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(eventId, map == null ? null : new HashMap<>(map));
    }

    public static void onPageStart(String pageName) {
        record("page_start", Collections.singletonMap("page", pageName));
    }

    public static void onPageEnd(String pageName) {
        record("page_end", Collections.singletonMap("page", pageName));
    }

    public static void onResume(Context context) {
        if (activityDurationTrack) {
            record("session_resume", Collections.singletonMap("context", context.getClass().getName()));
        }
    }

    public static void onPause(Context context) {
        if (activityDurationTrack) {
            record("session_pause", Collections.singletonMap("context", context.getClass().getName()));
        }
    }

    /**
     * Turning this off drops the session records here; in the real SDK it only stops activities
     * being counted as pages, and onResume and onPause still time sessions.
     */
    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    /** What has been recorded so far (a copy). */
    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void record(String id, Map<String, String> attributes) {
        events.add(new Event(id, attributes));
        Log.d("MobclickAgent", id + " " + (attributes == null ? "" : attributes));
    }
}
