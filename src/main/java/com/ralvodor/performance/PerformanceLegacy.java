/*
 * Deprecated static entry points that pass init and activityResumed straight to
 * PerformanceMonitor; the private constructor blocks instances.
 */
package com.ralvodor.performance;

import android.app.Activity;
import android.app.Application;

@Deprecated
public class PerformanceLegacy {

    public static void init(Application application) {
        PerformanceMonitor.init(application);
    }

    public static void activityResumed(Activity activity) {
        PerformanceMonitor.activityResumed(activity);
    }

    private PerformanceLegacy() {

    }
}
