/*
 * Starts background tasks that may compress a local image and then hand it to BaseUploader,
 * reporting the parsed server reply through UploadCallback and progress through ProgressListener.
 * Each entry point builds an UploadTask with a type: 0 for the publish flow driven by a
 * ChatdetailPublish, 1 for avatars, 2 for plain pictures and 3 for pay certificates.
 * doInBackground picks the file to send; onPostExecute, on the main thread, starts the upload and,
 * for type 0, records it in the detail's currVerificationImage and currFinishUploadMap. upload()
 * combines those two collections with the size of activeQueue to decide between starting a task
 * and deferring through PublishService.uploadHandler.
 */
package com.ralvodor.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.publish.PublishService;
import com.ralvodor.publish.QETag;
import com.ralvodor.teacher.R;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.upload.UploadUtils;
import com.ralvodor.upload.UpyunException;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DateUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageUtils;

import app.prefs.PrefsHelper;

import java.io.File;
import java.util.ArrayList;

public class UploadManager2 {

    private static UploadManager2 instance = null;
    /**
     * Chooses the compressor for type-0 tasks: true selects compressImageWithOptions at quality
     * 90, false the plain compressImage. doInBackground reads it when it runs, so setCompress
     * affects tasks that have not reached that point yet.
     */
    private boolean compress;
    /**
     * Gets one sequence number per task that has passed onPreExecute and has not yet finished or
     * been cancelled; removal always takes the head entry, so only the list's size carries
     * meaning.
     */
    public ArrayList<Integer> activeQueue = new ArrayList<Integer>();
    /**
     * Only the most recently created task is kept here, so cancel() reaches that one alone.
     */
    UploadTask uploadTask;
    /**
     * Next number added to activeQueue; it only increases.
     */
    public int queueSequence = 0;
    /**
     * Last detail passed to upload(); each task copies this field when it is created, so a newer
     * upload() call does not change what earlier, still-running tasks see.
     */
    ChatdetailPublish publish;
    private int counter = 0;
    /**
     * onUploaded(null) is used for an empty reply, a cancelled upload and a deferred one alike, so
     * implementations must accept null.
     */
    public interface UploadCallback {
        void onUploaded(UploadImageParseBean data);
        void onFailed(Exception error);
    }

    public interface ProgressListener {
        void onProgress(float percent);

    }

    /**
     * Lazily creates one shared instance; the constructor is public, so separate instances can
     * still be made.
     */
    public static UploadManager2 getInstance() {
        if (instance == null) {
            synchronized (UploadManager2.class) {
                if (instance == null) {
                    instance = new UploadManager2();
                }
            }
        }
        return instance;
    }

    public UploadManager2() {

    }

    /**
     * Starts a compressed type-0 task when the detail has no finished or no verified image yet, or
     * when no task is counted in activeQueue; otherwise defers through notifyLater and, if
     * PublishService.restartFlag is set, sends message 1 to the service handler. A null detail
     * starts nothing but still sets the publish field to null.
     */
    public void upload(String path, final ChatdetailPublish publishDetail, UploadCallback callback, ProgressListener listener) {
        this.publish = publishDetail;
        if (publishDetail != null) {
            if (publishDetail.currFinishUploadMap.size() == 0 || publishDetail.currVerificationImage.size() == 0) {
                uploadTask = new UploadTask(path, true, 0, callback, listener);
                uploadTask.execute();
            } else {
                if (activeQueue != null && activeQueue.size() == 0) {
                    AppLogger.logError("UploadPicContainsKey", "mActiveQueue====>" + activeQueue.size());
                    uploadTask = new UploadTask(path, true, 0, callback, listener);
                    uploadTask.execute();

                } else {
                    AppLogger.logError("UploadPicContainsKey", "  PublishService.uploadHandler.sendEmptyMessageAtTime(1,2000);");
                    notifyLater(callback, path);
                    if (PublishService.restartFlag) {
                        PublishService.uploadHandler.sendEmptyMessageAtTime(1, 6000);
                    }
                }
            }
        }
        if (publishDetail != null) {
            AppLogger.logError("UploadManager", "currUploadingDetail all size====>"
                    + publishDetail.currFinishUploadMap.size()
                    + publishDetail.currVerificationImage.size());
        }
    }

