/*
 * Defines callbacks for each fragment lifecycle step from attach to destroy. A TrackableFragment
 * holds one through setFragmentCallback, and TrackEventRecorder implements it, acting only on
 * resume and pause.
 */
package com.ralvodor.tracker.worker;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 接收 Fragment 生命周期事件的回调。
 *
 */
public interface TrackerWorker {

	void onFragmentAttached(Fragment fragment);
	void onFragmentCreated(Fragment fragment, Bundle savedInstanceState);
	void onFragmentViewCreated(Fragment fragment, Bundle savedInstanceState);
	void onFragmentResumed(Fragment fragment);
	void onFragmentPaused(Fragment fragment);
	void onFragmentStopped(Fragment fragment);
	void onFragmentDestroyed(Fragment fragment);	
}
