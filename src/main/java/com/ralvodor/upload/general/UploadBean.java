/*
 * Describes one media item: its local path and type, metadata filled in before upload, and the
 * URLs filled in from the server reply. A package-private upload state and callback are held here
 * for other code in this package. build records the file size from disk. The success checks decide
 * success from whether the stored URLs pass StringUtils.isUrl.
 */
package com.ralvodor.upload.general;

import android.text.TextUtils;

import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.util.StringUtils;

import java.io.File;
import java.io.Serializable;

public class UploadBean implements Serializable {

    public static final int MEDIA_TYPE_PIC = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;

    public String originalPath;// 原始本地图片/视频文件路径//预处理可能会修改此文件压缩后
    public int mediaType = MEDIA_TYPE_PIC;// 媒体类型：0，图片。1，视频
    public String mediaUploadedUrl;// 媒体上传成功后的url
    public String videoThumbUrl;// 视频缩略图上传成功后的url
    public int width;
    public int height;
    public long mediaFileSize;//文件大小
    public long videoDuration;//视频时长

    /**
     * File size is read only when a path is given; File.length gives 0 for a file that does not
     * exist.
     */
    public static UploadBean build(String originalPath, int mediaType) {
        UploadBean bean = new UploadBean();
        bean.originalPath = originalPath;
        bean.mediaType = mediaType;
        if (!TextUtils.isEmpty(originalPath)) {
            bean.mediaFileSize = new File(originalPath).length();
        }
        return bean;
    }

    /**
     * Both type checks need a non-empty path, so a bean without a path is neither image nor video.
     */
    public boolean isImage() {
        return !TextUtils.isEmpty(originalPath) && mediaType == MEDIA_TYPE_PIC;
    }

    public boolean isVideo() {
        return !TextUtils.isEmpty(originalPath) && mediaType == MEDIA_TYPE_VIDEO;
    }

    /**
     * Upload lifecycle values for uploadState; setUploadState stores any int without checking it
     * against these.
     */
    public static final int UPLOAD_INIT = 0;
    public static final int UPLOAD_UPLOADING = 1;
    public static final int UPLOAD_UPLOADED = 2;
    public static final int UPLOAD_UPLOAD_FAIL = 3;
    public static final int UPLOAD_UPLOAD_CANCEL = 4;

    RequestCallback<UploadBean> uploadCallback = null;
    int uploadState = UPLOAD_INIT;

    boolean isUploading() {
        return UPLOAD_UPLOADING == uploadState;
    }

    boolean isUploaded() {
        return UPLOAD_UPLOADED == uploadState;
    }

    void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    /**
     * For width 1920 and height 1080 this gives "1920x1080"; it gives "0x0" before preprocessing
     * sets the fields.
     */
    public String getSize() {
        return String.format("%sx%s", width, height);
    }

    @Override
    public String toString() {
        return "UploadBean{" +
                "originalPath='" + originalPath + '\'' +
                ", mediaType=" + mediaType +
                ", mediaUploadedUrl='" + mediaUploadedUrl + '\'' +
                ", videoThumbUrl='" + videoThumbUrl + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", uploadState=" + uploadState +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public boolean isImageUploadSuccess() {
        return StringUtils.isUrl(mediaUploadedUrl);
    }

    public boolean isVideoUploadSuccess() {
        return StringUtils.isUrl(mediaUploadedUrl) && StringUtils.isUrl(videoThumbUrl);
    }

    /**
     * Any bean that is not a video, including one with an empty path, is judged by the image rule,
     * which needs only mediaUploadedUrl.
     */
    public boolean isUploadedSuccess() {
        return isVideo() ? isVideoUploadSuccess() : isImageUploadSuccess();
    }

}
