package com.ralvodor.util;

/**
 * Deadlines for upload tokens.
 */
public class DateUtils3 {
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    /**
     * One hour from now, in Unix seconds.
     */
    public static long getExpireTime() {
        return System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
    }
}
