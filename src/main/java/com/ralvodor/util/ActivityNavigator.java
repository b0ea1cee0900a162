/*
 * Starts activities by an intent action string whose APP_PACKAGE part can be swapped at run time
 * for another package name, and guards each public launch with an 800 ms double-click check. Each
 * public method goes through isFastClick, then createIntent, which runs the name through
 * resolvePackage, then a private launcher that turns any failure into a centered toast. The click
 * timestamp is a static field of its own, separate from ActivityLauncher's throttle.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * @desc 用于跳转页面的工具类
 */
public class ActivityNavigator {

	/**
	 * Time of the last accepted click. It starts at 0, so the first call always passes.
	 */
	private static long lastClickTime;

	public static final String APP_PACKAGE = "com.ralvodor.app";

	public static final String PARENT_PACKAGE = "com.ralvodor.parent";

	/** 教师端Package */
	public static final String TEACHER_PACKAGE = "com.ralvodor.teacher";


	/**
	 * 包名,用于替换跳转名称中的默认包名
	 * */
	private static String packageOverride;

	/**
	 * 设置包名
	 * */
	public static void setPackageOverride(String packageOverride) {
		// Stored statically, so it applies to every later resolvePackage call in the process. A
		// null or empty value turns replacement off.
		ActivityNavigator.packageOverride = packageOverride;
	}

	/**
	 * 判断两次点击的间隔，如果小于800，则认为是多次无效点击
	 */
	private static boolean isFastClick() {
		boolean flag = true;
		long currentClickTime = System.currentTimeMillis();
		// Rejected clicks do not move lastClickTime, so the 800 ms window counts from the last
		// accepted click. Example: after a click accepted at 5000, calls at 5300 and 5700 are
		// rejected and one at 5800 passes.
		if ((currentClickTime - lastClickTime) < 800) {
			flag = true;
		} else {
			lastClickTime = currentClickTime;
			flag = false;
		}
		return flag;
	}

	/**
	 * 跳转到指定页面
	 * 
	 * @param context
	 * @param packageName
	 *            , "com.ralvodor.app"
	 */

	public static void startActivity(Context context, String packageName) {

		if (!isFastClick()) {

			Intent intent = createIntent(packageName);
			startActivitySafely(context, intent);

		}
	}

	/**
	 * 跳转页面，可传递Bundle
	 */
	public static void startActivity(Context context, String packageName, Bundle bundle) {
		if (!isFastClick()) {
			Intent intent = createIntent(packageName);
			if (bundle != null) {
				// putExtras merges the bundle's keys straight into the intent, unlike
				// ActivityLauncher, which nests the whole bundle under one key.
				intent.putExtras(bundle);
			}
			startActivitySafely(context, intent);
		}
	}

	/**
	 * 跳转指定页面并可获取Result
	 * 
	 * @param packageName
	 *            , "com.ralvodor.app"
	 */

	public static void startActivityForResult(Activity activity, String packageName, int requestCode) {
		if (!isFastClick()) {
			Intent intent = createIntent(packageName);
			startActivityForResultSafely(activity, intent, requestCode);
		}
	}

	/**
	 * 跳转指定页面并可获取Result，可带参数
	 */
	public static void startActivityForResult(Activity activity, String packageName, 
			Bundle bundle, int requestCode) {
		if (!isFastClick()) {
			Intent intent = createIntent(packageName);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivityForResultSafely(activity, intent, requestCode);
		}
	}

	/**
	 * 解析完整类名，将其中的默认包名替换为设置的包名
	 */
	public static String resolvePackage(String className) {
		String resolveString = null;
		if (className == null) {
			resolveString = null;
		} else if (!TextUtils.isEmpty(packageOverride) && className != null && !TextUtils.isEmpty(className)) {
			// String.replace swaps every occurrence. Example: "com.ralvodor.app.LOGIN" with the
			// override "com.ralvodor.teacher" becomes "com.ralvodor.teacher.LOGIN".
			resolveString = className.replace(APP_PACKAGE, packageOverride);

		} else {
			resolveString = className;
		}

		return resolveString;
	}

	/**
	 * 页面跳转初始化Intent
	 */
	private static Intent createIntent(String className) {
		// The single-String Intent constructor sets the intent's action, so the name must match an
		// action declared for the target activity, not just a class name.
		Intent intent = new Intent(resolvePackage(className));
		return intent;
	}

	/**
	 * 安全启动Activity
	 */
	private static void startActivitySafely(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(context, "找不到该页面");
		}
	}

	/**
	 * 安全启动Activity
	 */
	private static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(activity, "找不到该页面");
		}
	}

}
