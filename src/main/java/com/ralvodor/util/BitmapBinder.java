package com.ralvodor.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Puts a loaded bitmap into a view, as its picture or as its background; a null bitmap leaves the
 * view as it is.
 */
public class BitmapBinder {

    public static void bind(Bitmap bitmap, ImageView view) {
        if (bitmap != null && view != null) {
            view.setImageBitmap(bitmap);
        }
    }

    @SuppressWarnings("deprecation")
    public static void bindBackground(Bitmap bitmap, View view) {
        if (bitmap != null && view != null) {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
