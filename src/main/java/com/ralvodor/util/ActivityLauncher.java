/*
 * Static helpers that start activities from a Context, Activity or Fragment. Most of them share
 * one throttle timestamp, so a launch within THROTTLE_MS of the last accepted one is silently
 * dropped. Because lastLaunchTime is static and every throttled overload reads and writes it, a
 * launch through any one of them blocks all the others for that window. The Context and Activity
 * overloads and startActivitySafely catch launch failures and show a centered toast instead. The
 * Fragment overloads and both startActivityAndFinish overloads let exceptions reach the caller.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * @desc 页面跳转类
 *
 */
public class ActivityLauncher {
	/**
	 * Time of the last accepted launch, in epoch milliseconds. It is written before the launch, so
	 * a launch that then fails still blocks the next THROTTLE_MS.
	 */
	public static long lastLaunchTime = 0;
	// 节流时间
	public static final int THROTTLE_MS = 500;

	public static void startActivity(Context context, Class<?> cls, Bundle data) {
		try {
			long now = System.currentTimeMillis();
			// Math.abs keeps the gate working if the clock moves backwards. Example: after a
			// launch accepted at 1000, a call at 1400 differs by 400 and is dropped, and one at
			// 1501 differs by 501 and launches.
			if (Math.abs(now - lastLaunchTime) > THROTTLE_MS) {
				lastLaunchTime = now;
				Intent i = new Intent(context, cls);
				// The Bundle travels as one nested extra under the key "bundle" rather than being
				// merged into the intent's extras, so the target must read it back with that key.
				i.putExtra("bundle", data);
				// Starting an activity from a Context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(context, "找不到该页面");
		}

	}

	public static void startActivity(Context context, Intent i) {
		try {
			long now = System.currentTimeMillis();
			if (Math.abs(now - lastLaunchTime) > THROTTLE_MS) {
				lastLaunchTime = now;
				// setFlags overwrites every flag the caller already put on this intent, leaving
				// only FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(context, "找不到该页面");
		}
	}

	public static void startActivity(Activity activity, Class<?> cls, Bundle data) {
		try {
			long now = System.currentTimeMillis();
			if (Math.abs(now - lastLaunchTime) > THROTTLE_MS) {
				lastLaunchTime = now;
				Intent i = new Intent(activity, cls);
				i.putExtra("bundle", data);
				activity.startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(activity, "找不到该页面");
		}

	}

	public static void startActivity(Activity activity, Intent i) {
		try {
			long now = System.currentTimeMillis();
			if (Math.abs(now - lastLaunchTime) > THROTTLE_MS) {
				lastLaunchTime = now;
				activity.startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(activity, "找不到该页面");
		}
	}

	/**
	 * Skips the throttle and never touches lastLaunchTime, so it neither blocks nor is blocked by
	 * the other overloads.
	 */
	public static void startActivitySafely(Activity activity, Intent i) {
		try {
			activity.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(activity, "找不到该页面");
		}
	}

	/**
	 * There is no try/catch here, so a failing launch throws to the caller.
	 */
	public static void startActivity(Fragment fragment, Intent i) {
		long now = System.currentTimeMillis();
		if (Math.abs(now - lastLaunchTime) > THROTTLE_MS) {
			lastLaunchTime = now;
			fragment.startActivity(i);
		}
	}

	public static void startActivityAndFinish(Activity activity, Class<?> cls, Bundle data) {
		long now = System.currentTimeMillis();
		if (Math.abs(now - lastLaunchTime) > THROTTLE_MS) {
			lastLaunchTime = now;
			Intent i = new Intent(activity, cls);
			i.putExtra("bundle", data);
			activity.startActivity(i);
			// finish runs right after startActivity in the same accepted call. When the call is
			// throttled neither step happens, so the current activity stays open.
			activity.finish();
		}

	}

	public static void startActivityAndFinish(Activity activity, Intent intent) {
		long now = System.currentTimeMillis();
		if (Math.abs(now - lastLaunchTime) > THROTTLE_MS) {
			lastLaunchTime = now;
			activity.startActivity(intent);
			activity.finish();
		}
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		try {
			long now = System.currentTimeMillis();
			if (Math.abs(now - lastLaunchTime) > THROTTLE_MS) {
				lastLaunchTime = now;
				activity.startActivityForResult(intent, requestCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(activity, "找不到该页面");
		}
	}

	public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
		long now = System.currentTimeMillis();
		if (Math.abs(now - lastLaunchTime) > THROTTLE_MS) {
			lastLaunchTime = now;
			fragment.startActivityForResult(intent, requestCode);
		}
	}

}
