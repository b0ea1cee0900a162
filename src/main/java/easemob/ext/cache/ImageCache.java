/*
 * Keeps decoded bitmaps in memory in an LRU cache keyed by URL, shared through one lazily created
 * instance whose getter is synchronized.
 */
package easemob.ext.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache {

    private static ImageCache instance = null;
    private LruCache<String, Bitmap> cache = null;

    private ImageCache() {
        // The limit is an eighth of the maximum heap in bytes, and sizeOf also counts bytes, so a
        // 256 MB heap gives about 32 MB of bitmaps.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public synchronized static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap put(String url, Bitmap bitmap) {
        // Returns the bitmap this one replaced under the URL, or null.
        return cache.put(url, bitmap);
    }

    public Bitmap get(String url) {
        return cache.get(url);
    }

}
