/*
 * Holds a parsed upload result; the serialized names "videourl" and "first_image" match the keys
 * the uploaders write into their result JSON.
 */
package com.ralvodor.uploadvideo;

import com.google.gson.annotations.SerializedName;

public class UploadVideoParseBean {
    public String uploadType;
    @SerializedName("videourl")
    public String videoUrl;
    @SerializedName("first_image")
    public String thumbUrl;
    public VideoException exception;

    @Override
    public String toString() {
        return "UploadVideoParseBean{" +
                "uploadType='" + uploadType + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", exception=" + exception +
                '}';
    }
}
