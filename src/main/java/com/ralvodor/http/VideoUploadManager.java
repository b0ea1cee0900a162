/*
 * Starts a video upload through VideoUploader and turns its events into VideoUploadCallback calls:
 * filtered progress values and a result carried by an UploadVideoParseBean. Success and failure
 * both arrive through onResult; a bean with its exception field set marks a failure, whether from
 * the uploader or from an unusable reply. upload() is synchronized on the shared instance, so two
 * calls do not set up their listeners at the same time.
 */
package com.ralvodor.http;

import android.text.TextUtils;

import com.ralvodor.upload.UploadUtils;
import com.ralvodor.upload.UpyunException;
import com.ralvodor.uploadvideo.UploadVideoParseBean;
import com.ralvodor.uploadvideo.VideoException;
import com.ralvodor.uploadvideo.VideoUploader;
import com.ralvodor.util.AppLogger;

import app.prefs.PrefsHelper;

import org.json.JSONObject;

public class VideoUploadManager {

    public interface VideoUploadCallback {
        void onResult(UploadVideoParseBean bean);

        void onProgress(float percent);
    }


    private static VideoUploadManager instance = null;

    public static VideoUploadManager getInstance() {
        if (instance == null) {
            synchronized (VideoUploadManager.class) {
                if (instance == null) {
                    instance = new VideoUploadManager();
                }
            }
        }
        return instance;
    }

    public synchronized void upload(String path, long uploadTimeMills, VideoUploadCallback callback) {
        uploadInternal(path, uploadTimeMills, callback);

    }

    private synchronized void uploadInternal(String path, long uploadTimeMills, VideoUploadCallback callback) {
        final VideoUploadCallback finalCallback = callback;
        UploadUtils.DelegatingCallback listener = new UploadUtils.DelegatingCallback() {
            // lastProgress is updated for every value, forwarded or not: after 0.4, a stray 1.5 is
            // dropped and then also blocks 0.5, because 0.5 is below 1.5.
            private float lastProgress = 0;

            @Override
            public void onProgress(float percent) {
                super.onProgress(percent);
                // only forward progress within [0, 1] that does not go backwards
                if (finalCallback != null && (0.0f <= percent && percent <= 1.0f) && percent >= lastProgress) {
                    finalCallback.onProgress(percent);
                }
                lastProgress = percent;
            }


            @Override
            public void onError(UpyunException error) {
                super.onError(error);
                if (finalCallback != null) {
                    UploadVideoParseBean bean = new UploadVideoParseBean();
                    // The error is stored in the bean as a VideoException, so callers read
                    // failures from bean.exception.
                    bean.exception = (VideoException) error;
                    finalCallback.onResult(bean);
                }
            }


            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);


                if (finalCallback != null) {
                    // Parse problems are put into the bean rather than thrown, so a non-null
                    // callback gets onResult here for every reply.
                    UploadVideoParseBean bean = parseResponse(response);
                    finalCallback.onResult(bean);
                }
            }


        };

        AppLogger.logError("videoUpload", " VideoUploader.getInstance().upload listener" + path);
        // When no openid is stored, the default is a random integer from 0 to 9999 written as
        // text.
        String openid = PrefsHelper.getString("openid", String.valueOf((int) (Math.random() * 10000)));
        VideoUploader.getInstance().upload(openid, path, uploadTimeMills, listener, true);

    }

    public void cancel() {
        VideoUploader.getInstance().cancel();
    }

    public void pause() {
        VideoUploader.getInstance().clearCancel();
    }

    /**
     * optString yields an empty string for a missing key, so only an empty uploadType marks
     * failure, with the raw response kept in exception.url; missing videoUrl or thumbUrl are left
     * as empty strings. Invalid JSON gives a VideoException wrapping the parse error.
     */
    private UploadVideoParseBean parseResponse(String response) {
        UploadVideoParseBean bean = new UploadVideoParseBean();
        try {
            JSONObject json = new JSONObject(response);

            bean.uploadType = json.optString(VideoUploader.uploadTypeKey);
            bean.videoUrl = json.optString(VideoUploader.videoUrlKey);
            bean.thumbUrl = json.optString(VideoUploader.thumbUrlKey);
            if (TextUtils.isEmpty(bean.uploadType)) {
                bean.exception = new VideoException(0, "uploadType is empty");
                bean.exception.url = response;
            }

        } catch (Exception e) {
            bean.exception = new VideoException(0, e);
        }
        return bean;
    }
}
