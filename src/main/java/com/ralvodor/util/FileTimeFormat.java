package com.ralvodor.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The time stamp used in the names of saved pictures (e.g. 20170305_142233).
 */
public class FileTimeFormat {
    public static final SimpleDateFormat FILE_TIME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
}
