/*
 * Wraps LogPrinter and drops every call unless DEBUG_ENABLED is true. The static initializer sets
 * that flag once, when the class first loads, according to whether a file named debug.txt exists
 * at the root of external storage. It then configures LogPrinter with the tag prefix, a method
 * count of one, hidden thread info and the full level. Each level has overloads taking an optional
 * tag, a format with arguments, a plain object or a Throwable. Every Throwable overload, whatever
 * its level name, goes through logThrowable.
 */
package com.ralvodor.util;

import android.os.Environment;

import com.ralvodor.logger.LogLevel;
import com.ralvodor.logger.LogPrinter;

import java.io.File;

/**
 * @desc 封装了每个日志的打印
 */
public class AppLogger {

	public static final String TAG_PREFIX = "Baby->";
	public static final int METHOD_COUNT = 1;
	public static final int LOG_LEVEL = 1;

	/**
	 * Public and not final, so other code can set it directly and override the file check.
	 */
	public static boolean DEBUG_ENABLED = false;

	static {
		// 外部存储根目录下存在 debug.txt 时才打印日志
		File flagFile = new File(Environment.getExternalStorageDirectory(), "debug.txt");
		if (flagFile.exists()) {
			DEBUG_ENABLED = true;
		}
		// init runs even when logging is off, so LogPrinter is already configured if DEBUG_ENABLED
		// is later switched to true.
		init();
	}

	private static void init() {
		LogPrinter.init(TAG_PREFIX).setMethodCount(METHOD_COUNT).hideThreadInfo().setLogLevel(LogLevel.FULL);
	}

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private AppLogger() {

	}

	public static void logVerbose(String tag, String message, Object... args) {
		if (DEBUG_ENABLED) {
			LogPrinter.withTag(tag).verbose(message, args);
		}
	}

	public static void logVerbose(Object object) {
		if (DEBUG_ENABLED) {
			LogPrinter.verbose(object);
		}
	}

	public static void logVerbose(String tag, String message, Throwable e) {
		if (DEBUG_ENABLED) {
			LogPrinter.withTag(tag).logThrowable(e, message);
		}
	}

	public static void logVerbose(String message, Object... args) {
		if (DEBUG_ENABLED) {
			LogPrinter.verbose(message, args);
		}
	}

	public static void logVerbose(String message, Throwable e) {
		if (DEBUG_ENABLED) {
			LogPrinter.logThrowable(e, message);
		}
	}

	public static void logDebug(String tag, String message, Object... args) {
		if (DEBUG_ENABLED) {
			LogPrinter.withTag(tag).debug(message, args);
		}
	}

	public static void logDebug(String tag, String message, Throwable e) {
		if (DEBUG_ENABLED) {
			LogPrinter.withTag(tag).logThrowable(e, message);
		}
	}

	public static void logDebug(String message, Object... args) {
		if (DEBUG_ENABLED) {
			LogPrinter.debug(message, args);
		}
	}

	public static void logDebug(Object object) {
		if (DEBUG_ENABLED) {
			LogPrinter.debug(object);
		}
	}

	public static void logDebug(String message, Throwable e) {
		if (DEBUG_ENABLED) {
			LogPrinter.logThrowable(e, message);
		}
	}

	public static void logWarn(String tag, String message, Object... args) {
		if (DEBUG_ENABLED) {
			LogPrinter.withTag(tag).warn(message, args);
		}
	}

	public static void logWarn(String tag, String message, Throwable e) {
		if (DEBUG_ENABLED) {
			LogPrinter.withTag(tag).logThrowable(e, message);
		}
	}

	public static void logWarn(String message, Object... args) {
		if (DEBUG_ENABLED) {
			LogPrinter.warn(message, args);
		}
	}

	public static void logWarn(Object object) {
		if (DEBUG_ENABLED) {
			LogPrinter.warn(object);
		}
	}

	public static void logWarn(String message, Throwable e) {
		if (DEBUG_ENABLED) {
			LogPrinter.logThrowable(e, message);
		}
	}

	public static void logError(String tag, String message, Object... args) {
		if (DEBUG_ENABLED) {
			// Error overloads without a Throwable pass the format and its arguments to
			// logNoThrowable.
			LogPrinter.withTag(tag).logNoThrowable(message, args);
		}
	}

	public static void logError(Object object) {
		if (DEBUG_ENABLED) {
			// String.valueOf turns a null object into the text "null" instead of passing null on.
			LogPrinter.logNoThrowable(String.valueOf(object));
		}
	}

	public static void logError(String tag, String message, Throwable e) {
		if (DEBUG_ENABLED) {
			LogPrinter.withTag(tag).logThrowable(e, message);
		}
	}

	public static void logError(String message, Object... args) {
		if (DEBUG_ENABLED) {
			LogPrinter.logNoThrowable(message, args);
		}
	}

	public static void logError(String message, Throwable e) {
		if (DEBUG_ENABLED) {
			LogPrinter.logThrowable(e, message);
		}
	}

	public static void logInfo(String tag, String message, Object... args) {
		if (DEBUG_ENABLED) {
			LogPrinter.withTag(tag).info(message, args);
		}
	}

	public static void logInfo(Object object) {
		if (DEBUG_ENABLED) {
			LogPrinter.info(String.valueOf(object));
		}
	}

	/**
	 * Unlike the other tagged Throwable overloads, this one also passes format arguments through
	 * to logThrowable.
	 */
	public static void logVerbose(String tag, String message, Throwable e,
							   Object... args) {
		if (DEBUG_ENABLED) {
			LogPrinter.withTag(tag).logThrowable(e, message, args);
		}
	}

	public static void logInfo(String message, Object... args) {
		if (DEBUG_ENABLED) {
			LogPrinter.info(message, args);
		}
	}

	public static void logVerbose(String message, Throwable e, Object... args) {
		if (DEBUG_ENABLED) {
			LogPrinter.logThrowable(e, message, args);
		}
	}

	public static void logVerbose(String message) {
		if (DEBUG_ENABLED) {
			LogPrinter.warn(message);
		}
	}

	public static void logDebug(String message) {
		if (DEBUG_ENABLED) {
			LogPrinter.verbose(message);
		}
	}

}
