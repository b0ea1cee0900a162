package com.ralvodor.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvodor.http.HttpClient;
import com.ralvodor.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * What the image and video uploaders share: the callback, the main-thread hand-off, the object
 * keys of videos and the folder for resumable-upload records.
 */
public class UploadUtils {

    public static Context appContext = HttpClient.getInstance().getContext();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UploadUtils() {
    }

    /** The events of one upload; onSuccess gets the store's reply as JSON. */
    public interface UploadCallback {
        void onStart();

        void onProgress(float percent);

        void onSuccess(String result);

        void onError(UpyunException error);

        void onCancel();
    }

    /** Passes every event on to another callback (if any); subclasses override what they handle. */
    public static class DelegatingCallback implements UploadCallback {
        private final UploadCallback delegate;

        public DelegatingCallback() {
            this(null);
        }

        public DelegatingCallback(UploadCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onStart() {
            if (delegate != null) {
                delegate.onStart();
            }
        }

        @Override
        public void onProgress(float percent) {
            if (delegate != null) {
                delegate.onProgress(percent);
            }
        }

        @Override
        public void onSuccess(String result) {
            if (delegate != null) {
                delegate.onSuccess(result);
            }
        }

        @Override
        public void onError(UpyunException error) {
            if (delegate != null) {
                delegate.onError(error);
            }
        }

        @Override
        public void onCancel() {
            if (delegate != null) {
                delegate.onCancel();
            }
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /** The object key of a video: video/<owner>/<yyyyMMdd>/<random>.mp4. */
    public static String buildVideoPath(String owner, String filePath) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return "video/" + owner + "/" + day + "/" + UUID.randomUUID().toString().replace("-", "") + ".mp4";
    }

    /** The folder for upload records (created when missing). */
    public static String getCommonFileDir() {
        File dir = new File(FileUtils.getCommonFileDir(), "upload");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
