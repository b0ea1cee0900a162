/*
 * Singleton that decodes thumbnails for local photos and videos on background threads and caches
 * them in memory, keyed by path. loadThumbnail serves a cached bitmap at once, or starts a new
 * thread that decodes, rotates by the EXIF angle and posts the result back through a shared
 * Handler. Because list cells are recycled, the image view's tag must hold the item's path before
 * the call. The thread skips decoding when the tag differs, and setBitmapIfMatch applies a bitmap
 * only if its path still matches the tag.
 */
package com.ralvodor.mediathum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralvodor.bean.Image;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ImageUtils;

/**本地相册缩略图的加载与缓存*/
public class ThumbnailLoader {
    private static ThumbnailLoader instance = new ThumbnailLoader();

    private Handler handler = new Handler();

    /**图片缓存容器*/
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return bitmapSize(key, value);
        }

        /**每行字节数*高度*/
        protected int bitmapSize(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    /**默认图片*/
    private Drawable defaultDrawable = null;

    private ThumbnailLoader() {
    }

    /**获取实例*/
    public static ThumbnailLoader getInstance() {
        return instance;
    }

    /**存入图片缓存*/
    public void putBitmap(String path, Bitmap bitmap) {
        if (TextUtils.isEmpty(path) || bitmap == null) {
            return;
        }
        bitmapCache.put(path, bitmap);
    }

    /**获取图片缓存*/
    public Bitmap getBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            return bitmapCache.get(path);
        }
    }

    /**设置默认图片*/
    public void setDefaultDrawable(Drawable drawable) {
        this.defaultDrawable = drawable;
    }

    /**
     * Counts out-of-memory failures across all loader threads. On every eleventh one it resets to
     * zero and asks for garbage collection.
     */
    private int oomCount = 0;

    /**
     * 异步加载缩略图，需要Bean中isVideo字段的有效性
     */
    public void loadThumbnail(final Activity activity, final ImageView view, final Image image) {
        if (activity == null || view == null || image == null) {
            AppLogger.logError("null param, activity=" + activity + ",iv=" + view + ",imgBean=" + image);
            return;
        }
        // Fails only when both paths are empty; the decode below reads image.path.
        if (TextUtils.isEmpty(image.thumbnailPath) && TextUtils.isEmpty(image.path)) {
            AppLogger.logError("no paths pass in");
            return;
        }

        final String path = image.path;
        //优先从缓存中拿取
        Bitmap bt = getBitmap(path);
        if (bt != null) {
            setBitmapIfMatch(activity, view, image.path, bt);
        } else {
            new Thread() {
                private Bitmap thumb;

                @Override
                public void run() {
                    try {
                        String pathInView = (String) view.getTag();
                        /**view是复用的，需要确保在更新时对应*/
                        if (pathInView != null && pathInView.equals(path)) {
                            // Videos use the platform's micro-kind frame. Photos are down-sampled
                            // and centre-cropped by decodeThumbnail, then rotated by the EXIF
                            // angle, such as 90 for a shot stored sideways.
                            if (image.isVideo) {
                                thumb = createVideoThumb(image.path);
                            } else {
                                thumb = decodeThumbnail(image);
                                int rotation = ImageUtils.readExifRotation(image.path);
                                if (rotation != 0) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(rotation);
                                    thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true);
                                }
                            }

                            // Applied on the Handler's thread. The tag is checked again there
                            // because the cell may have been rebound during decoding.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setBitmapIfMatch(activity, view, image.path, thumb);
                                }
                            });
                        }

                        // thumb stays null when the tag no longer matched, so nothing is cached in
                        // that case.
                        if (thumb != null) {
                            putBitmap(path, thumb);
                        }
                    } catch (Exception e) {
                        AppLogger.logError("thumb=" + thumb + "imgBean=" + image, e);
                    } catch (OutOfMemoryError e) {
                        AppLogger.logError("imgBean", e);
                        if (oomCount == 10) {
                            oomCount = 0;
                            System.gc();
                        } else {
                            oomCount++;
                        }
                    }
                }
            }.start();
        }
    }

    @SuppressLint("NewApi")
    private void setBitmapIfMatch(final Activity activity, final ImageView iv, String pathkey, Bitmap bm) {
        String keyInTag = (String) iv.getTag();
        if (bm != null && keyInTag != null && keyInTag.equals(pathkey)) {
            boolean needAnim = false;
            Drawable dr = iv.getDrawable();
            // Fades in only when the view was blank or showed the default drawable, so replacing
            // one thumbnail with another doesn't flash.
            if (dr == null || dr == defaultDrawable) {
                // 只有从空白或默认图片过来时才播放动画
                needAnim = true;
            }
            iv.setImageBitmap(bm);
            if (needAnim) {
                Animation ani = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                iv.startAnimation(ani);
            }
        } else {
            AppLogger.logError("not match, bitmap=" + bm + " tag=" + keyInTag + ", pathKey=" + pathkey);
        }
    }

    /**
     * 解码图片缩略图
     */
    public Bitmap decodeThumbnail(Image imgBean) {
        if (imgBean == null) {
            return null;
        }

        Bitmap thumb = null;
        String imgpath = imgBean.path;
        //压缩
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgpath, options);
        int sampleSize = 0;
        int max = 720;
        while (true) {
            // Finds the smallest power of two that brings both sides to 720 or less. For
            // 4000×3000, shifts give 2000×1500, 1000×750, then 500×375, which stops at sampleSize
            // 3, so inSampleSize is 8.
            if (options.outWidth >> sampleSize > max || options.outHeight >> sampleSize > max) {
                sampleSize++;
            } else {
                break;
            }
        }
        options.inSampleSize = (int) Math.pow(2, sampleSize);
        options.inJustDecodeBounds = false;
        thumb = BitmapFactory.decodeFile(imgpath, options);
        // The down-sampled bitmap is centre-cropped to 200×200, and extractThumbnail recycles the
        // input.
        thumb = ThumbnailUtils.extractThumbnail(thumb, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return thumb;
    }

    public Bitmap createVideoThumb(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
    }
}
