/*
 * Picks which storage engine handles a video upload and retries once on the other engine when
 * allowed. upload sets currentType from overrideType if present, else from defaultType, and builds
 * the object key with UploadUtils.buildVideoPath. It then starts that engine with a
 * DelegatingCallback that intercepts onError. The retry gets the caller's own callback, so a
 * second failure reaches the caller and no further switch happens. currentType records the engine
 * in use so cancel reaches the right one.
 */
package com.ralvodor.uploadvideo;

import com.ralvodor.upload.UpyunException;
import com.ralvodor.upload.UploadUtils;

import org.json.JSONObject;

/**
 * 视频上传
 * 上传分为阿里云上传和七牛上传两种，可以通过参数来设置优先使用那种方式，次优先那种方式
 * 默认的优先使用方式为七牛上传
 */
public class VideoUploader {

    /**
     * Keys the engines write into result JSON; they match the serialized names in
     * UploadVideoParseBean.
     */
    public static String videoUrlKey = "videourl";
    public static String thumbUrlKey = "first_image";
    public static String uploadTypeKey = "uploadType";
    private static VideoUploader instance = null;

    public static enum UploadType {
        Qiniu, Aliyun
    }

    private UploadType defaultType = UploadType.Qiniu;//默认为七牛上传
    private UploadType currentType = UploadType.Qiniu;
    /**
     * When set, it wins over defaultType on every upload until it is set back to null.
     */
    private UploadType overrideType = null;
    /**
     * Global switch; both it and the per-call fallback argument must be true for a retry.
     */
    private boolean fallbackEnabled = true;

    /**
     * One engine of each kind is shared by every upload made through this singleton.
     */
    private QiniuUploader qiniuUploader = new QiniuUploader();
    private AliyunUploader aliyunUploader = new AliyunUploader();

    private VideoUploader() {
    }

    public interface UploaderEngine {
        void startUpload(String filePath, String videoKey, long thumbOffset, UploadUtils.UploadCallback callback);

        void cancel();

        String buildResult(JSONObject jsonObject, String objectKey);
    }

    public static VideoUploader getInstance() {
        if (instance == null) {
            synchronized (VideoUploader.class) {
                if (instance == null) {
                    instance = new VideoUploader();
                }
            }
        }
        return instance;
    }

    /**
     * 设置默认视频上传类型
     */
    public void setDefaultType(UploadType type) {
        defaultType = type;
    }

    public void setOverrideType(UploadType type) {
        overrideType = type;
    }

    public UploadType getDefaultType() {
        return defaultType;
    }

    public UploadType getOverrideType() {
        return overrideType;
    }

    public UploadType getCurrentType() {
        return currentType;
    }

    public void setFallbackEnabled(boolean enabled) {
        fallbackEnabled = enabled;
    }

    public boolean isFallbackEnabled() {
        return fallbackEnabled;
    }

    /**
     * 上传开始
     */
    public void upload(final String compress, final String filePath, final long thumbOffset, final UploadUtils.UploadCallback callback, final boolean fallback) {
        if (overrideType == null) {
            currentType = defaultType;
        } else {
            currentType = overrideType;
        }
        final String videoKey = UploadUtils.buildVideoPath(compress, filePath);
        if (currentType == UploadType.Qiniu) {
            qiniuUploader.startUpload(filePath, videoKey, thumbOffset, new UploadUtils.DelegatingCallback(callback) {
                @Override
                public void onError(UpyunException e) {
                    // Example: a Qiniu error with code 503 and both fallback flags true switches
                    // to Aliyun, while code 400 goes straight to the caller; a null exception
                    // never triggers a retry.
                    if (fallback && fallbackEnabled && e != null && isFallbackCode(e.code)) {
                        currentType = UploadType.Aliyun;
                        aliyunUploader.startUpload(filePath, videoKey, thumbOffset, callback);
                    } else {
                        super.onError(e);
                    }
                }
            });
        } else if (currentType == UploadType.Aliyun) {
            aliyunUploader.startUpload(filePath, videoKey, thumbOffset, new UploadUtils.DelegatingCallback(callback) {
                @Override
                public void onError(UpyunException e) {
                    // Unlike the Qiniu branch, any non-null error triggers the switch, whatever
                    // its code.
                    if (fallback && fallbackEnabled && e != null) {
                        currentType = UploadType.Qiniu;
                        qiniuUploader.startUpload(filePath, videoKey, thumbOffset, callback);
                    } else {
                        super.onError(e);
                    }
                }
            });
        }
    }

    private boolean isRetryableCode(int code) {
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
                return true;
        }
        return false;
    }

    /**
     * Qiniu error codes that lead to a switch to Aliyun; code 0 is what QiniuUploader uses for
     * token and handler exceptions.
     */
    private boolean isFallbackCode(int code) {
        switch (code) {
            case 0:
            case 405:
            case 419:
            case 503:
            case 504:
            case 579:
            case 599:
            case 614:
            case 630:
            case 631:
            case 701:
                return true;
        }
        return false;
    }

    public void cancel() {
        // Only the engine named by currentType is cancelled; after a fallback that is the second
        // engine.
        if (currentType == UploadType.Qiniu) {
            qiniuUploader.cancel();
        } else if (currentType == UploadType.Aliyun) {
            aliyunUploader.cancel();
        }
    }

    /**
     * Only Qiniu keeps a cancel flag to reset; Aliyun cancels its task directly.
     */
    public void clearCancel() {
        qiniuUploader.clearCancel();
    }
}
