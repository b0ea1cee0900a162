package com.ralvodor.tracker.worker;

import android.support.annotation.Nullable;

/**
 * A fragment that holds the TrackerWorker its lifecycle goes to (null: not tracked).
 */
public interface TrackerAware {
    @Nullable
    TrackerWorker getTracker();

    void setTracker(TrackerWorker tracker);
}
