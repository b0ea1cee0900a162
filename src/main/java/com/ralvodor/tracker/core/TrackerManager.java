/*
 * An eagerly created singleton that makes PageWorker instances, each forwarding fragment lifecycle
 * calls to the recorder taken from TrackManager. Create-view, resume, pause, stop and destroy are
 * passed on; start and save-state are dropped.
 */
package com.ralvodor.tracker.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.tracker.worker.PageWorker;
import com.ralvodor.tracker.worker.TrackerWorker;

/**
 * Hands page fragments the worker that reports their lifecycle to the tracker's recorder
 * (TrackManager's TrackEventRecorder: page start on resume, page end on pause).
 */
public class TrackerManager {

    private static final TrackerManager INSTANCE = new TrackerManager();

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call returns a new worker; the recorder is fetched once here and captured, so a worker
     * keeps using that recorder even if TrackManager later returns a different one.
     */
    public PageWorker createPageWorker() {
        final TrackerWorker recorder = TrackManager.getInstance().getRecorder();
        return new PageWorker() {
            @Override
            public void onFragmentCreateView(Fragment fragment, Bundle savedInstanceState) {
                recorder.onFragmentViewCreated(fragment, savedInstanceState);
            }

            @Override
            public void onFragmentStart(Fragment fragment) {
            }

            @Override
            public void onFragmentResume(Fragment fragment) {
                recorder.onFragmentResumed(fragment);
            }

            @Override
            public void onFragmentPause(Fragment fragment) {
                recorder.onFragmentPaused(fragment);
            }

            @Override
            public void onFragmentStop(Fragment fragment) {
                recorder.onFragmentStopped(fragment);
            }

            @Override
            public void onFragmentSaveInstanceState(Fragment fragment, Bundle outState) {
            }

            @Override
            public void onFragmentDestroy(Fragment fragment) {
                recorder.onFragmentDestroyed(fragment);
            }
        };
    }
}
