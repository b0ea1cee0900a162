/*
 * Contract for adjusting a picked bitmap and wrapping it in a drawable with bounds already set.
 */
package com.ralvodor.community.writepost;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 处理 bitmap 并转成 drawable
 */
public interface BitmapHelper {
    Bitmap convertBitmap(Bitmap bitmap);

    Drawable toDrawable(Bitmap bitmap);
}
