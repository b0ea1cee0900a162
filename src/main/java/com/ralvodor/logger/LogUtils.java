package com.ralvodor.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * Util class with methods intended to make pretty logger cleaner internally,
 * you can include this methods to your project.
 */
final class LogUtils {

	private LogUtils() {
		//no instance
	}

	//region String

	/**
	 * Determines if a string is null or empty.
	 *
	 * @param string the string
	 * @return boolean value for the result
	 */
	static boolean isEmpty(CharSequence string) {
		return string == null || string.length() == 0;
	}

	/**
	 * Both null counts as equal through the identity check, and exactly one null as unequal.
	 * Strings use equals and other sequences compare char by char, so a String and a StringBuilder
	 * holding the same text are equal.
	 */
	static boolean isEqual(CharSequence a, CharSequence b) {
		if (a == b) { // short circuit check whether strings are the same instance
			return true;
		} else {
			if (a != null && b != null) {
				int length = a.length();
				if (length != b.length()) { // if lengths don't match strings can't be equal
					return false;
				} else if (a instanceof String && b instanceof String) {
					return a.equals(b);
				} else {
					for (int i = 0; i < length; ++i) {
						if (a.charAt(i) != b.charAt(i)) {
							return false;
						}
					}
					return true;
				}
			} else { // if either of the char sequences is null they can't be equal since it's not the same instance
				return false;
			}
		}
	}
	//endregion

	static String getStackTraceString(Throwable tr) {
		if (tr != null) {
			// network errors are not logged
			for (Throwable t = tr; t != null; t = t.getCause()) {
				// If any cause in the chain is UnknownHostException, the trace becomes "" and is
				// left out of the log.
				if (t instanceof UnknownHostException) {
					return "";
				}
			}
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			tr.printStackTrace(pw);
			pw.flush();
			return sw.toString();
		}

		// A null throwable also gives "", so callers can append the result without a null check.
		return "";
	}
}
