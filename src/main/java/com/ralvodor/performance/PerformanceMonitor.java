/*
 * Holds one process-wide PerformanceTracker and routes activity resume and pause events to it.
 * initWithConfig creates the tracker once and, on API 14 and up, registers a shared lifecycle
 * listener that forwards onResume and onPause through the static activityResumed and
 * activityPaused methods. On older APIs an activity must call those methods itself. destroy
 * unregisters that listener, tears the tracker down and clears it, so a later init builds a fresh
 * one.
 */
package com.ralvodor.performance;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.ralvodor.performance.config.PerformanceConfig;
import com.ralvodor.performance.timing.Preconditions;
import com.ralvodor.performance.touch.ActivityLifecycleAdapter;
import com.ralvodor.sharelibrary.R;

/**
 * 性能监控
 */

public class PerformanceMonitor {

    /**
     * Null before init and after destroy; read by getInstance and the forwarding methods.
     */
    private static PerformanceTracker instance;

    public static final int containerLayoutRes = R.layout.sak_container_layout;

    private PerformanceMonitor() {

    }

    public static PerformanceTracker getInstance() {
        return instance;
    }

    /**
     * One static object, so the listener passed to unregister in destroy is the same one
     * registered in initWithConfig.
     */
    private static ActivityLifecycleAdapter lifecycleCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            activityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            activityPaused(activity);
        }
    };

    /**
     * 初始化性能监控
     *
     * @param application 要监控的app
     */
    public synchronized static void init(Application application) {
        Preconditions.requireNonNull(application, "application");
        initWithConfig(application, null);
    }

    /**
     * 初始化性能监控
     *
     * @param application 要监控的app
     * @param config      用于监控的配置文件，传入null使用默认配置
     */
    public static synchronized void initWithConfig(Application application, PerformanceConfig config) {
        Preconditions.requireNonNull(application, "application");
        // Only the first call creates a tracker; later calls, even with a different config, change
        // nothing until destroy.
        if (instance == null) {
            if (config == null) {
                config = new PerformanceConfig.Builder(application).build();
            }
            instance = new PerformanceTracker(application, config);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    /**
     * 监听{@link Application#registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks)}
     *
     * <p>
     * <code>@Override protected void onResume() {
     * super.onResume();
     * PerformanceMonitor.activityResumed(this);
     * }</code>
     * <p>
     * <p>
     * <code>@Override protected void onPause() {
     * super.onPause();
     * PerformanceMonitor.activityPaused(this);
     * }</code>
     *
     * @param activity 要监听的activity
     */
    public static void activityResumed(Activity activity) {
        // Before init or after destroy the call is ignored, and the activity is only null-checked
        // while a tracker exists.
        if (instance != null) {
            Preconditions.requireNonNull(activity, "activity");
            instance.activityResumed(activity);
        }
    }

    public static void activityPaused(Activity activity) {
        if (instance != null) {
            Preconditions.requireNonNull(activity, "activity");
            instance.activityPaused(activity);
        }
    }

    /**
     * 销毁性能监控
     */
    public static synchronized void destroy(Application application) {
        // Does nothing when no tracker exists, so a second call is a no-op.
        if (instance != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Preconditions.requireNonNull(application, "application");
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            instance.destroy();
            instance = null;
        }
    }
}
