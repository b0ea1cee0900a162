/*
 * Implements LogPrinter2 by passing each call's tag and message unchanged to the matching
 * android.util.Log level method.
 */
package com.ralvodor.logger;

import android.util.Log;

class AndroidLogPrinter implements LogPrinter2 {

	@Override public void debug(String tag, String message) {
		Log.d(tag, message);
	}

	@Override public void error(String tag, String message) {
		Log.e(tag, message);
	}

	@Override public void warn(String tag, String message) {
		Log.w(tag, message);
	}

	@Override public void info(String tag, String message) {
		Log.i(tag, message);
	}

	@Override public void verbose(String tag, String message) {
		Log.v(tag, message);
	}

	@Override public void wtf(String tag, String message) {
		Log.wtf(tag, message);
	}
}
