/*
 * Describes a local image or video picked for upload, with Gson-exposed fields for paths, upload
 * state, size and dimensions. Both constructors record the file length into totalSize when the
 * file exists, and exists() judges presence from that value alone. Equality and hashing use only
 * path, so two instances with the same path match in sets and lists whatever their other fields
 * hold. checkImageOrVideoWidth fills in missing width and height, reading bounds for pictures and
 * decoding a frame for videos.
 */
package com.ralvodor.bean;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ImageUtils;
import com.ralvodor.util.StringUtils;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.Serializable;

public class Image implements Serializable {

    private static final long serialVersionUID = 3104439723308344066L;

    @Expose
    public String imageId;
    /**
     * 缩略图地址
     */
    @Expose
    public String thumbnailPath;
    @Expose
    public boolean isSelected;
    @Expose
    public String uri;
    /**
     * 真实文件路径,可以判断文件是否存在
     */
    @Expose
    public String path;
    @Expose
    public String name;

    @Expose
    public boolean isVideo;

    @Expose
    public String uploadname;
    @Expose
    public String timelineid;
    @Expose
    public String checkinid;
    @Expose
    public boolean isuploaded;
    @Expose
    public int width;
    @Expose
    public int height;
    @Expose
    public long videoDuration;
    @Expose
    public long totalSize = 0;
    @Expose
    public long uploadSize = 0;
    @Expose
    public long dateAdded;

    /**
     * 是否压缩，默认压缩
     */
    @Expose
    public boolean isCompress = true;

    /**
     * 视频封面文件地址
     */
    @Expose
    public String uploadVideoThumb;

    public String size;

    /**
     * A null or empty path is stored as an empty string, so path is never null after this
     * constructor; totalSize stays 0 when the file is missing.
     */
    public Image(String path) {
        if (!TextUtils.isEmpty(path)) {
            this.path = path;
            File file = new File(path);
            if (file != null && file.exists()) {
                this.totalSize = file.length();
            }
        }else{
            this.path = "";
        }
    }

    /**
     * @param path       原图或视频路径
     * @param isVideo    是否视频
     */
    public Image(String uri, boolean isSelected, String path, String name, boolean isVideo) {
        this.uri = uri;
        this.isSelected = isSelected;
        this.path = path;
        this.name = name;
        this.isVideo = isVideo;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists()) {
                this.totalSize = file.length();
            }
        }
    }



    @Override
    public String toString() {
        return "Image [imageId=" + imageId + ", thumbnailPath=" + thumbnailPath + ", isSelected=" + isSelected + ", uri=" + uri + ", path=" + path + ", name="
            + name + ", isVideo=" + isVideo + ", uploadname=" + uploadname + ", timelineid=" + timelineid + ", checkinid=" + checkinid + ", isuploaded="
            + isuploaded + ", width=" + width + ", height=" + height + ", videoDuration=" + videoDuration + ", totalSize=" + totalSize + ", uploadSize="
            + uploadSize + ", dateAdded=" + dateAdded + "]";
    }

    /**
     * Kept in step with equals: only path contributes, and a null path gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Image other = (Image) obj;
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        return true;
    }

    /**
     * 视频进行截屏以获取宽度和高度
     */
    public void checkVideoWidth() {
        if (isVideo && !TextUtils.isEmpty(path)) {
            if (width <= 0 || height <= 0) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(path);
                    Bitmap bitmap = mmr.getFrameAtTime();
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    videoDuration = StringUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0l);
                    bitmap.recycle();
                } catch (Exception e) {
                    AppLogger.logInfo("获取视频信息失败", e, new Object[]{});
                } finally {
                    // Released in finally so the native retriever is freed even when decoding
                    // fails. (On API 29+ release() declares IOException.)
                    try {
                        mmr.release();
                    } catch (Exception e) {
                        AppLogger.logInfo("释放视频信息失败", e, new Object[]{});
                    }
                }
            }
        }
    }

    /**
     * 从图片文件中获取宽高信息
     */
    public void checkImageWidth() {
        // Skips videos and pictures that already have both dimensions; getImageSize must return
        // width then height in its first two slots.
        if (!isVideo && !TextUtils.isEmpty(path) && (width <= 0 || height <= 0)) {
            int[] size = ImageUtils.getImageSize(path);
            width = size[0];
            height = size[1];
            path = path == null ? "" : path;
            // name becomes the last path segment, so /sdcard/DCIM/a.jpg gives a.jpg.
            name = new File(path).getName();
        }
    }

    /**
     * 确保图片和视频有宽高信息
     */
    public void checkImageOrVideoWidth() {
        // Each check returns early for the other media type, so isVideo decides which of the two
        // does any work.
        checkImageWidth();
        checkVideoWidth();
    }

    /**
     * Decided from totalSize rather than the file system: a file of 0 or 1 byte, or one that was
     * missing at construction, counts as absent.
     */
    public boolean exists() {
        if (totalSize > 1) {
            return true;
        }
        return false;
    }
}
