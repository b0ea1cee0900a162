package com.ralvodor.tracker.worker;

import android.support.annotation.Nullable;

/**
 * A page fragment whose lifecycle goes to a PageWorker; getPageName names the page in the track.
 */
public interface TrackablePage {
    void setPageWorker(PageWorker pageWorker);

    @Nullable
    PageWorker getPageWorker();

    String getPageName();
}
