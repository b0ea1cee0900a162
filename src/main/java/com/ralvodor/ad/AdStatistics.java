package com.ralvodor.ad;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.RunnableScheduler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Ad statistics: shows, exposures, clicks and viewing spans of the splash, banner and feed ads go
 * to Umeng analytics; an ad's own tracking URLs are called as the ad network asks.
 */
public class AdStatistics {
    static final String EVENT_SPLASH_SHOW = "ad_splash_show";
    static final String EVENT_EXPOSURE = "ad_exposure";
    static final String EVENT_CLICK = "ad_click";
    static final String EVENT_DURATION = "ad_duration";

    public static void reportSplashShow(Context context, Object ad) {
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("ad", GsonUtil.toJson(ad));
        MobclickAgent.onEvent(context, EVENT_SPLASH_SHOW, attrs);
    }

    public static void reportExposure(Context context, int width, int height, Object ad) {
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("width", String.valueOf(width));
        attrs.put("height", String.valueOf(height));
        attrs.put("ad", GsonUtil.toJson(ad));
        MobclickAgent.onEvent(context, EVENT_EXPOSURE, attrs);
    }

    public static void trackAdClick(Context context, int appId, int source, Object ad) {
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("app_id", String.valueOf(appId));
        attrs.put("source", String.valueOf(source));
        attrs.put("ad", GsonUtil.toJson(ad));
        MobclickAgent.onEvent(context, EVENT_CLICK, attrs);
    }

    /**
     * How long an ad was on screen, from start to end (seconds), with the ad's parameters.
     */
    public static void report(Context context, long start, long end, Map<String, String> params) {
        HashMap<String, String> attrs = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        attrs.put("duration", String.valueOf(end - start));
        MobclickAgent.onEvent(context, EVENT_DURATION, attrs);
    }

    /**
     * Calls an ad network's tracking URL in the background; the answer is not read.
     */
    public static void reportUrl(Context context, final String url) {
        RunnableScheduler.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    AppLogger.logDebug("ad tracking " + connection.getResponseCode() + " " + url);
                } catch (Exception e) {
                    AppLogger.logWarn("ad tracking failed: " + url, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
