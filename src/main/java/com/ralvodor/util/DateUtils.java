/*
 * Parses and formats dates through shared SimpleDateFormat fields, one per pattern, and measures
 * the gap between two dates or date strings in whole seconds. The gap can be rendered as MM:SS or
 * HH:MM:SS. formatDurationBetweenDates and formatDurationBetweenStrings chain the gap methods into
 * formatDuration; the string variant parses with the date-time pattern first. The format fields
 * are public, static and mutable, so every caller works through the same formatter objects.
 * Timestamps in Unix seconds are formatted with a given pattern, and an expiry time one token
 * lifetime ahead can be produced.
 */
package com.ralvodor.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File : DateUtils.java
 * Desc : 时间相关处理类
 */
public class DateUtils {

    /**
     * "yyyy-MM-dd"
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * "yyyy-MM-dd-HH"
     */
    public static SimpleDateFormat dateHourFormat = new SimpleDateFormat("yyyy-MM-dd-HH");

    /**
     * Pattern "HH:mm:ss", used by parseTime and formatTime; a string parsed with it has no date
     * fields, so the resulting Date falls on the epoch day in the default time zone.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * "HH:mm"
     */
    public static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");

    /**
     * 转换为Date类型
     *
     * @param dateString 日期字符串
     * @return Date类型
     */
    public static Date parseDate(String dateString) throws ParseException {
        return dateFormat.parse(dateString);
    }

    /**
     * 转换为Date类型
     */
    public static Date parseTime(String dateString) throws ParseException {
        return timeFormat.parse(dateString);
    }

    /**
     * 格式化日期字符串
     */
    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * 格式化时间字符串，包含yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(Date date) {
        return dateTimeFormat.format(date);
    }

    /**
     * 格式化时间字符串，包含yyyy-MM-dd-HH
     */
    public static String formatDateHour(Date date) {
        return dateHourFormat.format(date);
    }

    /**
     * 规范化日期字符串
     */
    public static String normalizeDate(String date) {
        Date dateObj = null;
        try {
            // A round trip through dateFormat: with the default lenient parsing, a single-digit
            // month or day comes back padded to two digits.
            dateObj = parseDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormat.format(dateObj);
    }

    /**
     * 格式化时间字符串HH:mm:ss
     */
    public static String formatTime(Date date) {
        return timeFormat.format(date);
    }

    /**
     * 格式化时间字符串HH:mm
     */
    public static String formatShortTime(Date date) {
        return shortTimeFormat.format(date);
    }

    /**
     * 获取两个日期的间隔秒数
     *
     * @param begin 起始时间
     * @param end   结束时间
     * @return 间隔秒数
     */
    public static int secondsBetween(Date begin, Date end) {
        // The order of the arguments does not matter, because the later date is always subtracted
        // from the earlier one; milliseconds are truncated, so two dates 2500 ms apart give 2.
        if (begin.after(end)) {
            return (int) ((begin.getTime() - end.getTime()) / 1000);
        } else {
            return (int) ((end.getTime() - begin.getTime()) / 1000);
        }
    }

    /**
     * 获取两个代表时间（yyyy-MM-dd HH:mm:ss）的字符串的间隔秒数
     *
     * @param from 起始时间
     * @param to   结束时间
     * @return 间隔秒数
     */
    public static int secondsBetweenDateTimes(String from, String to) {
        Date begin = null;
        Date end = null;
        try {
            begin = dateTimeFormat.parse(from);
            end = dateTimeFormat.parse(to);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When either string fails to parse, the stack trace is printed and 0 is returned, the
        // same value as for two equal times; this also happens when only the second string is bad.
        if (begin == null || end == null) {
            return 0;
        } else {
            if (begin.after(end)) {
                return (int) ((begin.getTime() - end.getTime()) / 1000);
            } else {
                return (int) ((end.getTime() - begin.getTime()) / 1000);
            }
        }
    }

    /**
     * 获取两个代表时间（yyyy-MM-dd）的字符串的间隔秒数
     *
     * @param from 起始时间
     * @param to   结束时间
     * @return 间隔秒数
     */
    public static int secondsBetweenDates(String from, String to) {
        // Both strings parse to midnight in the default time zone, so the result is a multiple of
        // 86400 except across a daylight-saving change.
        Date begin = null;
        Date end = null;
        try {
            begin = dateFormat.parse(from);
            end = dateFormat.parse(to);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (begin == null || end == null) {
            return 0;
        } else {
            if (begin.after(end)) {
                return (int) ((begin.getTime() - end.getTime()) / 1000);
            } else {
                return (int) ((end.getTime() - begin.getTime()) / 1000);
            }
        }
    }

    /**
     * 将秒数格式化为 01:23:45
     * 将秒数格式化为 01:23
     *
     * @param totalSeconds 间隔秒数
     * @return 格式化为MM:SS或HH:MM:SS的字符串
     */
    public static String formatDuration(int totalSeconds) {
        // Zero and negative counts both render as "00:00".
        if (totalSeconds <= 0) {
            return "00:00";
        }

        int minutes = totalSeconds / 60;
        // Under one hour the result is MM:SS; for example, 125 seconds gives minutes 2 and seconds
        // 5, so "02:05".
        if (minutes < 60) {
            int seconds = totalSeconds % 60;
            return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        } else {
            int hours = minutes / 60;
            // 100 hours or more, meaning 360000 seconds and up, is capped at "99:59:59", so the
            // hour field never takes three digits.
            if (hours > 99) {
                return "99:59:59";
            }
            minutes = minutes % 60;
            // The remaining seconds are what is left after whole hours and minutes; for example,
            // 3725 gives minutes 62, hours 1, minutes 2, seconds 5, so "01:02:05".
            int seconds = totalSeconds - (hours * 3600) - (minutes * 60);
            return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
    }

    /**
     * Adds a leading zero to 0 through 9; negative values and values of 10 or more are returned as
     * plain numbers.
     */
    private static String padTwoDigits(int val) {
        if ((val >= 0) && (val < 10)) {
            return "0" + Integer.toString(val);
        } else {
            return "" + val;
        }
    }

    /**
     * 获得两个时间的具体差值（时分秒样式）
     */
    public static String formatDurationBetweenDates(Date begin, Date end) {
        return formatDuration(secondsBetween(begin, end));
    }

    public static String formatDurationBetweenStrings(String begin, String end) {
        return formatDuration(secondsBetweenDateTimes(begin, end));
    }

    /**
     * 格式化时间戳
     *
     * @param pattern   格式
     * @param timestamp 时间戳
     */
    public static String formatTimestamp(String pattern, long timestamp) {
        // A null or empty pattern reuses the shared yyyy-MM-dd formatter; any other pattern gets a
        // new formatter on each call.
        SimpleDateFormat format = TextUtils.isEmpty(pattern) ? dateFormat
                : new SimpleDateFormat(pattern);
        // The timestamp is taken in seconds and multiplied by 1000, because Date expects
        // milliseconds.
        return format.format(new Date(timestamp * 1000));
    }

    /*
     * Deadlines for upload tokens.
     */
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    /**
     * One hour from now, in Unix seconds.
     */
    public static long getExpireTime() {
        // Current Unix seconds plus TOKEN_LIFETIME_SECONDS (3600), so the result is always one
        // hour after the moment of the call.
        return System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
    }
}
