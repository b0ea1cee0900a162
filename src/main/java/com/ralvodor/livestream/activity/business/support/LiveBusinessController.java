/*
 * Captures still frames from a live stream and turns them into uploaded image URLs. Frames come
 * either from the Pili MediaStreamingManager or from pixels read off a GL surface on its render
 * thread. The ToFile methods chain a capture into saveAndUpload. That method writes the bitmap to
 * a file on an io scheduler, switches to the main thread, and uploads with BaseUploader under the
 * stored openid. Callers receive results only through onSuccess: the image URL, or an empty string
 * when saving or uploading fails.
 */
package com.ralvodor.livestream.activity.business.support;

import android.graphics.Bitmap;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import app.prefs.PrefsHelper;

import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.upload.UploadUtils;
import com.ralvodor.upload.UpyunException;
import com.ralvodor.util.DateUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.FileUtils;
import com.qiniu.pili.droid.streaming.FrameCapturedCallback;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.tencent.liteav.renderer.TXCGLSurfaceView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LiveBusinessController {


    /**
     * Passes the requested frame size on and routes the bitmap to saveAndUpload, so the callback
     * receives a URL rather than a bitmap.
     */
    public void captureToFile(MediaStreamingManager manager, int width, int height, final RequestCallback<String> callback) {
        captureFrame(manager, width, height, new SimpleRequestCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                saveAndUpload(bitmap, callback);
            }
        });
    }

    public void captureFrame(MediaStreamingManager manager, int width, int height, final RequestCallback<Bitmap> callback) {
        // The bitmap arrives through the manager's FrameCapturedCallback; with a null callback it
        // is simply dropped.
        manager.captureFrame(width, height, new FrameCapturedCallback() {
            @Override
            public void onFrameCaptured(Bitmap bitmap) {
                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
            }
        });
    }


    public void captureGlSurface(final GLSurfaceView view, final RequestCallback<Bitmap> callback) {
        // Queued onto the view's GL thread because glReadPixels needs that thread's current EGL
        // context; the whole view is read at its current width and height.
        view.queueEvent(new Runnable() {
            @Override
            public void run() {

                EGL10 egl = (EGL10) EGLContext.getEGL();
                EGLContext eglContext = egl.eglGetCurrentContext();
                GL10 gl10 = (GL10) eglContext.getGL();

                Bitmap bitmap = readPixels(0, 0, view.getWidth(), view.getHeight(), gl10);

                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
            }
        });
    }

    public void captureRendererToFile(TXCGLSurfaceView renderer, int width, int height, final RequestCallback<String> callback) {
        captureRenderer(renderer, width, height, new SimpleRequestCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                saveAndUpload(bitmap, callback);
            }
        });
    }

    /**
     * Both runnables go through renderer.queueEvent in this order, and the capture uses the width and
     * height given by the caller.
     */
    public void captureRenderer(TXCGLSurfaceView renderer, final int width, final int height, final RequestCallback<Bitmap> callback) {
        renderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                EGL10 egl = (EGL10) EGLContext.getEGL();
                EGLContext eglContext = egl.eglGetCurrentContext();
                GL10 gl10 = (GL10) eglContext.getGL();

                Bitmap bitmap = readPixels(0, 0, width, height, gl10);

                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
            }
        });

        // 在渲染线程上再排队休眠500毫秒
        renderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    // The render thread runs queued events in order, so this sleep delays any GL
                    // work queued after the capture by 500 ms.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads an RGBA block from the current GL framebuffer and converts it to an ARGB_8888 Bitmap,
     * returning null if glReadPixels throws GLException. It allocates two width*height int arrays
     * first: a 720x1280 read takes two arrays of 921,600 ints, about 7.4 MB, before the Bitmap
     * itself.
     */
    private Bitmap readPixels(int x, int y, int width, int height, GL10 gl) {
        int[] b = new int[width * height];
        int[] bt = new int[width * height];
        IntBuffer ib = IntBuffer.wrap(b);

        ib.position(0);
        try {
            gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

            for (int i = 0, k = 0; i < height; i++, k++) {//remember, that OpenGL bitmap is incompatible with Android bitmap
                //and so, some correction need.
                for (int j = 0; j < width; j++) {
                    int pix = b[i * width + j];
                    // Swaps the bytes at bits 0-7 and 16-23 and keeps bits 8-15 and 24-31, so
                    // 0x11223344 becomes 0x11443322. The & 0xff after the signed shift drops sign
                    // bits that a negative pix would bring in.
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0x00ff0000;
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    // Row i lands in row height-1-i because GL rows start at the bottom and Bitmap
                    // rows at the top; with height 4, row 0 goes to row 3.
                    bt[(height - k - 1) * width + j] = pix1;
                }
            }
        } catch (GLException e) {
            e.printStackTrace();
            return null;
        }

        return Bitmap.createBitmap(bt, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 保存截图，然后上传
     *
     * @param bitmap 图片文件
     */
    private void saveAndUpload(Bitmap bitmap, final RequestCallback<String> callback) {

        // The millisecond timestamp gives each capture its own file in the image cache directory.
        // The write runs on the io scheduler, and the upload starts from the main thread.
        Observable.just(new File(FileUtils.getImageCacheDir(), "BLStreaming_" + System.currentTimeMillis() + ".jpg"))
                .flatMap(new BitmapSaver(bitmap)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<String>() {
                    @Override
                    public void onNext(String filepath) {
                        onImageSaved(filepath);
                    }

                    public void onImageSaved(String filepath) {
                        uploadImage(filepath, callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        uploadImage(null, callback);
                    }
                });
    }

    private void uploadImage(String filepath, final RequestCallback<String> callback) {
        // An empty path, which BitmapSaver emits for a null bitmap, skips the upload and reports
        // "".
        if (TextUtils.isEmpty(filepath)) {
            notifyResult(callback, "");
        } else {
            String openid = PrefsHelper.getString("openid", "");
            BaseUploader.getInstance().uploadPic(openid, filepath, DateUtils.getExpireTime(), new UploadUtils.DelegatingCallback() {
                @Override
                public void onSuccess(String result) {
                    UploadImageParseBean bean = GsonUtil.fromJson(result, UploadImageParseBean.class);
                    // A reply that does not parse or lacks imageurl counts as failure, just like
                    // an upload error or a cancel.
                    if (bean == null || TextUtils.isEmpty(bean.imageurl)) {
                        notifyResult(callback, "");
                    } else {
                        notifyResult(callback, bean.imageurl);
                    }
                }

                @Override
                public void onError(UpyunException e) {
                    notifyResult(callback, "");
                }

                @Override
                public void onCancel() {
                    notifyResult(callback, "");
                }
            }, false);
        }
    }

    private void notifyResult(RequestCallback<String> callback, String result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * Writes its single bitmap to the given file and emits the absolute path. The bitmap is
     * recycled and dropped in finally whatever the outcome, so an instance serves only one save.
     */
    class BitmapSaver implements Func1<File, Observable<String>> {
        Bitmap bitmap;

        @Override
        public Observable<String> call(File file) {
            return saveToFile(file);
        }

        public BitmapSaver(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Observable<String> saveToFile(File file) {

            // A null bitmap, which readPixels returns on GLException, emits "" so the chain still
            // reaches uploadImage.
            if (null == bitmap) {
                return Observable.just("");
            }

            BufferedOutputStream stream = null;
            try {
                stream = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                return Observable.just(file.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                bitmap.recycle();
                bitmap = null;
            }

            return null;
        }
    }
}