    /**
     * Same decision as the four-argument overload, except that compress goes to the task; false
     * makes doInBackground return the original path without compressing.
     */
    public void upload(String path, boolean compress, final ChatdetailPublish publishDetail, UploadCallback callback, ProgressListener listener) {
        this.publish = publishDetail;
        if (publishDetail != null) {
            if (publishDetail.currFinishUploadMap.size() == 0 || publishDetail.currVerificationImage.size() == 0) {
                uploadTask = new UploadTask(path, compress, 0, callback, listener);
                uploadTask.execute();
            } else {
                if (activeQueue != null && activeQueue.size() == 0) {
                    AppLogger.logError("UploadPicContainsKey", "mActiveQueue====>" + activeQueue.size());
                    uploadTask = new UploadTask(path, compress, 0, callback, listener);
                    uploadTask.execute();

                } else {
                    AppLogger.logError("UploadPicContainsKey", "  PublishService.uploadHandler.sendEmptyMessageAtTime(1,2000);");
                    notifyLater(callback, path);
                    if (PublishService.restartFlag) {
                        PublishService.uploadHandler.sendEmptyMessageAtTime(1, 6000);
                    }
                }
            }
        }
        if (publishDetail != null) {
            AppLogger.logError("UploadManager", "currUploadingDetail all size====>"
                    + publishDetail.currFinishUploadMap.size()
                    + publishDetail.currVerificationImage.size());
        }
    }

