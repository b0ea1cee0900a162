/*
 * Singleton wrapping Glide loads of URLs into views or off-screen targets, reporting to an
 * optional ImageLoadListener. getInstance creates the instance lazily. setConfig must run before
 * getContext, preloadImage or clearMemoryCache, which need the configured context and throw
 * IllegalArgumentException without it. Methods that load into a view take their context from the
 * view instead. The load methods print any exception thrown while starting a Glide request rather
 * than rethrowing it.
 */
package com.lantemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.LruCache;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadListener;

/**
 * 简单的图片加载管理类，要先在应用里初始化 ImageLoaderConfig 配置
 */
@Deprecated
public class ImageLoaderManager {

	private static ImageLoaderManager instance;
	private ImageLoaderConfig config;
	private LruCache<String, Bitmap> memoryCache;
	private static final long MEMORY_CACHE_DIVISOR = 16;

	public static ImageLoaderManager getInstance() {
		if (instance == null) {
			synchronized (ImageLoaderManager.class) {
				// Checking again inside the lock stops a thread that waited on the lock from
				// replacing an instance another thread has just created.
				if (instance == null) {
					instance = new ImageLoaderManager();
				}
			}
		}
		return instance;
	}

	public void setConfig(ImageLoaderConfig imageLoaderConfig) {
		config = imageLoaderConfig;
	}

	public Context getContext() {
		if (config == null) {
			throw new IllegalArgumentException("Check for whether configuration has been initialize or nor");
		}
		// Returns the application context of the configured one, so the result is not tied to any
		// single Activity.
		return config.appContext.getApplicationContext();
	}

	public LruCache<String, Bitmap> getMemoryCache() {
		if (memoryCache == null) {
			// Capacity is a sixteenth of the VM's maximum heap in bytes, for example 256 MB of max
			// memory gives 16 MB; the cache is created on the first call and reused afterwards.
			memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / MEMORY_CACHE_DIVISOR)) {
				@Override
				protected int getSize(@Nullable Bitmap item) {
					// Entries are measured by getByteCount, and a null entry counts as 1.
					return item == null ? 1 : item.getByteCount();
				}
			};
		}
		return memoryCache;
	}

	public void displayImage(final String url, final ImageView imageView) {
		try {
			Glide
				  .with(imageView.getContext())
				  .load(url)
				  .transition(GenericTransitionOptions.withNoTransition())
				  .into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayImageWithOptions(final String url, final ImageView imageView, final DisplayOptions options) {
		try {
			Glide
				  .with(imageView.getContext())
				  .load(url)
				  .apply(options.requestOptions)
				  .into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadImageWithListener(final String url, final ImageView imageView, final ImageLoadListener listener) {
		try {
			Glide
				  .with(imageView.getContext())
				  .asBitmap()
				  .load(url)
				  .into(new ImageViewTarget<Bitmap>(imageView) {
					  @Override
					  public void onLoadStarted(@Nullable Drawable placeholder) {
						  // The super calls let ImageViewTarget put the placeholder, error or
						  // cleared drawable into the view before the listener is notified.
						  super.onLoadStarted(placeholder);
						  if (listener != null) {
							  listener.onLoadingStarted(url, imageView);
						  }
					  }

					  @Override
					  public void onLoadFailed(@Nullable Drawable errorDrawable) {
						  super.onLoadFailed(errorDrawable);
						  if (listener != null) {
							  // Glide's failure cause is not passed on; failures are reported as
							  // FailType.UNKNOWN with a null cause.
							  listener.onLoadingFailed(url, imageView, new FailReason(
								  FailReason.FailType.UNKNOWN, null));
						  }
					  }

					  @Override
					  public void onLoadCleared(@Nullable Drawable placeholder) {
						  super.onLoadCleared(placeholder);
						  if (listener != null) {
							  listener.onLoadingCancelled(url, imageView);
						  }
					  }

					  @Override
					  public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						  // setResource is empty, so the bitmap is not put into the view here and
						  // showing it is left to the listener.
						  if (listener != null) {
							  listener.onLoadingComplete(url, imageView, resource);
						  }
					  }

					  @Override
					  protected void setResource(@Nullable Bitmap resource) {}
				  });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void preloadImage(final String url, final DisplayOptions options, final ImageLoadListener listener) {
		try {
			Glide
				  .with(getContext())
				  .asBitmap()
				  .load(url)
				  .apply(options.requestOptions)
				  .into(new SimpleTarget<Bitmap>() {
					  @Override public void onLoadStarted(@Nullable Drawable placeholder) {
						  super.onLoadStarted(placeholder);
						  if (listener != null) {
							  // The listener gets a null view because nothing is displayed.
							  listener.onLoadingStarted(url, null);
						  }
					  }

					  @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
						  super.onLoadFailed(errorDrawable);
						  if (listener != null) {
							  listener.onLoadingFailed(url, null, new FailReason(
								  FailReason.FailType.UNKNOWN, null));
						  }
					  }

					  @Override public void onLoadCleared(@Nullable Drawable placeholder) {
						  super.onLoadCleared(placeholder);
						  if (listener != null) {
							  listener.onLoadingCancelled(url, null);
						  }
					  }

					  @Override public void onResourceReady(
						  Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						  if (listener != null) {
							  listener.onLoadingComplete(url, null, resource);
						  }
					  }
				  });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayImageWithOptionsAndListener(final String url, final ImageView imageView, final DisplayOptions options, final ImageLoadListener listener) {
		try {
			Glide
				  .with(imageView.getContext())
				  .asBitmap()
				  .load(url)
				  .apply(options.requestOptions)
				  .into(new ImageViewTarget<Bitmap>(imageView) {
					  @Override
					  public void onLoadStarted(@Nullable Drawable placeholder) {
						  super.onLoadStarted(placeholder);
						  if (listener != null) {
							  listener.onLoadingStarted(url, imageView);
						  }
					  }

					  @Override
					  public void onLoadFailed(@Nullable Drawable errorDrawable) {
						  super.onLoadFailed(errorDrawable);
						  if (listener != null) {
							  listener.onLoadingFailed(url, imageView, new FailReason(
								  FailReason.FailType.UNKNOWN, null));
						  }
					  }

					  @Override
					  public void onLoadCleared(@Nullable Drawable placeholder) {
						  super.onLoadCleared(placeholder);
						  if (listener != null) {
							  listener.onLoadingCancelled(url, imageView);
						  }
					  }

					  @Override
					  public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						  // Because setResource is empty, this variant puts the bitmap into the
						  // view itself before notifying the listener.
						  imageView.setImageBitmap(resource);
						  if (listener != null) {
							  listener.onLoadingComplete(url, imageView, resource);
						  }
					  }

					  @Override
					  protected void setResource(@Nullable Bitmap resource) {}
				  });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearMemoryCache() {
		// Clears Glide's memory cache, not the LruCache from getMemoryCache; it needs setConfig,
		// and Glide requires this call on the main thread.
		Glide.get(getContext()).clearMemory();
	}
}
