package com.ralvodor.upload;

import android.content.Context;

import com.ralvodor.http.HttpClient;
import com.ralvodor.util.ConfigUtil;

/**
 * The upload stores' settings, read from the manifest meta-data: Qiniu's and Aliyun's access keys,
 * the upload server and the hosts the stored images and videos are served from.
 */
public class UploadConfig {

    private static final Context CONTEXT = HttpClient.getInstance().getContext();

    public static String qiniuAccessKey = meta("QINIU_ACCESS_KEY");
    public static String qiniuSecretKey = meta("QINIU_SECRET_KEY");
    public static String uploadHost = meta("UPLOAD_HOST");
    public static String imageHost = meta("IMAGE_HOST");
    public static String aliyunAccessKeyId = meta("ALIYUN_ACCESS_KEY_ID");
    public static String aliyunAccessKeySecret = meta("ALIYUN_ACCESS_KEY_SECRET");
    public static String aliyunVideoHost = meta("ALIYUN_VIDEO_HOST");

    private UploadConfig() {
    }

    private static String meta(String key) {
        return CONTEXT == null ? "" : ConfigUtil.getMetaString(CONTEXT, key);
    }
}
