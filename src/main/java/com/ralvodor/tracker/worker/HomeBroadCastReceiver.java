/*
 * Closes the tracking session when the system closes its dialogs because the Home or recent-apps
 * key was pressed. It calls TrackManager.startSession and then stopSession, the same pair the
 * activity and memory callbacks use when the app leaves the foreground.
 */
package com.ralvodor.tracker.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.util.AppLogger;

/**
 * 接收Home键广播，按下Home键或最近任务键时结束当前会话
 *
 */
public class HomeBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == intent)
			return;
		// The reason extra may be absent; it is null-checked before the comparison below.
		String reason = intent.getStringExtra("reason");
		if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			AppLogger.logInfo("Sessions",
					"Home 键被长按----->" + intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) + "==reason==" + reason);
			// 判断是否是Home键
			if (reason != null && (reason.equalsIgnoreCase("homekey") || reason.equalsIgnoreCase("recentapps"))) {
				// The reason match ignores case, so "homekey", "HomeKey" or "recentapps" all reach
				// this pair; any other reason is ignored.
				TrackManager.getInstance().startSession();
				TrackManager.getInstance().stopSession();
				TrackCrypto.logDebug("HomeBroadCastReceiver", "----onReceive----Home 键被长按");
			}
		}
	}

}
