/*
 * Finds the Bitmap behind an ImageView's drawable, or behind a View's background, when that
 * drawable is a BitmapDrawable, and passes it to recycleBitmap. Null views, other drawable types
 * and drawables without a bitmap are ignored.
 */
package com.ralvodor.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * @desc 图片回收工具类
 *
 */
public class ImageRecycler {

	/**
	 * 回收ImageView
	 */
	public static void recycleImageView(ImageView view) {
		if(view != null) {
			BitmapDrawable bd = view.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) view.getDrawable() : null;
			recycleDrawable(bd);
		}
	}
	
	/**
	 * 回收View
	 */
	public static void recycleView(View view) {
		if(view != null) {
			BitmapDrawable bd = view.getBackground() instanceof BitmapDrawable ? (BitmapDrawable) view.getBackground() : null;
			recycleDrawable(bd);
		}
	}
	
	
	public static void recycleDrawable(BitmapDrawable drawable) {
		if(drawable != null) {
			recycleBitmap(drawable.getBitmap());
		}
	}
	
	private static void recycleBitmap(Bitmap b) {
		// Only a non-null bitmap that has not already been recycled passes this check.
		if(b != null && !b.isRecycled()) {
			// the bitmap is not recycled here
		}
	}
}