    /**
     * Queues a runnable on PublishService.uploadHandler via postAtTime with 5000 as the uptime
     * argument. When it runs it reads the manager's current publish field, not a task's copy, and
     * calls onUploaded(null) only if that detail already holds a finished or verified image.
     */
    private void notifyLater(final UploadCallback callback, final String path) {
        PublishService.uploadHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if ((publish.currFinishUploadMap.size() > 0
                        || publish.currVerificationImage.size() > 0) && callback != null) {
                    AppLogger.logError("UploadPicContainsKey", "  PublishService.uploadHandler.callback1============");
                    callback.onUploaded(null);
                }
            }
        }, 1000 * 5);
    }

    /**
     * Type 3 goes through uploadPayCert, which takes no openid. For types 1 to 3, compression
     * happens only if the manager's publish was null when the task was created.
     */
    public void uploadToService(String path, UploadCallback callback, ProgressListener listener) {
        uploadTask = new UploadTask(path, true, 3, callback, listener);
        uploadTask.execute();
    }

    /**
     * Type 2 calls uploadPic without any publish bookkeeping.
     */
    public void uploadMode2(String path, UploadCallback callback, ProgressListener listener) {
        uploadTask = new UploadTask(path, true, 2, callback, listener);
        uploadTask.execute();
    }

    public void uploadMode1(String path, UploadCallback callback, ProgressListener listener) {
        uploadTask = new UploadTask(path, true, 1, callback, listener);
        uploadTask.execute();
    }

    /**
     * cancel(true) interrupts the worker thread; the task then skips onPostExecute and runs
     * onCancelled instead.
     */
    public void cancel() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
    }

    public class UploadTask extends AsyncTask<Void, Void, String> {
        private String path;
        private int type;
        private UploadCallback callback;
        /**
         * Adapter passed to BaseUploader; it turns the uploader's events into callback and
         * progressListener calls.
         */
        private UploadUtils.DelegatingCallback listener;
        private ProgressListener progressListener;
        private boolean compress;
        /**
         * Null when the task was created before any upload() call or after one with a null detail;
         * type 0 then skips the upload in onPostExecute, and types 1 to 3 compress.
         */
        private ChatdetailPublish publish = UploadManager2.this.publish;
        public UploadTask(String path, boolean compress, int type, final UploadCallback callback, ProgressListener listener) {
            this.path = path;
            this.type = type;
            this.callback = callback;
            this.progressListener = listener;
            this.compress = compress;

            this.listener = new UploadUtils.DelegatingCallback() {

                @Override
                public void onCancel() {
                    // A cancelled upload is reported as onUploaded(null), not through onFailed.
                    if (callback != null) {
                        callback.onUploaded(null);
                        AppLogger.logError("qiniu", "mCallback1.onCancel:");
                    }

                }


                @Override
                public void onProgress(float percent) {
                    if (progressListener != null) {
                        progressListener.onProgress(percent);
                    }

                    AppLogger.logError("OnSuccess", "2====>" + Thread.currentThread().getName() + "====" + Thread.currentThread().getId() + ",type=" + BaseUploader.getInstance().getActiveType());

                }

                @Override
                public void onSuccess(String response) {
                    AppLogger.logError("OnSuccess", "3====>" + Thread.currentThread().getName() + "====" + Thread.currentThread().getId());
                    // Runs before the null check; a null response is logged as "null".
                    AppLogger.logError("OnSuccess", response + "response=====>" + response);

                    // A non-empty reply is parsed as JSON into UploadImageParseBean; an empty or
                    // null one gives onUploaded(null).
                    if (callback != null) {
                        if (!TextUtils.isEmpty(response)) {
                            UploadImageParseBean bean = GsonUtil.fromJson(response, UploadImageParseBean.class);
                            callback.onUploaded(bean);

                        } else {
                            AppLogger.logError("qiniu", "mCallback1.onFinish(null)");
                            callback.onUploaded(null);
                        }
                    }
                }

                @Override
                public void onError(UpyunException error) {
                    AppLogger.logError("OnSuccess", "4====>" + Thread.currentThread().getName() + "====" + Thread.currentThread().getId());
                    if (callback != null) {
                        callback.onFailed(error);
                        AppLogger.logError("qiniu", "mCallback1.onFail(error)", error);

                    }
                    // The error detail is logged with code 1004 even when no callback is set.
                    HttpExecutor.logErrorDetail(1004, error.getMessage(), error.toString(), R.string.timeline_add_vpic, "");
                }

            };

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activeQueue != null) {
                // Runs on the main thread, so the queue is changed here, in onPostExecute and in
                // onCancelled, all on the main thread.
                activeQueue.add(queueSequence);
                queueSequence++;
                AppLogger.logError("mActiveQueue", activeQueue.size() + "<======");
            }

        }

        @Override
        protected String doInBackground(Void... params) {
            // The result defaults to the original path; compression replaces it only with a file
            // longer than one byte.
            String logPath = path;
            AppLogger.logInfo("UploadCompress", "path====" + path + "====" + compress);
            if (compress) {
                if (type == 0) {
                    try {
                        // Both collections filled means this detail already recorded an image;
                        // returning null sends onPostExecute to its empty-path branch, which
                        // defers through notifyLater.
                        if (publish.currFinishUploadMap.size() != 0 && publish.currVerificationImage.size() != 0) {
                            logPath = null;
                        } else {
                            File file;
                            if (UploadManager2.this.compress) {
                                file = ImageUtils.compressImageWithOptions(path, -1, false, 90);
                            } else {
                                file = ImageUtils.compressImage(path);
                            }

                            // A missing result, or one of one byte or less, keeps the original
                            // path, so the uncompressed file is sent.
                            if (file != null && file.exists() && file.length() > 1) {
                                logPath = file.getAbsolutePath();
                            }
                        }
                    } catch (Throwable e) {
                        // Any throwable is sent as a crash log and leaves logPath at its last
                        // value, usually the original path.
                        e.printStackTrace();
                        HttpExecutor.uploadCrashLog(e);
                    }
                    // A cancelled AsyncTask never calls onPostExecute, so its queue entry is
                    // removed in onCancelled instead.
                    if (isCancelled()) {
                        // A task cancelled during compression still reports through notifyLater,
                        // since onPostExecute will not run for it.
                        if (callback != null) {
                            notifyLater(callback, logPath);
                        }
                    }
                } else {
                    // With a publish detail set, types 1 to 3 send the original file uncompressed.
                    if (publish == null) {
                        File file = ImageUtils.compressImage(path);
                        if (file != null && file.exists() && file.length() > 1) {
                            logPath = file.getAbsolutePath();
                        }
                    }
                }
            }
            return logPath;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            // Removes the head entry, not necessarily this task's own number; the size check keeps
            // it from touching an empty list.
            if (activeQueue != null && activeQueue.size() > 0) {
                activeQueue.remove(0);
            }
        }

        @Override
        protected void onPostExecute(String path) {

            long expire = DateUtils.getExpireTime();
            // When no openid is stored, the default is a random integer from 0 to 9999 written as
            // text.
            String openid = PrefsHelper.getString("openid", String.valueOf((int) (Math.random() * 10000)));
            try {
                if (!TextUtils.isEmpty(path)) {

                    switch (type) {
                        case 0:
                            QETag qETag = new QETag();
                            // With a null detail, type 0 neither uploads nor calls back.
                            if (!(publish == null)) {
                                // Matches this.path, the original source path, against the
                                // detail's images; path here is the possibly compressed file that
                                // is actually sent.
                                if (containsImage(publish.images, this.path)) {
                                    long pTempTimeid = publish.pTempTimeid;
                                    if ((publish.currFinishUploadMap.size() == 0)
                                            || (publish.currVerificationImage.size() == 0)) {
                                        publish.currVerificationImage.add(path);
                                        // The key joins the sent path and pTempTimeid as text, for
                                        // example /x.jpg with pTempTimeid 42 gives /x.jpg42; the
                                        // value is that file's ETag from QETag.
                                        publish.currFinishUploadMap.put(path + pTempTimeid, qETag.calcETag(path));
                                        // Bookkeeping is written before uploadPic starts, so a
                                        // later upload() for the same detail finds both
                                        // collections filled and defers unless activeQueue is
                                        // empty.
                                        BaseUploader.getInstance().uploadPic(openid, path, expire, listener, true);
                                        AppLogger.logError("hash", "====>" + qETag.calcETag(path));
                                        AppLogger.logError("UploadManagerString", "onPostExecute====>" + path);
                                    } else {
                                        if (callback != null) {
                                            notifyLater(callback, path);
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        notifyLater(callback, path);
                                    }
                                }
                            }

                            break;
                        case 1:
                            BaseUploader.getInstance().uploadAvatar(openid, path, expire, listener, true);
                            break;
                        case 2:
                            BaseUploader.getInstance().uploadPic(openid, path, expire, listener, true);
                            break;
                        case 3:
                            BaseUploader.getInstance().uploadPayCert(path, expire, listener);
                            break;
                    }
                } else {
                    if (callback != null) {
                        notifyLater(callback, path);
                    }
                }
            } catch (Throwable e) {
                // Any throwable while starting the upload is wrapped as UpyunException code 2 and
                // passed through the listener, so the caller receives onFailed.
                listener.onError(new UpyunException(2, e));
                HttpExecutor.uploadCrashLog(e);
            } finally {
                // Runs whether or not starting the upload threw, and before the upload itself
                // ends, so activeQueue stops counting a task once its upload has been started.
                if (activeQueue != null && activeQueue.size() > 0) {
                    activeQueue.remove(0);
                }

            }
        }

    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    /**
     * Exact, case-sensitive match against each Image.path; a null list or an empty des returns
     * false.
     */
    public boolean containsImage(ArrayList<Image> src,
                                 String des) {
        if (src == null) {
            return false;
        }
        if (TextUtils.isEmpty(des)) {
            return false;
        }
        for (int i = 0, len = src.size(); i < len; i++) {
            if (des.equals(src.get(i).path)) {
                return true;
            }
        }
        return false;
    }
}
