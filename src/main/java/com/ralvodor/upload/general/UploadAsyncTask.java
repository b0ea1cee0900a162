/*
 * Prepares one media file on a background thread, then uploads it from the main thread and reports
 * the outcome to a RequestCallback. doInBackground hands the bean to the Preprocessor, and the
 * path it returns goes through onPostExecute to onPreprocessed. There an empty path fails at once;
 * otherwise uploadMedia sends the file to the image or video uploader, chosen by the bean's type.
 * The uploader's JSON reply is parsed into URL fields on the shared bean. Success is then decided
 * by the bean's own URL checks, not by the upload callback alone.
 */
package com.ralvodor.upload.general;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.upload.UpyunException;
import com.ralvodor.upload.UploadUtils;
import com.ralvodor.uploadvideo.UploadVideoParseBean;
import com.ralvodor.uploadvideo.VideoUploader;
import com.ralvodor.util.DateUtils;
import com.ralvodor.util.GsonUtil;

public class UploadAsyncTask extends AsyncTask<Void, Void, String> {

    private final UploadBean bean;
    private final RequestCallback<UploadBean> callback;
    private final Preprocessor preprocessor;
    /**
     * Scales the uploader's progress value before it is passed on, so a percent of 0.42 is
     * reported as 42.0.
     */
    static final int PROGRESS_MAX = 100;

    /**
     * Each failure stage has its own error code: empty preprocessed path, image upload, video
     * upload, unknown media type.
     */
    private static final int ERROR_COMPRESS = 101;
    private static final int ERROR_IMAGE_UPLOAD = 102;
    private static final int ERROR_VIDEO_UPLOAD = 103;
    private static final int ERROR_MEDIA_TYPE = 104;

    public UploadAsyncTask(UploadBean bean, RequestCallback<UploadBean> callback, Preprocessor preprocessor) {
        this.bean = bean;
        this.callback = callback;
        this.preprocessor = preprocessor;
    }

    @Override
    protected String doInBackground(Void... params) {
        return preprocessMedia(params);
    }

    @Override
    protected void onPostExecute(String path) {
        onPreprocessed(path);
    }

    /**
     * 可以做压缩，生成缩略图等操作
     * @return 返回要上传的本地文件
     */
    protected String preprocessMedia(Void... params) {
        // With no preprocessor, or if the task was cancelled before this ran, the result is null,
        // which onPreprocessed turns into ERROR_COMPRESS.
        return null != preprocessor && !isCancelled() ? preprocessor.preprocess(bean) : null;
    }

    /**
     * 开始上传
     * @param path 可能是原始地址，可能通过预处理器时修改后的地址
     */
    protected void onPreprocessed(String path) {
        // A null or empty path means preprocessing gave nothing to upload; unlike the upload
        // branches, this error call does not check callback for null.
        if (!TextUtils.isEmpty(path)) {
            uploadMedia(path);
        } else {
            callback.onError(ERROR_COMPRESS, "compressPath is" + path);
        }
    }

    private void uploadMedia(String compressPath) {
        // isImage and isVideo also require a non-empty originalPath, so a bean without one ends in
        // ERROR_MEDIA_TYPE even when compressPath is set.
        if (bean.isImage()) {
            BaseUploader.getInstance().uploadPic("gen", compressPath, DateUtils.getExpireTime(), new UploadUtils.DelegatingCallback() {
                @Override
                public void onSuccess(String result) {
                    // If the reply does not parse, mediaUploadedUrl keeps whatever it held before,
                    // and the URL check below decides success from that.
                    UploadImageParseBean fromJson = GsonUtil.fromJson(result, UploadImageParseBean.class);
                    if (fromJson != null) {
                        bean.mediaUploadedUrl = fromJson.imageurl;
                    }

                    if (null != callback) {
                        if (bean.isImageUploadSuccess()) {
                            callback.onSuccess(bean);
                        } else {
                            callback.onError(ERROR_IMAGE_UPLOAD, "image uploadedUrl fail: " + result);
                        }
                    }
                }

                @Override
                public void onError(UpyunException e) {
                    if (null != callback) callback.onError(ERROR_IMAGE_UPLOAD, "image upload error. " + e);
                }

                @Override
                public void onProgress(float percent) {
                    if (null != callback) {
                        callback.onProgress(PROGRESS_MAX * percent);
                    }
                }
            }, true);
        } else if (bean.isVideo()) {
            VideoUploader.getInstance().upload("gen", compressPath, DateUtils.getExpireTime(), new UploadUtils.DelegatingCallback() {
                @Override
                public void onSuccess(String result) {
                    // Both the video URL and the thumbnail URL must look like URLs for
                    // isVideoUploadSuccess to pass.
                    UploadVideoParseBean fromJson = GsonUtil.fromJson(result, UploadVideoParseBean.class);
                    if (fromJson != null) {
                        bean.mediaUploadedUrl = fromJson.videoUrl;
                        bean.videoThumbUrl = fromJson.thumbUrl;
                    }

                    if (null != callback) {
                        if (bean.isVideoUploadSuccess()) {
                            callback.onSuccess(bean);
                        } else {
                            callback.onError(ERROR_VIDEO_UPLOAD, "video uploadedUrl fail: " + result);
                        }
                    }
                }

                @Override
                public void onError(UpyunException e) {
                    if (null != callback) callback.onError(ERROR_VIDEO_UPLOAD, "video upload error. " + e);
                }

                @Override
                public void onProgress(float percent) {
                    if (null != callback) {
                        callback.onProgress(PROGRESS_MAX * percent);
                    }
                }
            }, true);
        } else {
            if (null != callback) callback.onError(ERROR_MEDIA_TYPE, "media type error. " + bean);
        }
    }

    /**
     * Called on the background thread; the returned local path is what gets uploaded, and it may
     * also fill in fields of the bean.
     */
    public interface Preprocessor {
        String preprocess(UploadBean bean);
    }
}
