/*
 * Wraps a Glide RequestOptions that ImageLoaderManager applies to its loads. The options are
 * either given directly or assembled by the nested builder. The builder collects placeholder,
 * error and empty images as resource ids or drawables, plus a display mode and a target size, and
 * build() feeds them into the long constructor, which turns them into RequestOptions calls.
 * withSize derives a resized copy from an existing instance. A ResourceDisplayMode needs
 * ImageLoaderManager to have its config set first, because the constructor asks it for a context.
 */
package com.lantemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lantemex.assist.ImageScaleType;
import com.lantemex.display.DisplayMode;
import com.lantemex.display.EmptyDisplayMode;
import com.lantemex.display.ResourceDisplayMode;

public class DisplayOptions {

	/**
	 * Shared with every caller holding this instance, and read by ImageLoaderManager when a load
	 * applies these options.
	 */
	public RequestOptions requestOptions;
	/**
	 * Marks a width or height as not given; the size override is applied only when neither
	 * dimension equals it.
	 */
	public static final int UNSET = -1;

	public DisplayOptions(RequestOptions options) {
		requestOptions = options;
	}

	/**
	 * For each image slot a drawable takes priority over a resource id, and an id of 0 counts as
	 * not set. Example: stub drawable null and stubImage 5 gives placeholder(5); null and 0 leave
	 * no placeholder at all.
	 */
	public DisplayOptions(final int stubImage, final int errorImage, final int emptyImage, final Drawable drawable, final Drawable errorDrawable, final Drawable emptyDrawable, final int width, final int height, final DisplayMode displayMode, final ImageScaleType scaleType, final boolean cacheInMemory, final boolean cacheOnDisk, final boolean considerExifParams,
						   final BitmapFactory.Options options, final int delayMillis, final boolean resetViewBeforeLoading, final Object object, final Handler handler, final boolean postProcessEnabled) {

		// The setters below are called without keeping their return values, so this relies on them
		// changing this same instance.
		requestOptions = new RequestOptions();
		if (drawable != null) {
			requestOptions.placeholder(drawable);
		} else if (stubImage != 0) {
			requestOptions.placeholder(stubImage);
		}
		if (errorDrawable != null) {
			requestOptions.error(errorDrawable);
		} else if (errorImage != 0) {
			requestOptions.error(errorImage);
		}
		// The empty image also goes into error(), so when set it replaces the error image chosen
		// above.
		if (emptyDrawable != null) {
			requestOptions.error(emptyDrawable);
		} else if (emptyImage != 0) {
			requestOptions.error(emptyImage);
		}
		// No display mode, or an EmptyDisplayMode with value 0, both apply dontAnimate(); other
		// EmptyDisplayMode values apply nothing.
		if (displayMode == null) {
			requestOptions.dontAnimate();
		} else if (displayMode instanceof EmptyDisplayMode) {
			if (((EmptyDisplayMode) displayMode).value == 0) {
				requestOptions.dontAnimate();
			}
		} else if (displayMode instanceof ResourceDisplayMode) {
			// Throws IllegalArgumentException if ImageLoaderManager has no config yet; the mode's
			// value is passed to RoundedCorners together with the application context.
			Context context = ImageLoaderManager.getInstance().getContext();
			requestOptions.transform(
				  new RoundedCorners(context, ((ResourceDisplayMode) displayMode).value));
		}
		// Both dimensions must be set: size(200, UNSET) applies no override, while size(200, 100)
		// calls override(200, 100).
		if (width != UNSET && height != UNSET) {
			requestOptions.override(width, height);
		}
	}

	/**
	 * Builds new options from clone() of the current ones with the size set; the original instance is
	 * meant to stay unchanged.
	 */
	public DisplayOptions withSize(int width, int height) {
		// Only the RequestOptions constructor can leave requestOptions null, so this guards
		// instances built from a null argument.
		if (requestOptions == null) {
			throw new IllegalArgumentException("illegal requestOptions to build the image"
				  + " options");
		}
		return new DisplayOptions(
			  requestOptions.clone().override(width, height));
	}

	/**
	 * Fluent builder in which each setter stores one value and returns this; build() can be called
	 * again and returns a new DisplayOptions from the current values each time.
	 */
	public static class DisplayOptionsBuilder {
		private int stubImage = 0;
		private int errorImage = 0;
		private int emptyImage = 0;

