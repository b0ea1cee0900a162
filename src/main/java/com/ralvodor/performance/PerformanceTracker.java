/*
 * activityResumed inflates the configured layout into the activity's decor view and remembers
 * both; activityPaused detaches it and clears both fields, and destroy does the same without an
 * activity.
 */
package com.ralvodor.performance;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.performance.config.PerformanceConfig;

/**
 * Lays the performance panel (the config's container layout) over the resumed activity and takes
 * it off again when the activity pauses.
 */
public class PerformanceTracker {

    private final PerformanceConfig config;
    private View container;
    private ViewGroup host;

    public PerformanceTracker(Application application, PerformanceConfig config) {
        this.config = config;
    }

    public void activityResumed(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Inflation uses the decor as parent for layout params but does not attach, so addView
        // below does the attaching.
        container = LayoutInflater.from(activity).inflate(config.containerLayoutRes, decor, false);
        decor.addView(container);
        host = decor;
    }

    public void activityPaused(Activity activity) {
        // Before any resume, or on a second call, both fields are null and nothing is removed.
        if (host != null && container != null) {
            host.removeView(container);
        }
        host = null;
        container = null;
    }

    public void destroy() {
        activityPaused(null);
    }
}
