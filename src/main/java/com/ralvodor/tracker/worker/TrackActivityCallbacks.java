/*
 * Turns activity lifecycle events into session and page tracking. A shared counter of started
 * activities lets onActivityStopped detect that none are left. When that happens it closes the
 * session with TrackManager.startSession followed by stopSession. Each start pauses the session.
 * Stopping or destroying an activity whose local class name contains WelcomeActivity removes the
 * open stored session and then resumes. On resume and pause, pages go to TrackManager for classes
 * annotated with TrackPageName and for any activity that is not a FragmentActivity. Umeng gets a
 * page start and end for every activity.
 */
package com.ralvodor.tracker.worker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.tracker.manager.TrackDbHelper;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.tracker.trackdata.TrackPageName;
import com.ralvodor.tracker.trackdata.TrackSession;
import com.ralvodor.util.AppLogger;
import com.umeng.analytics.MobclickAgent;

public class TrackActivityCallbacks implements Application.ActivityLifecycleCallbacks {
	/** applicaion started activity count */
	public static int startedCount = 0;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Counted outside the try, so a failing pauseSession cannot throw the count off balance.
		startedCount++;

		// send session watch msg
		try {
			AppLogger.logInfo("Sessions", " BLTrackManager.getInstance().onStartSession() send msg ");
			// Despite the log text, this pauses the session; resumeSession is called from
			// endSession.
			TrackManager.getInstance().pauseSession();
		} catch (Throwable ignored) {

		}

		TrackCrypto.logDebug("ActivityLifeCallback", "onActivityStarted---activityName" + activity.getLocalClassName());
	}

	@Override
	public void onActivityResumed(final Activity activity) {
		try {
			// getAnnotation returns null for unannotated classes, so instanceof is false for them.
			// The check works because TrackPageName is kept at runtime.
			if (null != activity && activity.getClass().getAnnotation(TrackPageName.class) instanceof TrackPageName) {
				// call track manager
				TrackManager.getInstance().pageStart(TrackCrypto.getActivityName(activity));
				AppLogger.logInfo("TrackPageName", "onActivityResumed---activityName" + activity.getClass().getSimpleName());
			} else {
				if (null != activity) {
					// An unannotated FragmentActivity is not reported to TrackManager here, though
					// it still reaches the umeng call below.
					if (!(activity instanceof FragmentActivity)) {
						// call track manager
						TrackManager.getInstance().pageStart(TrackCrypto.getActivityName(activity));
						TrackCrypto.logDebug("ActivityLifeCallback", "onActivityResumed---activityName"
								+ activity.getClass().getSimpleName());
					}
				}
			}
			// umeng UGC
			MobclickAgent.onPageStart(TrackCrypto.getActivityName(activity));
			AppLogger.logInfo("location", "hotfix onActivityResumed=====" + TrackCrypto.getActivityName(activity), new Object[0]);
		} catch (Throwable ignored) {

		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		try {
			// Uses the same rule as onActivityResumed, so each pageStart sent to TrackManager has
			// a pageEnd with the same activity name.
			if (null != activity
					&& activity.getClass().getAnnotation(TrackPageName.class) instanceof TrackPageName) {
				// call track manager
				TrackManager.getInstance().pageEnd(TrackCrypto.getActivityName(activity));
				TrackCrypto.logDebug("TrackPageName", "onActivityPaused---activityName" + activity.getClass().getSimpleName());
			} else {
				if (null != activity) {
					if (!(activity instanceof FragmentActivity)) {
						// call track manager
						TrackManager.getInstance().pageEnd(TrackCrypto.getActivityName(activity));
						TrackCrypto.logDebug("ActivityLifeCallback",
								"onActivityPaused---activityName" + activity.getLocalClassName());
					}
				}
			}
			// umeng UGC
			MobclickAgent.onPageEnd(TrackCrypto.getActivityName(activity));
			AppLogger.logInfo("location", "hotfix onActivityPaused=====" + TrackCrypto.getActivityName(activity),
					new Object[0]);
		} catch (Throwable ignored) {

		}

	}

	@Override
	public void onActivityStopped(Activity activity) {

		// Lowered before the zero check below, so when the last started activity stops the count
		// goes from 1 to 0 and the session is closed.
		startedCount--;
		try {
			endSession(activity);
		} catch (Throwable ignored) {
		}

		TrackCrypto.logDebug("ActivityLifeCallback", "onActivityStopped---activityName" + activity.getLocalClassName());
		// no started activity left: the app went to the background
		if (startedCount == 0) {
			AppLogger.logInfo("Sessions", "Session----->" + startedCount);
			// The same start-then-stop pair as the Home key receiver and the UI-hidden memory
			// callback.
			TrackManager.getInstance().startSession();
			TrackManager.getInstance().stopSession();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		try {
			// A WelcomeActivity passes through endSession on both stop and destroy, so this path
			// can run twice for one activity.
			endSession(activity);
		} catch (Throwable ignored) {
		}

		TrackCrypto.logDebug("ActivityLifeCallback", "onActivityDestroyed---activityName" + activity.getLocalClassName());
	}

	/**
	 * Acts only when the local class name contains WelcomeActivity as a substring; other
	 * activities are ignored.
	 */
	private void endSession(Activity activity) {
		if (null != activity) {
			String activityName = activity.getLocalClassName();
			// only the welcome screen ends the open session
			if (null != activityName && activityName.contains("WelcomeActivity")) {
				try {
					TrackSession session = TrackDbHelper.getInstance().findOpenSession();
					if (null != session) {
						TrackCrypto.logDebug("Sessions", "callback thread -->" + Thread.currentThread().getName()
								+ "sessions--endtime-->" + session.start_time);
						// end_time is stamped in seconds just before the session is passed to
						// deleteSession.
						session.end_time = TrackCrypto.currentTimeSeconds();
						TrackDbHelper.getInstance().deleteSession(session);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppLogger.logInfo("Session", "callback end Save Tracksession fail db -->" + e.getMessage());
				} finally {
					// Runs in finally, so it happens whether or not the lookup or delete fails; it
					// pairs with the pauseSession call in onActivityStarted.
					TrackManager.getInstance().resumeSession();
				}
			}

		}
	}

}
