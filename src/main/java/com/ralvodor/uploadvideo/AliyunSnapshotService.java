/*
 * Requests a video snapshot from the Aliyun media transcoding API after an upload, then reports
 * the upload's result URL to the caller. submitSnapshotJob gathers the request parameters and has
 * buildSignature sort, percent-encode and HMAC-SHA1 sign them. It then appends them to the query
 * string and sends a GET through OkHttpUtils. Every outcome ends in notifyFailure, which hands
 * resultUrl to callback.onSuccess: a signing exception, an HTTP error or any response. The single
 * shared instance also shares one date formatter across calls.
 */
package com.ralvodor.uploadvideo;

import com.ralvodor.upload.UploadConfig;
import com.ralvodor.upload.UploadUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AliyunSnapshotService {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AliyunSnapshotService instance;
    private final String charset = "UTF-8";
    private final String signAlgorithm = "HmacSHA1";
    /**
     * Reused for every timestamp; currentTimestamp sets its zone to GMT before each format, so the
     * trailing 'Z' matches UTC output.
     */
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    private AliyunSnapshotService() {
    }

    public static AliyunSnapshotService getInstance() {
        if (instance == null) {
            synchronized (AliyunSnapshotService.class) {
                if (instance == null) {
                    instance = new AliyunSnapshotService();
                }
            }
        }
        return instance;
    }

    public void submitSnapshotJob(String bucket, String videoKey, final String resultUrl, final UploadUtils.UploadCallback callback) {
        // The snapshot is written next to the video with the extension swapped, e.g. "v/a.mp4"
        // becomes "v/a.jpg"; a key without ".mp4" is left as is.
        String thumbKey = videoKey.replace(".mp4", ".jpg");
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("Format", "JSON");
        parameters.put("Version", "2014-06-18");
        parameters.put("AccessKeyId", UploadConfig.aliyunAccessKeyId);
        parameters.put("SignatureMethod", "HMAC-SHA1");
        parameters.put("Timestamp", currentTimestamp());
        parameters.put("SignatureVersion", "1.0");
        parameters.put("SignatureNonce", generateNonce(videoKey));
        parameters.put("Action", "SubmitSnapshotJob");
        parameters.put("Input", buildInput(bucket, videoKey));
        parameters.put("SnapshotConfig", buildSnapshotConfig(bucket, thumbKey));
        StringBuilder url = new StringBuilder();
        url.append("https://mts.cn-hangzhou.aliyuncs.com").append("?");
        try {
            // The signature covers every parameter already in the map, so none may be added after
            // this line; its value comes back URL-encoded from buildSignature and is appended
            // without percentEncode.
            String signature = buildSignature("GET", parameters);
            url.append(URLEncoder.encode("Signature", charset)).append("=").append(signature);
            // HashMap iteration order is arbitrary here, while buildSignature sorts the names
            // itself before signing.
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                url.append("&")
                        .append(percentEncode(entry.getKey())).append("=")
                        .append(percentEncode(entry.getValue()));
            }
        } catch (Exception e) {
            notifyFailure(resultUrl, callback);
            return;
        }
        OkHttpUtils.get()
                .url(url.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        notifyFailure(resultUrl, callback);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        notifyFailure(resultUrl, callback);
                    }
                });
    }

    /**
     * Turns URLEncoder's form encoding into RFC 3986 style: "a b*~" first encodes to "a+b*%7E" and
     * ends as "a%20b%2A~". A null value stays null.
     */
    private String percentEncode(String value) throws UnsupportedEncodingException {
        return value != null ? URLEncoder.encode(value, "UTF-8")
                .replace("+", "%20").replace("*", "%2A")
                .replace("%7E", "~") : null;
    }

    /**
     * The string to sign is method, "&", encoded "/", "&", then the canonical query with names in
     * String order. For {B=2, A=1} the canonical query is "A=1&B=2", and it is percent-encoded
     * again as a whole, so "=" becomes "%3D" and "&" becomes "%26". The key is the secret plus
     * "&", and the Base64 digest is URL-encoded so it can go straight into the query string.
     */
    private String buildSignature(String method, Map<String, String> parameters) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        List<String> sortedParamNames = new ArrayList<String>(parameters.keySet());
        Collections.sort(sortedParamNames);
        StringBuilder stringToSign = new StringBuilder();
        stringToSign.append(method).append("&");
        stringToSign.append(percentEncode("/")).append("&");
        StringBuilder canonicalizedQueryString = new StringBuilder();
        for (String name : sortedParamNames) {
            String value = parameters.get(name);
            canonicalizedQueryString.append("&")
                    .append(percentEncode(name)).append("=")
                    .append(percentEncode(value));
        }
        // substring(1) drops the "&" the loop put before the first pair.
        stringToSign.append(percentEncode(
                canonicalizedQueryString.toString().substring(1)));

        String key = UploadConfig.aliyunAccessKeySecret + "&";
        byte[] signData = hmacSha1(stringToSign.toString(), key.getBytes("UTF-8"));
        return URLEncoder.encode(new String(new Base64().encode(signData), charset), charset);
    }

    /**
     * Signs the UTF-8 bytes of stringToSign with HMAC-SHA1 keyed by the given bytes, producing a
     * 20-byte digest.
     */
    private byte[] hmacSha1(String stringToSign, byte[] signatureMethod) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        SecretKeySpec signingKey = new SecretKeySpec(signatureMethod, signAlgorithm);
        Mac mac = Mac.getInstance(signAlgorithm);
        mac.init(signingKey);
        return mac.doFinal(stringToSign.getBytes(charset));
    }

    // 截图任务的结果不影响上传结果，始终以上传结果回调成功
    private void notifyFailure(final String resultUrl, final UploadUtils.UploadCallback callback) {
        // With a null callback nothing is reported at all.
        if (callback != null) {
            callback.onSuccess(resultUrl);
        }
    }

    /**
     * Produces a 32-character lowercase hex MD5 of the video key plus a random double, so repeated
     * jobs for one key get different nonces; if MD5 or UTF-8 is unavailable it falls back to at
     * most the first 20 characters of that raw string.
     */
    private String generateNonce(String videoKey) {
        MessageDigest md = null;
        String origin = videoKey + Math.random();
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(origin.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            origin = "" + origin;
            return origin.substring(0, Math.min(origin.length(), 20));
        }
        byte[] bytes = md.digest();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Pads single-digit bytes: 0x0A gives "a", emitted as "0a", keeping two characters per
            // byte.
            int len = Integer.toHexString(bytes[i] & 0xFF).length();
            if (len == 1) {
                sb.append("0").append(Integer.toHexString(bytes[i] & 0xFF));
            } else {
                sb.append(Integer.toHexString(bytes[i] & 0xFF));
            }
        }
        String nonce = sb.toString();
        return nonce;
    }

    private String currentTimestamp() {
        isoDateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return isoDateFormat.format(new Date());
    }

    /**
     * Builds the SnapshotConfig JSON naming the OSS output object; bucket and thumbKey are
     * inserted as given.
     */
    private String buildSnapshotConfig(String bucket, String thumbKey) {
        return "{" +
                "\"OutputFile\": {" +
                "\"Bucket\": \"" + bucket + "\"," +
                "\"Location\": \"oss-cn-hangzhou\"," +
                "\"Object\": \"" + thumbKey + "\"" +
                "}," +
                "\"Time\": \"5\"" +
                "}";
    }

    /**
     * Input JSON pointing at the uploaded video, in the same bucket and region as the snapshot
     * output.
     */
    private String buildInput(String bucket, String videoKey) {
        return "{" +
                "\"Bucket\":\"" + bucket + "\"," +
                "\"Location\":\"oss-cn-hangzhou\"," +
                "\"Object\":\"" + videoKey + "\"" +
                "}";
    }
}
