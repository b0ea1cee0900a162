/*
 * Static shortcuts that show images with Glide, each with a fixed mix of placeholder, error,
 * animation and cache options. A separate path fetches a URL with OkHttpUtils and keeps its own
 * file cache. The asynchronous Glide methods print or log any exception thrown while starting a
 * request instead of rethrowing it. loadCachedImage reads a file named by the MD5 of the URL,
 * decodes it on an io thread and shows it on the main thread. If the file is missing or fails to
 * decode it falls back to downloadImage, which saves the result through cacheBitmap.
 */
package com.lantemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.ralvodor.helper.BitmapHelper;
import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.Md5Util;
import com.ralvodor.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lantemex.listener.ImageLoadListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImageLoadHelper {

	private static void checkContext(final Context context) {
	}

	/**
	 * Shared defaults: headPlaceholder backs displayImage, placeholderColor displayImageCrossFade,
	 * translucentColor displayImageNoCache, and nothingPlaceholder the two "nothing" variants.
	 */
	private static int placeholderColor = R.color.bigimage_savebtn_on;
	private static int fallbackColor = R.color.bigimage_savebtn_on;

	private static int headPlaceholder = R.drawable.head_default;

	private static int nothingPlaceholder = R.drawable.nothing_icon;

	private static int translucentColor = R.color.translucent;

	/**
	 * 标准显示图片
	 */
	public static void displayImage(final Context context, final Object model, final ImageView targetView) {
		checkContext(context);
		try {
			// One resource serves as both placeholder and error image and animation is off, so a
			// failed load keeps the same picture showing.
			Glide.with(context)
				   .load(model)
				   .apply(RequestOptions.placeholderOf(headPlaceholder).error(headPlaceholder).dontAnimate())
				   .into(targetView);
		} catch (Exception e) {
			AppLogger.logInfo("", e);
		}
	}

	/**
	 * 显示网络图片
	 */
	public static void displayUrlImage(final Context context, final String url, final ImageView targetView) {
		checkContext(context);
		// The URL goes through ImageUrlUtil.appendTimelineSuffix first, so Glide caches under the
		// rewritten string rather than the one passed in.
		displayImage(context, ImageUrlUtil.appendTimelineSuffix(url), targetView);
	}

	public static void displayImageCrossFade(final Context context, final Object model, final ImageView targetView) {
		checkContext(context);
		try {
			// Unlike displayImage, animation stays on and a cross-fade runs from the placeholder
			// to the loaded image.
			Glide.with(context)
				   .load(model)
				   .apply(RequestOptions.placeholderOf(placeholderColor).error(placeholderColor))
				   .transition(DrawableTransitionOptions.withCrossFade())
				   .into(targetView);
		} catch (Exception e) {
			AppLogger.logInfo("", e);
		}

	}

	/**
	 * 不带磁盘内存缓存
	 */
	public static void displayImageNoCache(final Context context, final Object model, final ImageView targetView) {
		checkContext(context);
		try {
			// Both the disk cache and the memory cache are bypassed, so every call fetches and
			// decodes the model again.
			Glide.with(context)
				   .load(model)
				   .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
				   .apply(RequestOptions.skipMemoryCacheOf(true))
				   .apply(RequestOptions.placeholderOf(translucentColor).error(translucentColor).dontAnimate())
				   .into(targetView);
		} catch (Exception e) {
			AppLogger.logInfo("", e);
		}
	}

	/**
	 * Shows resId while loading and errorResId on failure; it differs from
	 * displayImageWithPlaceholder only in keeping the cross-fade.
	 */
	public static void displayImageWithSize(final Context context, final int resId, final int errorResId, final Object model, final ImageView targetView) {
		checkContext(context);
		try {
			Glide.with(context).load(model)
				   .apply(RequestOptions.placeholderOf(resId).error(errorResId))
				   .transition(DrawableTransitionOptions.withCrossFade())
				   .into(targetView);
		} catch (Exception e) {
			AppLogger.logInfo("", e);
		}

	}

	public static void displayImageWithNothingPlaceholder(final Context context, final Object model, final ImageView targetView) {
		checkContext(context);
		try {
			Glide.with(context)
				   .load(model)
				   .apply(RequestOptions.placeholderOf(nothingPlaceholder).error(nothingPlaceholder).dontAnimate())
				   .into(targetView);
		} catch (Exception e) {
			AppLogger.logInfo("", e);
		}
	}

	public static void displayImageWithPlaceholder(final Context context, final int resId, final int errorResId, final Object model, final ImageView targetView) {
		checkContext(context);
		try {
			Glide.with(context)
				   .load(model)
				   .apply(RequestOptions.placeholderOf(resId).error(errorResId).dontAnimate())
				   .into(targetView);
		} catch (Exception e) {
			AppLogger.logInfo("", e);
		}
	}

	public static void displayUrlWithNothingPlaceholder(final Context context, final String url, final ImageView targetView) {
		checkContext(context);
		displayImageWithNothingPlaceholder(context, ImageUrlUtil.appendTimelineSuffix(url), targetView);
	}

	/**
	 * 显示本地资源图片
	 */
	public static void displayResourceImage(final Context context, final int resourceId, final ImageView imageView) {
		checkContext(context);
		try {

			// asDrawable() is Glide's default resource type, so this loads the same way as plain
			// load(resourceId).
			Glide
				   .with(context)
				   .asDrawable()
				   .load(resourceId)
				   .into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void displayResourceImageWithSize(final Context context, final int resourceId, final int width, final int height, final ImageView imageView) {
		checkContext(context);
		try {
			Glide
				   .with(context)
				   .load(resourceId)
				   .into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadImageWithListener(final String url, final ImageView imageView, final ImageLoadListener listener) {
		// ImageLoaderManager takes the context from the view for this call, so it works without
		// setConfig.
		ImageLoaderManager.getInstance().loadImageWithListener(url, imageView, listener);
	}

	/**
	 * width and height are applied as an override size for the decoded bitmap.
	 */
	public static void loadBitmapInto(final Context context, final Object uri, final int width, final int height, final SimpleTarget<Bitmap> target) {
		try {
			// Asks for a Bitmap rather than a Drawable, so the target receives the decoded bitmap
			// at the override size.
			Glide
				   .with(context)
				   .asBitmap()
				   .apply(RequestOptions.overrideOf(width, height))
				   .load(uri)
				   .into(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过uri使用glide框架加载资源
	 */
	public static Bitmap loadBitmapSync(final Context context, final Object uri, final int width, final int height) throws ExecutionException, InterruptedException {
		// get() blocks until Glide finishes, so this must not run on the main thread; a failed
		// load surfaces as ExecutionException.
		return Glide
			  .with(context)
			  .asBitmap()
			  .load(uri)
			  .submit(width, height)
			  .get();
	}

	/**
	 * With no size given, submit() asks for the image at its original dimensions.
	 */
	public static Bitmap loadBitmapSync(final Context context, final Object uri) throws ExecutionException, InterruptedException {
		return Glide
			  .with(context)
			  .asBitmap()
			  .load(uri)
			  .submit()
			  .get();
	}

	public static void pauseRequests(final Context context) {
		try {
			// Paused requests for this context stay pending until resumeRequests is called with
			// the same context.
			Glide.with(context).pauseRequests();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resumeRequests(final Context context) {
		try {
			Glide.with(context).resumeRequests();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载指定ImageView的网络图片
	 */
	public static void loadCachedImage(@NonNull final String url, @NonNull final ImageView view, @Nullable final com.zhy.http.okhttp.callback.BitmapCallback callback) {
		// downloadImage sets the Boolean tag under this id to true before its request, and its
		// callbacks set it back to false. While the tag reads true the method returns without
		// doing anything, and a missing tag counts as false.
		final int tagKey = R.id.img_item_icon;
		Boolean isDownloadingImage = (Boolean) view.getTag(tagKey);
		if (isDownloadingImage != null && isDownloadingImage) {
			return;
		}
		// The file name is the MD5 of the full URL, so URLs that differ in any character get
		// separate files.
		final File cacheFile = getCacheFile(url);
		if (cacheFile.exists()) {
			// Decoding runs on Schedulers.io() and the result arrives on the main thread, where
			// setting the view's bitmap is allowed.
			Observable.just(cacheFile).map(new Func1<File, Bitmap>() {
				@Override
				public Bitmap call(File file) {
					Bitmap bitmap = null;
					try {
						// Decode errors, including out of memory, are logged, and a missing bitmap
						// raises onError so the image is downloaded again.
						bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
					} catch (Throwable e) {
						e.printStackTrace();
					}
					if (bitmap == null) {
						throw new IllegalStateException("decode failed: " + file.getAbsolutePath());
					}
					return bitmap;
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber() {
				@Override
				public void onNext(Object bitmap) {
					// HttpSubscriber is used raw here, so onNext receives Object; the cast relies
					// on the map above emitting a Bitmap.
					showBitmap((Bitmap) bitmap);
				}

				public void showBitmap(Bitmap bitmap) {
					// When a callback is given it takes over display with id 0, and the view is
					// left untouched.
					if (callback != null) {
						callback.onResponse(bitmap, 0);
					} else {
						view.setImageBitmap(bitmap);
					}
				}

				@Override
				public void onError(Throwable e) {
					// Fetches the URL again and saves to the same cacheFile path.
					downloadImage(url, cacheFile, view, tagKey, callback);
				}
			});
		} else {
			downloadImage(url, cacheFile, view, tagKey, callback);
		}
	}

	@NonNull public static File getCacheFile(String url) {
		// Public so callers can find or check the cached file for a URL without loading it.
		return new File(FileUtils.getImageCacheDir(), Md5Util.md5(url));
	}

	private static void downloadImage(final String url, final File cacheFile, final ImageView view, final int tagKey, @Nullable final com.zhy.http.okhttp.callback.BitmapCallback callback) {
		// Set before the request starts, so another loadCachedImage on this view during the
		// download returns early.
		view.setTag(tagKey, true);
		OkHttpUtils.get().url(url).build().execute(new com.zhy.http.okhttp.callback.BitmapCallback() {
			/**
			 * 请求失败
			 */
			@Override
			public void onError(Call call, Exception e, int id) {
				if (callback != null) {
					// The error is forwarded with id 0 rather than the request id, and the view
					// keeps whatever it already showed.
					callback.onError(call, e, 0);
				}
				view.setTag(tagKey, false);
			}

			@Override
			public void onResponse(final Bitmap bitmap, int id) {
				view.setTag(tagKey, false);
				// The save is started in the background before the bitmap is shown, so the disk
				// write does not delay display.
				cacheBitmap(cacheFile, view, tagKey, bitmap);
				if (callback != null) {
					callback.onResponse(bitmap, 0);
				} else {
					view.setImageBitmap(bitmap);
				}
			}

			@Override
			public void inProgress(float progress, long total, int id) {
				AppLogger.logInfo("原图下载进度 %s, %s, %s", progress, total, id);
				if (callback != null) {
					// Progress is forwarded with the request's own id, unlike onResponse and
					// onError, which pass 0.
					callback.inProgress(progress, total, id);
				}
			}
		});
	}

	private static void cacheBitmap(final File cacheFile, final ImageView view, final int tagKey, final Bitmap bitmap) {
		// BitmapHelper.savePng runs on Schedulers.io(); if it throws, onError resets the view's
		// tag to false.
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
				BitmapHelper.savePng(cacheFile.getAbsolutePath(), bitmap, false);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber<Object>() {
			@Override
			public void onCompleted() {
				view.setTag(tagKey, true);
			}

			@Override
			public void onError(Throwable e) {
				view.setTag(tagKey, false);
			}
		});
	}
}