		private Drawable stubDrawable = null;
		private Drawable errorDrawable = null;
		private Drawable emptyDrawable = null;

		private DisplayMode displayer;

		/**
		 * Both start at UNSET, so no size override is applied unless size() is called.
		 */
		private int width = UNSET;
		private int height = UNSET;

		private ImageScaleType scaleType;

		/** IMAGE HTTP CACHE **/
		private boolean cacheInMemory = false;
		private boolean cacheOnDisk = false;

		private boolean considerExifParams = false;

		/**
		 * One decode options object is made per builder and passed to every DisplayOptions it
		 * builds; bitmapConfig() writes into it.
		 */
		private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		private int delayMillis = 0;
		private boolean resetViewBeforeLoading = false;
		private Object extraData = null;
		private Handler handler = null;
		private boolean postProcessEnabled = false;

		public DisplayOptionsBuilder() {
			decodeOptions.inPurgeable = true;
			decodeOptions.inInputShareable = true;
		}

		/**
		 * Default value - 0.
		 */
		public DisplayOptionsBuilder stubImage(int imageRes) {
			this.stubImage = imageRes;
			return this;
		}

		public DisplayOptionsBuilder stubDrawable(Drawable drawable) {
			this.stubDrawable = drawable;
			return this;
		}

		/**
		 * Default value - 0.
		 */
		public DisplayOptionsBuilder errorImage(int imageRes) {
			this.errorImage = imageRes;
			return this;
		}

		public DisplayOptionsBuilder errorDrawable(Drawable drawable) {
			this.errorDrawable = drawable;
			return this;
		}

		/**
		 * Default value - 0.
		 */
		public DisplayOptionsBuilder emptyImage(int imageRes) {
			this.emptyImage = imageRes;
			return this;
		}

		public DisplayOptionsBuilder emptyDrawable(Drawable drawable) {
			this.emptyDrawable = drawable;
			return this;
		}

		/**
		 * Default value - <b>false</b>
		 */
		public DisplayOptionsBuilder cacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}

		/**
		 * Default value - <b>false</b>
		 */
		public DisplayOptionsBuilder considerExifParams(boolean considerExifParams) {
			this.considerExifParams = considerExifParams;
			return this;
		}

		public DisplayOptionsBuilder scaleType(ImageScaleType imageScaleType) {
			this.scaleType = imageScaleType;
			return this;
		}

		/**
		 * Sets {@link android.graphics.Bitmap.Config bitmap config} for image decoding.
		 */
		public DisplayOptionsBuilder bitmapConfig(Bitmap.Config bitmapConfig) {
			// A null config is refused with IllegalArgumentException instead of being stored.
			if (bitmapConfig == null) {
				throw new IllegalArgumentException("bitmapConfig can't be null");
			}
			this.decodeOptions.inPreferredConfig = bitmapConfig;
			return this;
		}

		/**
		 * Default value - <b>false</b>
		 */
		public DisplayOptionsBuilder resetViewBeforeLoading(boolean resetViewBeforeLoading) {
			this.resetViewBeforeLoading = resetViewBeforeLoading;
			return this;
		}

		/**
		 * null is accepted; the constructor then turns animation off.
		 */
		public DisplayOptionsBuilder displayer(DisplayMode displayer) {
			this.displayer = displayer;
			return this;
		}

		/**
		 * Pass UNSET for either dimension to skip the size override.
		 */
		public DisplayOptionsBuilder size(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		@Deprecated
		private DisplayOptionsBuilder stubImageLegacy(int imageRes) {
			stubImage = imageRes;
			return this;
		}

		/** Returns option for image displaying */
		public DisplayOptions build() {
			// The argument order must match the constructor's parameters exactly; stubDrawable
			// fills the parameter named drawable.
			return new DisplayOptions(stubImage, errorImage, emptyImage, stubDrawable,
				  errorDrawable, emptyDrawable, width, height, displayer, scaleType,
				  cacheInMemory, cacheOnDisk, considerExifParams, decodeOptions,
				  delayMillis, resetViewBeforeLoading, extraData, handler, postProcessEnabled);
		}
	}
}
