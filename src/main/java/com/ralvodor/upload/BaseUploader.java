/*
 * Holds one shared uploader that turns a local image path into a stored object. Each upload method
 * picks a bucket and a random object key, signs a scoped token with QiniuSigner, and hands the
 * file to a lazily built Qiniu UploadManager. Results come back through UploadUtils.UploadCallback
 * as onStart, onProgress, then onSuccess, onError or onCancel. One volatile cancelled flag is
 * shared by every upload in flight, so cancel stops them all, and it stays set until clearCancel.
 * The static URL tests only read UploadConfig hosts.
 */
package com.ralvodor.upload;

import android.net.Uri;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Uploads images (pictures, avatars, payment certificates) to the image store with Qiniu's form
 * upload, to the upload server of UploadConfig; the callback gets {imageurl, key, hash}. The store
 * type (Qiniu or Aliyun) is set by the server's start-up configuration; the URL tests tell the two
 * stores' image URLs apart.
 */
public class BaseUploader {

    public enum UploadType {
        Qiniu, Aliyun
    }

    static final String IMAGE_BUCKET = "beiliaoimage";
    static final String PRIVATE_BUCKET = "beiliaoprivate";

    private static final BaseUploader INSTANCE = new BaseUploader();

    private UploadType activeType = UploadType.Qiniu;
    /**
     * Set by cancel and never reset by an upload itself. The completion handler and the SDK's
     * cancellation signal both read it, so later uploads also end in onCancel until clearCancel
     * runs.
     */
    private volatile boolean cancelled;
    /**
     * Built on first use by manager() under the instance lock.
     */
    private UploadManager uploadManager;

    static {
        // The SDK would send its upload statistics to Qiniu; nothing leaves this machine.
        com.qiniu.android.collect.Config.isRecord = false;
        com.qiniu.android.collect.Config.isUpload = false;
    }

    public static BaseUploader getInstance() {
        return INSTANCE;
    }

    /**
     * A null type is ignored and the previous type is kept, Qiniu by default.
     */
    public void setUploadType(UploadType type) {
        if (type != null) {
            activeType = type;
        }
    }

    public UploadType getActiveType() {
        return activeType;
    }

    public void cancel() {
        cancelled = true;
    }

    public void clearCancel() {
        cancelled = false;
    }

    public void uploadPic(String openid, String path, long expire, UploadUtils.UploadCallback callback, boolean compress) {
        // Example key: openid u1 gives image/u1/ followed by 32 hex characters and .jpg; the
        // completion handler prefixes the image host to form the returned URL.
        upload(IMAGE_BUCKET, "image/" + openid + "/" + random() + ".jpg", path, expire, callback, false);
    }

    public void uploadAvatar(String openid, String path, long expire, UploadUtils.UploadCallback callback, boolean compress) {
        upload(IMAGE_BUCKET, "avatar/" + openid + "/" + random() + ".jpg", path, expire, callback, false);
    }

    /** A payment certificate goes to the private bucket; its URL comes back signed until expire. */
    public void uploadPayCert(String path, long expire, UploadUtils.UploadCallback callback) {
        // expire serves both as the token deadline and as the e value of the signed URL. It is
        // therefore an absolute Unix time in seconds, as the one-hour token overload computes it.
        upload(PRIVATE_BUCKET, "paycert/" + random() + ".jpg", path, expire, callback, true);
    }

    public static boolean isQiniuUrl(String url) {
        return url != null && (url.startsWith(UploadConfig.imageHost) || url.contains("qiniu") || url.contains("clouddn.com"));
    }

    public static boolean isAliyunUrl(String url) {
        // The Aliyun video host only counts when configured; without the isEmpty test an empty
        // host would make startsWith match every URL.
        return url != null && (url.contains("aliyuncs.com") || (!UploadConfig.aliyunVideoHost.isEmpty()
                && url.startsWith(UploadConfig.aliyunVideoHost)));
    }

    /** Qiniu's settings for the upload server of UploadConfig (host[:port]; https unless it names http). */
    public static Configuration.Builder configuration() {
        Uri host = Uri.parse(UploadConfig.uploadHost);
        // A host with no explicit port has getPort() of -1, so only the bare host name is used; a
        // host with port 8443 becomes host:8443.
        String authority = host.getPort() > 0 ? host.getHost() + ":" + host.getPort() : host.getHost();
        // Any scheme other than http, including none, keeps HTTPS on.
        return new Configuration.Builder().zone(new FixedZone(new String[]{authority}))
                .useHttps(!"http".equalsIgnoreCase(host.getScheme()));
    }

    /**
     * Synchronized so that concurrent first uploads build only one UploadManager.
     */
    private synchronized UploadManager manager() {
        if (uploadManager == null) {
            uploadManager = new UploadManager(configuration().build());
        }
        return uploadManager;
    }

    private void upload(String bucket, final String key, String path, final long expire,
                        final UploadUtils.UploadCallback callback, final boolean signed) {
        String token;
        try {
            // An offset of 0 leaves out the persistent frame operation.
            token = QiniuSigner.createScopedUploadToken(key, bucket, 0, expire);
        } catch (Exception e) {
            // A token failure reports code 0 and returns before onStart, so a caller can get
            // onError without onStart.
            callback.onError(new UpyunException(0, e));
            return;
        }
        callback.onStart();
        manager().put(path, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String storedKey, ResponseInfo info, JSONObject response) {
                // Cancellation is tested first, so an upload that finished still reports onCancel
                // if cancel was called in the meantime.
                if (cancelled || info.isCancelled()) {
                    callback.onCancel();
                } else if (info.isOK() && response != null) {
                    try {
                        // Uses the key from the store's reply and falls back to the SDK's key. The
                        // result is plain concatenation, so imageHost must end with a slash to
                        // give a well-formed URL.
                        String url = UploadConfig.imageHost + response.optString("key", storedKey);
                        response.put("imageurl", signed ? QiniuSigner.createSignedUrl(url, expire) : url);
                        callback.onSuccess(response.toString());
                    } catch (Exception e) {
                        callback.onError(new UpyunException(0, e));
                    }
                } else {
                    // Keeps the HTTP status and SDK error text; url holds the object key, not a
                    // URL.
                    UpyunException error = new UpyunException(info.statusCode, info.error);
                    error.url = key;
                    callback.onError(error);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String k, double percent) {
                // The SDK's value is passed on unchanged, narrowed to float.
                callback.onProgress((float) percent);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Lets the SDK abort a running upload as soon as cancel is called.
                return cancelled;
            }
        }));
    }

    private static String random() {
        // 32 hex characters, fresh on each call, so keys from different uploads don't collide.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
