package com.ralvodor.tracker.worker;

import android.support.annotation.Nullable;

/**
 * 可被统计的 Fragment 页面，通过 TrackerWorker 接受 Fragment 生命周期事件的回调。
 * 
 * @see TrackerWorker
 * @see TrackEventRecorder
 * 
 *
 */
public interface TrackableFragment {

	/** set fragment callback */
	void setFragmentCallback(TrackerWorker fragmentCallback);

	/** get fragment callback, A null return is permitted */
	@Nullable
	TrackerWorker getFragmentCallback();

	/** pageName 用于标记这个页面的名称 */
	String getPageName();

}
