/*
 * Static factory for image-loading DisplayOptions presets; each method builds a fresh options
 * object through DisplayOptionsBuilder and returns it, so callers never share a builder. The
 * presets differ in disk caching, EXIF handling, bitmap format, placeholder resources and the
 * display mode given to the builder, and the big-image presets reuse roundOptionsInternal. The
 * only state is DEFAULT_COLOR, read by defaultDisplayOptions.
 */
package com.ralvodor.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvodor.wallet.R;
import com.lantemex.DisplayOptions;
import com.lantemex.assist.ImageScaleType;
import com.lantemex.display.EmptyDisplayMode;
import com.lantemex.display.ResourceDisplayMode;

public class ImageOptions {

	/**
	 * Color resource used as stub, error and empty placeholder by defaultDisplayOptions; it is
	 * package-visible and not final, so a change here alters every later call.
	 */
	static int DEFAULT_COLOR = R.color.translucent;

	private ImageOptions() {
	}

	/**
	 * Bare preset: only the display mode with value 0 is set, and caching, EXIF, bitmap format and
	 * placeholders stay at the builder's defaults.
	 */
	public static DisplayOptions defaultOptions() {
		return new DisplayOptions.DisplayOptionsBuilder().displayer(new EmptyDisplayMode(0))
				.build();
	}

	/**
	 * The given color resource fills the stub, error and empty slots; unlike most presets no
	 * bitmapConfig is set, so the builder's default format applies.
	 */
	public static DisplayOptions displayOptions(int colorId) {
		return new DisplayOptions.DisplayOptionsBuilder().cacheOnDisk(true).considerExifParams(true)
				.stubImage(colorId).errorImage(colorId).emptyImage(colorId).scaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new EmptyDisplayMode(0))
				.build();
	}

	/**
	 * Caching and EXIF come straight from the caller and roundedRadius goes to EmptyDisplayMode;
	 * no placeholders or scale type are set.
	 */
	public static DisplayOptions buildOptions(boolean cacheOnDisk, boolean considerExifParams, int roundedRadius) {
		return new DisplayOptions.DisplayOptionsBuilder().cacheOnDisk(cacheOnDisk).considerExifParams(considerExifParams)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new EmptyDisplayMode(roundedRadius)).build();
	}

	/**
	 * Avatar preset with the default head drawable in every placeholder slot, RGB_565 (no alpha,
	 * half the memory of ARGB_8888) and in-sample scaling; no display mode is set.
	 */
	public static DisplayOptions avatarOptions() {
		return new DisplayOptions.DisplayOptionsBuilder().cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).stubImage(R.drawable.head_default)
				.errorImage(R.drawable.head_default).emptyImage(R.drawable.head_default)
				.scaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	/**
	 * Builds the same settings as avatarOptions.
	 */
	public static DisplayOptions avatarOptionsWithContext(Context context) {
		return new DisplayOptions.DisplayOptionsBuilder().cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).stubImage(R.drawable.head_default)
				.errorImage(R.drawable.head_default).emptyImage(R.drawable.head_default)
				.scaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	/**
	 * Shared by bigImageOptions and bigImageOptionsWithRadius: imageId serves as stub, error and
	 * empty image, and roundPixels goes to EmptyDisplayMode, for example 0 from bigImageOptions.
	 */
	public static DisplayOptions roundOptionsInternal(int roundPixels, int imageId) {
		return new DisplayOptions.DisplayOptionsBuilder().cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).stubImage(imageId).errorImage(imageId)
				.emptyImage(imageId).scaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new EmptyDisplayMode(roundPixels))
				.build();
	}

	/**
	 * Same as roundOptionsInternal except that displayValue goes to a ResourceDisplayMode.
	 */
	public static DisplayOptions resourceModeOptions(int imageId, int displayValue) {
		return new DisplayOptions.DisplayOptionsBuilder().cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).stubImage(imageId).errorImage(imageId)
				.emptyImage(imageId).scaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new ResourceDisplayMode(displayValue))
				.build();
	}
	
	public static DisplayOptions avatarOptionsSized(int sized) {
		return new DisplayOptions.DisplayOptionsBuilder().cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).stubImage(R.drawable.head_default)
				.errorImage(R.drawable.head_default).emptyImage(R.drawable.head_default)
				.scaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	public static DisplayOptions bigImageOptions() {
		return roundOptionsInternal(0, R.color.bigimage_savebtn_on);
	}

	public static DisplayOptions bigImageOptionsWithRadius(int topRadius) {
		return roundOptionsInternal(topRadius, R.color.bigimage_savebtn_on);
	}

	/**
	 * Resets the view before loading and leaves the image unscaled; no error image and no EXIF
	 * handling are set. thumbnailOptions differs only in using IN_SAMPLE_INT scaling.
	 */
	public static DisplayOptions plainImageOptions() {
		return new DisplayOptions.DisplayOptionsBuilder().stubImage(R.color.bigimage_savebtn_on)
				.emptyImage(R.color.bigimage_savebtn_on)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true)
				.scaleType(ImageScaleType.NONE)
				.build();
	}

	/**
	 * errorId fills all three placeholder slots; no scale type is set.
	 */
	public static DisplayOptions roundedImageOptions(int errorId) {
		return new DisplayOptions.DisplayOptionsBuilder().cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).stubImage(errorId).errorImage(errorId).emptyImage(errorId)
				.displayer(new EmptyDisplayMode(0))
				.build();
	}

	public static DisplayOptions thumbnailOptions() {
		return new DisplayOptions.DisplayOptionsBuilder().stubImage(R.color.bigimage_savebtn_on)
				.emptyImage(R.color.bigimage_savebtn_on)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.scaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisk(true).build();
	}

	/**
	 * The only preset with ARGB_8888, which keeps alpha; no placeholders are set and scaling is
	 * NONE.
	 */
	public static DisplayOptions argbImageOptions() {
		return new DisplayOptions.DisplayOptionsBuilder().cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.scaleType(ImageScaleType.NONE)
				.displayer(new EmptyDisplayMode(0))
				.build();
	}
	
	public static DisplayOptions defaultDisplayOptions(){
		return new DisplayOptions.DisplayOptionsBuilder()
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.stubImage(DEFAULT_COLOR)
		.errorImage(DEFAULT_COLOR)
		.emptyImage(DEFAULT_COLOR)
		.build();
	}
}
