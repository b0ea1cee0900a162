/*
 * Makes micro-size video thumbnails, starting a new thread per request, and posts each result to a
 * callback through a Handler bound to the thread that created the loader. Decoded bitmaps are
 * cached by path as soft references, which the runtime may clear. Two flags gate the work:
 * disableLoading makes new requests wait on a shared lock until resumeLoading wakes them, and
 * setRange decides which positions still load while allowed is false.
 */
package easemob.ext.image;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ThumbnailLoader {
	
	private Object lock = new Object();
	
	private boolean resumed = true;
	private boolean allowed = true;
	private int  rangeMin = 0;
	private int rangeMax = 0;
	
	final Handler handler = new Handler();
	
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * A pair with min greater than max is ignored and the old range is kept. Both bounds are
	 * inclusive, e.g. setRange(3, 7) admits positions 3 to 7.
	 */
	public void setRange(int min, int max){
		if(min <= max){
			rangeMin = min;
			rangeMax = max;
		}
	}
	
	public void enableLoading(){
		resumed = true;
		allowed = true;
	}
	public void disableLoading(){
		resumed = false;
		allowed = false;
	}
	/**
	 * Sets only resumed, so after disableLoading allowed stays false, and woken requests then load
	 * only positions inside the range.
	 */
	public void resumeLoading(){
		resumed = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	public void loadThumbnail(final Integer position, final String path, final ThumbnailCallback callback){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					// Waits once, with no loop. After waking, the checks below read the flags
					// again.
					if(!resumed){
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if(resumed && allowed){
					decodeAndDeliver(path, position, callback);
				}
				if(resumed && position <= rangeMax 
						&& position >= rangeMin){
					decodeAndDeliver(path, position, callback);
				}
			}
		}).start();
	}

	private void decodeAndDeliver(final String path, final Integer position, final ThumbnailCallback callback){
		final SoftReference<Bitmap> ref;
		synchronized (cache) {
			ref = cache.get(path);
		}
		// A cache hit is posted without decoding. A soft reference that has been cleared falls
		// through and the video is decoded again.
		if(ref != null){
			final Bitmap bitmap = ref.get();
			if(bitmap != null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The bitmap is dropped if loading was paused before this posted run
						// executes.
						if(resumed){
							callback.onLoaded(position, bitmap);
						}
						
					}
				});
				return;
			}
		}
		try {
			final Bitmap bitmap = createVideoThumbnail(path);
			if(bitmap != null){
				synchronized (cache) {
					cache.put(path, new SoftReference<Bitmap>(bitmap));
				}
			}
			// This is posted even when decoding returned null, so onLoaded can receive a null
			// bitmap. Null results are not cached.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(resumed){
						callback.onLoaded(position, bitmap);
					}
				}
			});
		} catch (Exception e) {
			// Unlike onLoaded, onFailed is delivered whatever the resumed flag is.
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFailed(position);
				}
			});
			e.printStackTrace();
		} 
	}
	
	 public static Bitmap createVideoThumbnail(String videoPath) {
		 return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
	 }
	
	public static interface ThumbnailCallback{
		public void onLoaded(Integer position, Bitmap bitmap);
		public void onFailed(Integer position);
	}
}
