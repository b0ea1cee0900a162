/*
 * Reports fragment pages through the TrackerWorker callbacks. On resume it sends umeng onPageStart
 * and TrackManager.pageStart. On pause it sends the matching end calls, using the same naming rule
 * so start and end carry one name. The other lifecycle callbacks do nothing.
 */
package com.ralvodor.tracker.worker;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.util.ConfigUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 记录 Fragment 页面的开始与结束。
 *
 */
public class TrackEventRecorder implements TrackerWorker {

	@Override
	public void onFragmentAttached(Fragment fragment) {

	}

	@Override
	public void onFragmentCreated(Fragment fragment, Bundle savedInstanceState) {

	}

	@Override
	public void onFragmentViewCreated(Fragment fragment, Bundle savedInstanceState) {

	}

	@Override
	public void onFragmentResumed(Fragment fragment) {
		// Any throwable, including one from the logging call, is swallowed so a tracking failure
		// does not escape into the caller.
		try {
			if (fragment != null) {
				String pageName;
				// A TrackableFragment supplies its own page name; any other fragment uses its
				// simple class name, so a class HomeFragment is reported as "HomeFragment".
				if (fragment instanceof TrackableFragment) {
					pageName = ((TrackableFragment) fragment).getPageName();
				} else {
					pageName = fragment.getClass().getSimpleName();
				}

				// umeng UGC
				MobclickAgent.onPageStart(pageName);

				// call track manager
				TrackManager.getInstance().pageStart(pageName);
				// Logs the page name together with isVisible, isResumed and
				// ConfigUtil.isAppInBackground.
				TrackCrypto.logDebug("TrackFragmentLifeCallback",
						String.format("onFragmentResumed -- %s, %s, %s, %s", pageName, fragment.isVisible(), fragment.isResumed(),
								ConfigUtil.isAppInBackground(fragment.getContext())));
			}
		} catch (Throwable ignored) {

		}
	}

	@Override
	public void onFragmentPaused(Fragment fragment) {
		try {
			if (fragment != null) {
				String pageName;
				// Must derive the name exactly as onFragmentResumed does, so that pageEnd carries
				// the same name as the earlier pageStart.
				if (fragment instanceof TrackableFragment) {
					pageName = ((TrackableFragment) fragment).getPageName();
				} else {
					pageName = fragment.getClass().getSimpleName();
				}

				// umeng UGC
				MobclickAgent.onPageEnd(pageName);

				// call track manager
				TrackManager.getInstance().pageEnd(pageName);
				TrackCrypto.logDebug("TrackFragmentLifeCallback",
						String.format("onFragmentPaused -- %s, %s, %s, %s", pageName, fragment.isVisible(), fragment.isResumed(),
								ConfigUtil.isAppInBackground(fragment.getContext())));
			}
		} catch (Throwable ignored) {

		}
	}

	@Override
	public void onFragmentStopped(Fragment fragment) {

	}

	@Override
	public void onFragmentDestroyed(Fragment fragment) {

	}

}
