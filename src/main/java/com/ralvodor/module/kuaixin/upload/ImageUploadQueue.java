/*
 * Queues images and videos and uploads them one at a time, storing the returned URL on each Image.
 * Each item is compressed on a single background thread, and images are also watermarked, before
 * the result goes to a remote uploader. addImages, a newly added progress listener and the network
 * receiver's connect callbacks all call uploadNext, which starts work only when something is
 * pending and nothing is in flight. On success the item moves from pendingImages into
 * uploadedImages, keyed by source path, and the next one starts. On failure the in-flight flag is
 * cleared and the item stays at the head until the next trigger.
 */
package com.ralvodor.module.kuaixin.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.LoadingDismissEvent;
import com.ralvodor.helper.BitmapHelper;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.VideoUploadManager;
import com.ralvodor.receiver.NetworkStateChangedReceiver;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.upload.UploadUtils;
import com.ralvodor.upload.UpyunException;
import com.ralvodor.uploadvideo.UploadVideoParseBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DateUtils;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.video.VideoCompressor;
import com.ralvodor.view.WaterMarkView;
import app.prefs.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 快信图片上传器
 */


public class ImageUploadQueue {
    /**
     * Lazily created single instance shared by all callers; see getInstance.
     */
    private static ImageUploadQueue instance;
    /**
     * 执行任务
     */
    private final Executor executor;
    /**
     * 是否上传中
     */
    private boolean uploading;
    /**
     * 上传已取消
     */
    private boolean canceled;
    /**
     * 待上传图片
     */
    private ArrayList<Image> pendingImages;
    /**
     * 源文件地址和图片的映射
     */
    private HashMap<String, Image> uploadedImages;
    /**
     * 上传进度监听回调
     */
    private List<rx.functions.Action2<Integer, Integer>> progressListeners;
    /**
     * 监听网络
     */
    private NetworkStateChangedReceiver networkReceiver;
    /**
     * 水印背景
     */
    private Bitmap watermarkBitmap;
    /**
     * 水印文字
     */
    private String watermarkText;

    /**
     * Builds an empty queue and the network receiver; the receiver is registered later, in
     * addProgressListener, not here.
     */
    private ImageUploadQueue() {
        // A single thread means compression tasks never overlap.
        executor = Executors.newSingleThreadExecutor();
        uploading = canceled = false;
        pendingImages = new ArrayList<>();
        uploadedImages = new HashMap<>();
        progressListeners = new CopyOnWriteArrayList<>();
        // A Wi-Fi or mobile connection retries the head image, which is how a failed upload
        // resumes; disconnects are ignored.
        networkReceiver = new NetworkStateChangedReceiver() {
            @Override
            protected void onWifiConnected(Context context, Intent intent) {
                uploadNext();
            }

            @Override
            protected void onMobileConnected(Context context, Intent intent) {
                uploadNext();
            }

            @Override
            protected void onNetworkDisconnected(Context context, Intent intent) {
            }
        };
    }

