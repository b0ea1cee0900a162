package com.ralvodor.util;

import android.content.Context;

/**
 * The size to show a single picture at, from its "widthxheight" text: the longer side becomes
 * maxSize and the other follows the picture's shape, but never below half of maxSize (very long
 * or tall pictures are cropped).
 */
public class ImageSizeUtils {

    public static int[] computeImageSize(Context context, String size, int maxSize) {
        float width = 0;
        float height = 0;
        if (size != null) {
            String[] parts = size.split("x");
            if (parts.length > 1) {
                try {
                    width = Float.parseFloat(parts[0].trim());
                    height = Float.parseFloat(parts[1].trim());
                } catch (NumberFormatException e) {
                    width = 0;
                    height = 0;
                }
            }
        }
        if (width <= 0 || height <= 0) {
            return new int[]{maxSize, maxSize};
        }
        int min = maxSize / 2;
        if (width >= height) {
            return new int[]{maxSize, Math.max(min, Math.round(maxSize * height / width))};
        }
        return new int[]{Math.max(min, Math.round(maxSize * width / height)), maxSize};
    }
}
