/*
 * Uploads a file to Aliyun OSS with resumable upload, then triggers the snapshot job that produces
 * the thumbnail. startUpload builds a fresh OSSClient from UploadConfig and makes sure the record
 * directory exists. It then starts an asynchronous resumable upload whose progress and completion
 * both go to one OssUploadCallback. That callback throttles progress onto the main thread and
 * reports failures as VideoException code 5. On success it builds the result JSON with buildResult
 * and passes it to AliyunSnapshotService, which delivers it to the caller's onSuccess. The latest
 * task is kept so cancel can stop it.
 */
package com.ralvodor.uploadvideo;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.ralvodor.upload.UploadConfig;
import com.ralvodor.upload.UploadUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunUploader implements VideoUploader.UploaderEngine {

    /**
     * Only the most recent upload is held; a second startUpload replaces it, and cancel then
     * reaches only that one.
     */
    private OSSAsyncTask<ResumableUploadResult> task;

    public OSSClient createClient() {
        String accessKeyId = UploadConfig.aliyunAccessKeyId;
        String accessKeySecret = UploadConfig.aliyunAccessKeySecret;
        String endpoint = UploadConfig.aliyunVideoHost;

        OSSPlainTextAKSKCredentialProvider credetialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        OSSClient oss = new OSSClient(UploadUtils.appContext, endpoint, credetialProvider);
        return oss;
    }

    @Override
    public void startUpload(String filePath, String objectKey, long thumbOffset,
                            UploadUtils.UploadCallback callback) {
        OSSClient oss = createClient();

        String bucketName = "beiliaovideo";

        //传入记录文件目录，供阿里云断点上传存储信息
        String recordDir = UploadUtils.getCommonFileDir();
        //创建目录
        File recordDirFile = new File(recordDir);
        if (!recordDirFile.exists()) {
            recordDirFile.mkdirs();
        }
        ResumableUploadRequest request = new ResumableUploadRequest(bucketName, objectKey, filePath, recordDir);

        OssUploadCallback ossUploadCallback = new OssUploadCallback(callback, objectKey, bucketName);
        // 设置上传过程回调
        request.setProgressCallback(ossUploadCallback);
        // 断点上传
        task = oss.asyncResumableUpload(request, ossUploadCallback);
    }

    @Override
    public void cancel() {
        // If cancel runs before any startUpload, task is null and the exception from task.cancel()
        // is caught and printed instead of propagating.
        try {
            task.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance per upload acts as both completion and progress listener, carrying the caller's
     * listener plus bucket and key for the snapshot step.
     */
    private class OssUploadCallback implements OSSCompletedCallback, OSSProgressCallback {

        private final UploadUtils.UploadCallback listener;
        private final String bucket;
        private final String objectKey;
        /**
         * Time of the last delivered progress report; read and written only inside the main-thread
         * runnables.
         */
        private long lastTime;

        public OssUploadCallback(UploadUtils.UploadCallback listener, String objectKey, String bucket) {
            this.listener = listener;
            this.objectKey = objectKey;
            this.bucket = bucket;
        }

        @Override
        public void onSuccess(OSSRequest args1, OSSResult args2) {
            // The SDK callbacks are untyped, so these casts assume only resumable requests are
            // registered with this adapter.
            handleSuccess((ResumableUploadRequest) args1, (ResumableUploadResult) args2);
        }

        @Override
        public void onFailure(OSSRequest args1, ClientException args2, ServiceException args3) {
            handleFailure((ResumableUploadRequest) args1, args2, args3);
        }

        @Override
        public void onProgress(Object request, long currentSize, long totalSize) {
            handleProgress((ResumableUploadRequest) request, currentSize, totalSize);
        }

        /**
         * Success does not call the listener directly; AliyunSnapshotService calls
         * listener.onSuccess with this content once its snapshot request finishes or fails.
         */
        public void handleSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
            String content = buildResult(new JSONObject(), objectKey);
            AliyunSnapshotService.getInstance().submitSnapshotJob(bucket, objectKey, content, listener);
        }

        public void handleFailure(ResumableUploadRequest request,
                                  final ClientException clientException, final ServiceException serviceException) {
            UploadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // Every Aliyun failure uses code 5, and VideoUploader's Aliyun-to-Qiniu
                        // fallback ignores the code, so it applies to all of them.
                        listener.onError(new VideoException(5,
                                "client:" + clientException + ",service:" + serviceException));
                    }
                }
            });
        }

        public void handleProgress(ResumableUploadRequest request, final long currentSize,
                                   final long totalSize) {
            UploadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    // Example: with totalSize 10000, a report at currentSize 9950 passes even
                    // within 500 ms because only 50 bytes remain, giving 0.995; a totalSize of 0
                    // reports 1.
                    if (listener != null && (time - lastTime > 500 || totalSize - currentSize < 100)) { // 至多每500毫秒一次,或者剩余不足100字节
                        listener.onProgress(totalSize > 0 ? 1.0f * currentSize / totalSize : 1f);
                        lastTime = System.currentTimeMillis();
                    }
                }
            });
        }

    }

    @Override
    public String buildResult(JSONObject jsonObject, String objectKey) {
        try {
            // Example: key "v/a.mp4" gives host + "/v/a.mp4" and thumbnail host + "/v/a.jpg", the
            // same object name AliyunSnapshotService writes.
            String videoUrl = UploadConfig.aliyunVideoHost + "/" + objectKey;
            String thumbUrl = videoUrl.replace(".mp4", ".jpg");
            jsonObject.put(VideoUploader.videoUrlKey, videoUrl);
            jsonObject.put(VideoUploader.thumbUrlKey, thumbUrl);
            jsonObject.put(VideoUploader.uploadTypeKey, String.valueOf(VideoUploader.UploadType.Aliyun));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