    /**
     * The context comes from the HttpClient singleton and can be null; listener registration
     * checks for that before using it.
     */
    private Context getContext() {
        return HttpClient.getInstance().getContext();
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, so later calls
     * return the existing queue without synchronizing.
     */
    public static ImageUploadQueue getInstance() {
        if (instance == null) {
            synchronized (ImageUploadQueue.class) {
                if (instance == null) {
                    instance = new ImageUploadQueue();
                }
            }
        }
        return instance;
    }

    /**
     * 添加需要上传的图片
     */
    public void addImages(@NonNull List<Image> images) {
        // New images go after any still pending; the call then starts uploading if nothing is in
        // flight.
        pendingImages.addAll(images);
        uploadNext();
    }

    /**
     * 根据源文件获取已上传的图片
     */
    public Image getUploadedImage(String src) {
        // The key is the source path an image had when it was uploaded, so every Image with that
        // path maps to the same upload result.
        return uploadedImages.get(src);
    }

    /**
     * 删除指定等待上传的图片，并不会影响已上传的
     */
    public void removeImage(Image image) {
        // Removal uses the Image's equality; an image whose task has already started is not
        // stopped by this.
        pendingImages.remove(image);
    }

    /**
     * 清空待上传和已上传的图片以及水印
     */
    public void clear() {
        pendingImages.clear();
        uploadedImages.clear();
        // The bitmap recycled here is the one handed to setWatermark, so the caller must not draw
        // it after clear.
        if (watermarkBitmap != null) {
            watermarkBitmap.recycle();
            watermarkBitmap = null;
        }
        watermarkText = null;
    }

    /**
     * 等待上传的图片是否为空
     */
    public boolean isEmpty() {
        return pendingImages.isEmpty();
    }

    /**
     * 启动上传
     */
    private void uploadNext() {
        // Progress is reported before the guard, so listeners hear current counts even when
        // nothing new starts.
        notifyProgress();
        // The uploading flag keeps at most one item in flight; starting resets canceled so an
        // earlier cancel does not block this run.
        if (pendingImages.size() > 0 && !uploading) {
            uploading = true;
            canceled = false;
            // The head of the list is processed first, and only markUploaded removes it.
            Image image = pendingImages.get(0);
            // An earlier upload of the same source path is reused instead of uploading again.
            // Example: two entries for one file path, where the second gets the first's URL and is
            // marked at once.
            Image original = uploadedImages.get(image.path);
            if (original == null) {
                new UploadTask().executeOnExecutor(executor, image);
            } else if (original.isVideo && StringUtils.isUrl(original.uploadname) && StringUtils.isUrl(original.uploadVideoThumb)) {
                image.uploadname = original.uploadname;
                image.uploadVideoThumb = original.uploadVideoThumb;
                markUploaded(image);
                onUploadFinished();
            } else if (StringUtils.isUrl(original.uploadname)) {
                image.uploadname = original.uploadname;
                markUploaded(image);
                onUploadFinished();
            }
        }
    }

    /**
     * 取消上传
     */
    public void cancel() {
        // Only flags change; a compression already running still finishes, and onCompressed then
        // drops its result without uploading, leaving the image pending.
        uploading = false;
        canceled = true;
    }

    /**
     * 标识为已上传
     */
    private void markUploaded(Image image) {
        // Removing from pending while adding to the map keeps uploaded plus pending equal to the
        // reported total; a later image with the same path replaces the map entry.
        image.isuploaded = true;
        pendingImages.remove(image);
        uploadedImages.put(image.path, image);
    }

    /**
     * 设置水印
     *
     * @param background 背景
     * @param text       水印文字
     */
    public void setWatermark(Bitmap background, String text) {
        watermarkBitmap = background;
        watermarkText = text;
    }

    /**
     * 上传完成，继续执行
     */
    private synchronized void onUploadFinished() {
        // The flag is cleared before uploadNext so the next image can start; reused images finish
        // inside that call and recurse straight back here.
        uploading = false;
        if (!pendingImages.isEmpty()) {
            uploadNext();
        } else {
            notifyProgress();
            // Posted only once nothing is pending, so the loading indicator is dismissed at the
            // end of the batch.
            EventBus.post(new LoadingDismissEvent());
        }
    }

    /**
     * 上传失败，等待下次触发
     */
    private synchronized void onUploadFailed() {
        // The image stays at the head; nothing retries until addImages, a new listener or a
        // network-connected broadcast calls uploadNext.
        uploading = false;
        notifyProgress();
    }

    /**
     * 更新进度
     */
    private void notifyProgress() {
        AppLogger.logWarn("kx updateProcess imagesSize=%s, uploadedSize=%s, isUploading=%s, isCanceled=%s",
                pendingImages.size(), uploadedImages.size(), uploading, canceled);
        if (!progressListeners.isEmpty()) {
            int uploadedSize = uploadedImages.size();
            // Example: 2 map entries and 3 pending give call(2, 5); the uploaded count is distinct
            // source paths, so reused duplicates count once.
            int totalSize = uploadedSize + pendingImages.size();
            for (rx.functions.Action2<Integer, Integer> progressListener : progressListeners) {
                if (progressListener != null) {
                    progressListener.call(uploadedSize, totalSize);
                }
            }
        }
    }

    public void addProgressListener(rx.functions.Action2<Integer, Integer> progressListener) {
        // The receiver is registered with the first listener and unregistered when the last one
        // is removed, so removeProgressListener must be called once per add.
        if (progressListener != null) {
            boolean first = progressListeners.isEmpty();
            progressListeners.add(progressListener);
            // Adding a listener also kicks the queue, so a waiting image can start and the new
            // listener gets counts at once.
            uploadNext();
            if (first && getContext() != null) {
                getContext().registerReceiver(networkReceiver, NetworkStateChangedReceiver.getIntentFilter());
            }
        }
    }

    public void removeProgressListener(rx.functions.Action2<Integer, Integer> progressListener) {
        if (progressListener != null) {
            if (progressListeners.remove(progressListener) && progressListeners.isEmpty() && getContext() != null) {
                // The receiver is unregistered only once no listeners remain.
                getContext().unregisterReceiver(networkReceiver);
            }
        }
    }

    /**
     * 压缩并上传图片的异步任务
     */
    private class UploadTask extends AsyncTask<Image, Void, String> {
        /**
         * Held so onPostExecute, which receives only the file path, knows which Image to upload.
         */
        private Image currentImage;

        /**
         * Runs on the executor's single thread, off the main thread.
         */
        @Override
        protected String doInBackground(Image... params) {
            return compressImage(params);
        }

        /**
         * Runs on the main thread once compression returns.
         */
        @Override
        protected void onPostExecute(String result) {
            onCompressed(result);
        }

        /**
         * 压缩图片
         */
        protected String compressImage(Image... params) {
            // Stays null when the image needs no upload; onCompressed then treats it as a failure.
            String uploadFilePath = null;
            currentImage = params[0];
            if (needsUpload(currentImage)) {
                uploadFilePath = resolveUploadFile(currentImage);
                if (!currentImage.isVideo) {
                    try {
                        // If watermarking throws, this assignment never happens and the compressed
                        // file is uploaded without a mark.
                        uploadFilePath = addWatermark(uploadFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return uploadFilePath;
        }

        /**
         * 添加水印，并替换文件
         */
        private String addWatermark(String uploadFilePath) throws Exception {
            // Without a watermark background, the compressed file is returned unchanged.
            if (watermarkBitmap != null) {
                Bitmap backgroud = BitmapFactory.decodeFile(uploadFilePath);
                // Output width is the screen width minus 20dp, and height keeps the source aspect
                // ratio. Example: a 1080px screen at density 3 gives 1080−60=1020, so a 2000×3000
                // source gets height 3000×1020/2000=1530.
                int width = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 20f);
                int height = backgroud.getHeight() * width / backgroud.getWidth();
                // RGB_565 drops alpha and uses two bytes per pixel.
                Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(target);
                WaterMarkView.WatermarkDrawable drawable = new WaterMarkView.WatermarkDrawable(getContext(), backgroud, watermarkBitmap);
                drawable.markText = watermarkText;
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
                // If no file comes back from the save, the previous path is kept.
                File file = BitmapHelper.savePng(uploadFilePath, target, true);
                // A file that cannot be decoded gives a null bitmap, so the getHeight call above
                // throws and compressImage catches it.
                backgroud.recycle();
                target.recycle();
                if (file != null) {
                    uploadFilePath = file.getAbsolutePath();
                }
            }
            return uploadFilePath;
        }

        /**
         * 压缩完成后，执行上传操作
         */
        protected void onCompressed(String result) {
            // After cancel the result is dropped and the flag cleared so a later uploadNext can
            // start again; the image stays pending.
            if (canceled) {
                uploading = false;
            } else if (needsUpload(currentImage)) {
                upload(currentImage, result);
            } else {
                onUploadFailed();
            }
        }

        /**
         * 这张图片是否需要上传
         */
        private boolean needsUpload(Image image) {
            // Images with no path are never uploaded.
            if (image == null || TextUtils.isEmpty(image.path)) {
                return false;
            }
            Image original = uploadedImages.get(image.path);
            // True when no upload is recorded for the path, or when this Image is not yet flagged;
            // only a recorded path whose Image is already flagged is skipped.
            return original == null || !image.isuploaded;
        }

        /**
         * 准备需要上传的文件
         *
         * @param sourceImage image
         * @return 准备待上传的文件
         */
        private String resolveUploadFile(Image sourceImage){
            // The one-element array lets the anonymous callback store the compressed file; the
            // return reads whatever it holds at that moment.
            final File[] uploadFile = new File[1];
            if (sourceImage.isVideo) {
                sourceImage.checkVideoWidth();
                VideoCompressor.getInstance().compressVideo(sourceImage.path, getContext(), new VideoCompressor.CompressCallback() {
                    @Override
                    public void onResult(String path, int sourceLength) {
                        uploadFile[0] = new File(path);
                    }
                });
            } else {
                uploadFile[0] = ImageUtils.compressImage(sourceImage.path);
            }
            // Falls back to the original file when compression yields nothing.
            return uploadFile[0] != null ? uploadFile[0].getAbsolutePath() : sourceImage.path;
        }

        /**
         * 上传文件
         *
         * @param sourceImage image
         * @param sourcePath 需要上传的文件
         */
        private void upload(final Image sourceImage, String sourcePath){
            // A missing openid gives an empty string.
            String openId = PrefsHelper.getString("openid", "");
            long time = DateUtils.getExpireTime();
            // An empty path skips the image without marking it, so it stays at the head of the
            // queue until the next trigger.
            if (TextUtils.isEmpty(sourcePath)) {
                AppLogger.logError("压缩失败，" + sourceImage);
                onUploadFailed();
            } else {
                AppLogger.logWarn("kx start %s", sourceImage);
                if (sourceImage.isVideo) {
                    // Videos go through VideoUploadManager; the thumbnail URL is stored as
                    // returned, without checking.
                    VideoUploadManager.getInstance().upload(sourcePath, time, new VideoUploadManager.VideoUploadCallback() {
                        @Override
                        public void onProgress(float progress) {

                        }

                        @Override
                        public void onResult(UploadVideoParseBean result) {
                            AppLogger.logWarn("kx video result is %s", result);
                            // Without a video URL the image stays pending, and the queue waits
                            // for the next trigger.
                            if (result != null && !TextUtils.isEmpty(result.videoUrl)) {
                                sourceImage.uploadname = result.videoUrl;
                                sourceImage.uploadVideoThumb = result.thumbUrl;
                                markUploaded(sourceImage);
                                onUploadFinished();
                            } else {
                                onUploadFailed();
                            }
                        }
                    });
                } else {
                    // Images go through BaseUploader; onSuccess gets a JSON string parsed with
                    // Gson, and only a non-empty imageurl counts as success.
                    BaseUploader.getInstance().uploadPic(openId, sourcePath, time, new UploadUtils.DelegatingCallback() {
                        @Override
                        public void onProgress(float v) {
                        }

                        @Override
                        public void onSuccess(String result) {
                            UploadImageParseBean parseBean = GsonUtil.fromJson(result, UploadImageParseBean.class);
                            AppLogger.logWarn("kx image result is %s", parseBean);
                            if (parseBean != null && !TextUtils.isEmpty(parseBean.imageurl)) {
                                sourceImage.uploadname = parseBean.imageurl;
                                markUploaded(sourceImage);
                                onUploadFinished();
                            } else {
                                onUploadFailed();
                            }
                        }

                        @Override
                        public void onError(UpyunException e) {
                            // An upload error is handled like any failure: the image stays at the
                            // head of the queue.
                            onUploadFailed();
                        }
                    }, true);
                }
            }
        }


    }
}
