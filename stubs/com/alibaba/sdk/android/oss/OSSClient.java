/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves.
 * There is no OSS service here: the client keeps each uploaded object in a local store (the app
 * cache folder, oss/<bucket>/<key>) and reports progress and completion as the SDK does.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSClient {
    private final File store;

    /**
     * The endpoint and credential provider are ignored here; the SDK uses them to reach the
     * service and sign each request.
     */
    public OSSClient(Context context, String endpoint, OSSPlainTextAKSKCredentialProvider credentialProvider) {
        store = new File(context.getCacheDir(), "oss");
    }

    public OSSAsyncTask<ResumableUploadResult> asyncResumableUpload(final ResumableUploadRequest request,
            final OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> callback) {
        final OSSAsyncTask<ResumableUploadResult> task = new OSSAsyncTask<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File source = new File(request.uploadFilePath);
                // recordDirectory is never read here, so a failed or canceled upload starts again
                // from the first byte; the SDK instead resumes from the parts it has recorded.
                File target = new File(new File(store, request.bucketName), request.objectKey);
                try {
                    target.getParentFile().mkdirs();
                    long total = source.length();
                    long done = 0;
                    InputStream in = new FileInputStream(source);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buf = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            if (task.isCanceled()) {
                                throw new java.io.IOException("canceled");
                            }
                            out.write(buf, 0, n);
                            done += n;
                            if (request.progressCallback != null) {
                                request.progressCallback.onProgress(request, done, total);
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    callback.onSuccess(request, new ResumableUploadResult());
                } catch (Exception e) {
                    target.delete();
                    callback.onFailure(request, new ClientException(e.getMessage(), e), null);
                }
            }
        }).start();
        return task;
    }
}
