/*
 * None of these static helpers reads its Context: the void ones return immediately and
 * getWindowManager returns null, so callers must handle a null manager.
 */
package com.ralvodor.window;

import android.content.Context;
import android.view.WindowManager;

public class WindowHelper {

	public static WindowManager getWindowManager(Context context) {
		return null;
	}

	public static void unlockOrientation(Context context) {

	}

	public static void lockOrientation(Context context) {

	}

	public static void hideStatusBar(Context context) {

	}

	public static void showStatusBar(Context context) {

	}

	public static void keepScreenOn(Context context) {

	}


	public static void dimScreen(Context context) {

	}

}
