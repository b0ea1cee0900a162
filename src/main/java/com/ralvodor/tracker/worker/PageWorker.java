package com.ralvodor.tracker.worker;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Receives the lifecycle of a page fragment (FrameBaseFragment) for the tracker.
 *
 * @see com.ralvodor.tracker.core.TrackerManager#createPageWorker()
 */
public interface PageWorker {
    void onFragmentCreateView(Fragment fragment, Bundle savedInstanceState);

    void onFragmentStart(Fragment fragment);

    void onFragmentResume(Fragment fragment);

    void onFragmentPause(Fragment fragment);

    void onFragmentStop(Fragment fragment);

    void onFragmentSaveInstanceState(Fragment fragment, Bundle outState);

    void onFragmentDestroy(Fragment fragment);
}
