package com.ralvodor.util;

import com.ralvodor.crash.CrashReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports errors that did not throw (a reply that could not be parsed …) with the last pages the
 * user opened, so a report says where it happened.
 */
public class ErrorReporter {
    private static final int MAX_PAGES = 10;
    private static ErrorReporter instance;
    private final List<String> userPages = new ArrayList<String>();

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    /**
     * Remembers a page the user opened; only the last ten are kept.
     */
    public synchronized void addUserPage(String page) {
        userPages.add(page);
        if (userPages.size() > MAX_PAGES) {
            userPages.remove(0);
        }
    }

    public synchronized List<String> getUserPages() {
        return new ArrayList<String>(userPages);
    }

    public static void report(String tag, String message) {
        AppLogger.logError(tag, message);
        CrashReporter.report(new Exception(tag + ": " + message + " pages=" + getInstance().getUserPages()));
    }
}
