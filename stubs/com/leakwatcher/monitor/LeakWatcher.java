/*
 * Stand-in for the app's leak monitor (LeakCanary 1.x API under a changed name, not served): once
 * installed it watches every destroyed Activity through a weak reference, and retained() reports
 * (and logs) those still reachable after a garbage collection.
 */
package com.leakwatcher.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class LeakWatcher {

    private static boolean installed;
    private static final List<WeakReference<Activity>> destroyed = new ArrayList<>();

    private LeakWatcher() {
    }

    public static synchronized boolean isInstalled(Context context) {
        return installed;
    }

    public static synchronized void install(Application application) {
        if (installed) {
            return;
        }
        installed = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (LeakWatcher.class) {
                    destroyed.add(new WeakReference<>(activity));
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
    }

    /** The destroyed activities still reachable after a GC: the leaks. */
    public static synchronized List<String> retained() {
        Runtime.getRuntime().gc();
        List<String> leaks = new ArrayList<>();
        for (WeakReference<Activity> ref : destroyed) {
            Activity a = ref.get();
            if (a != null) {
                leaks.add(a.getClass().getName());
                Log.w("LeakWatcher", "retained after destroy: " + a.getClass().getName());
            }
        }
        return leaks;
    }
}
