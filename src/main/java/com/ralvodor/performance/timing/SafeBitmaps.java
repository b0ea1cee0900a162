/*
 * Creates a Bitmap and retries after a garbage collection whenever allocation throws.
 */
package com.ralvodor.performance.timing;

import android.graphics.Bitmap;

/**
 * 能够加强Bitmap构建的安全性
 */

public class SafeBitmaps {

    /**
     * 安全地创建bitmap,失败时gc后重试,最多尝试3次
     */
    @SuppressWarnings("all")
    public static Bitmap createBitmapWithRetry(int w,
            int h, Bitmap.Config config) {
        // Invalid arguments throw at once instead of entering the retry loop.
        Preconditions.requireNonNull(config, "config");
        if (w <= 0) {
            throw new IllegalArgumentException("w can not be <= 0");
        }
        if (h <= 0) {
            throw new IllegalArgumentException("h can not be <= 0");
        }
        // Gives up to three attempts: tryCount 0, 1 and 2 each call createBitmap, and after the
        // third failure tryCount reaches 3 and null is returned.
        int tryCount = 0;
        do {
            try {
                return tryCount < 3 ? Bitmap.createBitmap(w, h, config) : null;
            } catch (Throwable ignored) {
                Runtime.getRuntime().gc();
            }
        } while (tryCount++ < 3);

        return null;
    }

}
