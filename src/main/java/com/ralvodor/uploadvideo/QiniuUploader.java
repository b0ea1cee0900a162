/*
 * Uploads a file to Qiniu and turns the outcome into the shared UploadCallback events. The
 * constructor builds one UploadManager whose recorder keeps resume state in preferences.
 * startUpload first obtains a scoped token, then wires a completion handler, a throttled progress
 * handler and a cancellation signal that polls the cancelled flag. cancel only sets that flag, and
 * nothing in startUpload resets it, so clearCancel must run before the next upload or the signal
 * keeps reporting cancellation.
 */
package com.ralvodor.uploadvideo;

import com.ralvodor.upload.BaseUploader;
import com.ralvodor.upload.QiniuSigner;
import com.ralvodor.upload.UploadUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PrefsHelper;

public class QiniuUploader implements VideoUploader.UploaderEngine {
    private UploadManager uploadManager = null;
    public boolean cancelled = false;

    public QiniuUploader() {
        uploadManager = new UploadManager(BaseUploader.configuration().recorder(new QiniuRecorder()).build());
    }

    @Override
    public void startUpload(final String filePath, final String videoKey,
                            long thumbOffset, final UploadUtils.UploadCallback callback) {
        String token = null;
        try {
            // A token failure ends the attempt with code 0 before onStart is sent; code 0 is one
            // of VideoUploader's fallback codes.
            token = QiniuSigner.createScopedUploadToken(videoKey, "beiliaovideo", thumbOffset);
        } catch (Exception e1) {
            e1.printStackTrace();
            if (callback != null) {
                callback.onError(new VideoException(0, e1.getMessage()));
            }
            return;
        }

        UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                VideoException error = null;

                try {
                    if (callback != null) {
                        // A successful response that arrives after cancel was requested is
                        // reported as a cancel, not a success.
                        if (response != null && info.isOK()) {
							if (!cancelled) {
								String content = buildResult(response, key);
								callback.onSuccess(content);
							} else {
								callback.onCancel();
							}
                        } else {
                            if (info.isCancelled()) {
                                callback.onCancel();
                            } else {
                                error = new VideoException(info.statusCode, info.error);
                                error.url = "response=" + response + ", info=" + info;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    error = new VideoException(0, e);
                    error.url = "response=" + response + ", info=" + info;
                }

                if (callback != null && error != null) {
                    callback.onError(error);
                }
            }
        };

        final UploadUtils.UploadCallback progressCallback = callback;
        UploadOptions optionProgress = new UploadOptions(null, null, true, new UpProgressHandler() {
            // Per-upload timestamp, since each startUpload creates its own handler.
            long lastReportTime;

            @Override
            public void progress(String key, double percent) {
                long time = System.currentTimeMillis();
                // Reports at most every 100 ms but always passes the final 1.0, so the caller sees
                // completion.
                if (progressCallback != null && (time - lastReportTime >= 100 || percent == 1)) {
                    progressCallback.onProgress((float) percent);
                    lastReportTime = time;
                }
            }
        }, new UpCancellationSignal() {
			@Override
			public boolean isCancelled() {
				return cancelled;
			}
		});

        if (callback != null) {
            // onStart is sent only once a token exists.
            callback.onStart();
        }

        uploadManager.put(filePath, videoKey, token, upCompletionHandler, optionProgress);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public String buildResult(JSONObject response, String key) {
        try {
            response.put("uploadType", String.valueOf(VideoUploader.UploadType.Qiniu));
            // Reads the stored key from the server response; if it is absent, getString throws,
            // the exception is printed, and the partly filled response is returned.
            String videoUrl = "http://qiniu-video.cdn.example/" + response.getString("key");
            // The thumbnail is the video URL with a frame-capture query appended, not a separate
            // object.
            String thumbUrl = videoUrl + "?vframe/jpg/offset/0/rotate/auto";
            response.put(VideoUploader.videoUrlKey, videoUrl);
            response.put(VideoUploader.thumbUrlKey, thumbUrl);
            response.put(VideoUploader.uploadTypeKey, String.valueOf(VideoUploader.UploadType.Qiniu));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * Persists the SDK's resume records as strings in preferences under a prefixed key, converting
     * bytes with the platform default charset both ways.
     */
    private class QiniuRecorder implements Recorder {

        private String keyPrefix = "QiniuVideoRecorder.Key";

        private String prefixKey(String key) {
            return keyPrefix + key;
        }

        @Override
        public void set(String key, byte[] value) {
            PrefsHelper.putStringSync(prefixKey(key), new String(value));
        }

        @Override
        public byte[] get(String key) {
            String value = PrefsHelper.getString(prefixKey(key), null);
            if (value != null) {
                return value.getBytes();
            } else {
                return null;
            }
        }

        @Override
        public void del(String key) {
            // Writing null is how a record is removed.
            PrefsHelper.putStringSync(prefixKey(key), null);
        }
    }

	/**
	 * Must be called after a cancel before this uploader is used again.
	 */
	public void clearCancel() {
		cancelled = false;
	}
}
