package com.ralvodor.upload;

import android.util.Base64;

import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Qiniu's signatures, made with the access and secret key of UploadConfig: an upload token for one
 * key of a bucket (with the video's cover frame as persistent operation when an offset is given),
 * and the download URL of a private object.
 */
public class QiniuSigner {

    private QiniuSigner() {
    }

    /** An upload token valid for an hour. */
    public static String createScopedUploadToken(String key, String bucket, long thumbOffset) throws Exception {
        return createScopedUploadToken(key, bucket, thumbOffset, System.currentTimeMillis() / 1000 + 3600);
    }

    static String createScopedUploadToken(String key, String bucket, long thumbOffset, long deadline) throws Exception {
        JSONObject policy = new JSONObject().put("scope", bucket + ":" + key).put("deadline", deadline);
        if (thumbOffset > 0) {
            policy.put("persistentOps", "vframe/jpg/offset/" + thumbOffset);
        }
        String encodedPolicy = base64(policy.toString().getBytes("UTF-8"));
        return UploadConfig.qiniuAccessKey + ":" + base64(hmac(encodedPolicy)) + ":" + encodedPolicy;
    }

    /** The URL with its deadline (e, seconds) and download token appended. */
    public static String createSignedUrl(String url, long expire) {
        String withExpire = url + (url.contains("?") ? "&" : "?") + "e=" + expire;
        try {
            return withExpire + "&token=" + UploadConfig.qiniuAccessKey + ":" + base64(hmac(withExpire));
        } catch (Exception e) {
            return url;
        }
    }

    private static byte[] hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(UploadConfig.qiniuSecretKey.getBytes("UTF-8"), "HmacSHA1"));
        return mac.doFinal(data.getBytes("UTF-8"));
    }

    private static String base64(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
