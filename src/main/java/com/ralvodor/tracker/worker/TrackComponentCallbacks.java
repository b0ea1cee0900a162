/*
 * Treats TRIM_MEMORY_UI_HIDDEN, which Android sends when the app's UI is no longer visible, as
 * leaving the foreground. It closes the session with startSession followed by stopSession, and
 * ignores other trim levels and callbacks.
 */
package com.ralvodor.tracker.worker;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.tracker.manager.TrackManager;

public class TrackComponentCallbacks implements ComponentCallbacks2 {

	public TrackComponentCallbacks() {

	}

	@Override
	public void onConfigurationChanged(Configuration arg0) {
	}

	@Override
	public void onLowMemory() {
	}

	@Override
	public void onTrimMemory(int level) {
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			TrackCrypto.logDebug("Sessions", "onTrimMemory---level--->" + level);

			TrackManager.getInstance().startSession();
			TrackManager.getInstance().stopSession();
		}
	}
}
