package com.ralvodor.upload.general;

import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.util.AppLogger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 默认会做预处理及上传
 */
public class DefaultUploadQueue implements UploadQueue {

    private UploadManager2 manager;

    private List<UploadBean> pendingBeans;//待处理的队列
    private List<UploadBean> allBeans;//所有上传的队列
    private Map<String, UploadBean> uploadedMap;//处理成功的文件
    private RequestCallback<List<UploadBean>> batchCallback;
    private Executor executor;
    private boolean uploading;
    private boolean started;
    private boolean finishRequested = false;
    private long lastProgressTime;

    DefaultUploadQueue(UploadManager2 manager) {
        this.manager = manager;
        this.uploadedMap = new ConcurrentHashMap<>();
        this.allBeans = new CopyOnWriteArrayList<>();
        this.pendingBeans = new CopyOnWriteArrayList<>();
        this.executor = Executors.newFixedThreadPool(1);
    }

    @Override
    public void start() {
        this.started = true;
    }

    @Override
    public void finish() {
        // This is set before uploadNext so that, if nothing is pending, checkCompletion reports
        // right away.
        this.finishRequested = true;
        uploadNext();
    }

    @Override
    public void clear() {
        // Only the lists are emptied. Upload state, the batch callback and the record of uploaded
        // paths are kept.
        allBeans.clear();
        pendingBeans.clear();
    }

    @Override
    public void reset() {
        allBeans.clear();
        pendingBeans.clear();
        started = false;
        uploading = false;
        batchCallback = null;
        // cancelAll clears this queue again and drops it, and any queue matched by
        // ClickUtil.belongsTo, from the manager.
        manager.cancelAll(this);
    }

    @Override
    public void add(UploadBean bean) {
        add(bean, emptyCallback);
    }

    @Override
    public void add(UploadBean bean, RequestCallback<UploadBean> callback) {
        bean.uploadCallback = callback;
        allBeans.add(bean);
        pendingBeans.add(bean);
        // Before start(), beans only collect. They are uploaded one at a time once the queue is
        // started and another bean is added or finish() runs.
        if (started) uploadNext();
    }

    private RequestCallback<UploadBean> emptyCallback = new RequestCallback<UploadBean>() {
        @Override
        public void onSuccess(UploadBean data) {

        }

        @Override
        public void onError(int t, String msg) {

        }

        @Override
        public void onProgress(float percent) {

        }
    };

    @Override
    public void setBatchCallback(RequestCallback<List<UploadBean>> batchCallback) {
        this.batchCallback = batchCallback;
    }

    /**
     * This runs one upload at a time: the uploading flag blocks a second task, and each success
     * chains the next call. On error the chain stops, and nothing is retried until add or finish
     * calls this again.
     */
    private synchronized void uploadNext() {
        if (pendingBeans.isEmpty()) {
            checkCompletion();
            return;
        }
        if (uploading)  return;
        final UploadBean current = pendingBeans.get(0);
        if (null == current) {
            if (finishRequested && null != batchCallback) {
                batchCallback.onError(100, "currentBean is null");
            }
            return;
        }
        // Beans are deduplicated by path. A path that already uploaded reuses the earlier bean
        // instead of uploading again.
        UploadBean existingBean = uploadedMap.get(current.originalPath);
        if (null!=existingBean) {//已经上传了相同的图片或视频
            pendingBeans.remove(current);
            //覆盖原地址，不影响顺序
            int indexOf = allBeans.indexOf(current);
            // The earlier bean replaces this one at the same index, so the batch result keeps the
            // order in which beans were added.
            allBeans.remove(indexOf);
            allBeans.add(indexOf, existingBean);
            uploadNext();
            return;
        }

        uploading = true;
        
        current.setUploadState(UploadBean.UPLOAD_UPLOADING);

        final RequestCallback callback = null != current.uploadCallback ? current.uploadCallback : emptyCallback;

        new UploadAsyncTask(current, new RequestCallback<UploadBean>() {
            @Override
            public void onSuccess(UploadBean data) {
                uploading = false;
                // The bean is removed from pending only on success, so a failed bean stays at the
                // head and is retried first on the next call.
                pendingBeans.remove(data);
                uploadedMap.put(data.originalPath, data);
                current.setUploadState(UploadBean.UPLOAD_UPLOADED);
                callback.onSuccess(data);
                uploadNext();
            }

            @Override
            public void onError(int t, String msg) {
                uploading = false;
                current.setUploadState(UploadBean.UPLOAD_UPLOAD_FAIL);
                callback.onError(t, msg);
                if (finishRequested && null != batchCallback) {
                    batchCallback.onError(t, msg);
                }
            }

            @Override
            public void onProgress(float percent) {
                callback.onProgress(percent);
                dispatchProgress(percent);
            }
        }, manager.getPreprocessor()).executeOnExecutor(executor);
    }

    private void dispatchProgress(float percent) {
        if (!finishRequested) return;
        if (null == batchCallback) return;
        // Progress is throttled to one update per 80 ms, except that values of 99 or more always
        // pass so the end is shown.
        if (System.currentTimeMillis() - lastProgressTime < 80 && percent < 99) {
            return;
        }
        lastProgressTime = System.currentTimeMillis();
        int size = allBeans.size();
        float progress = 0;
        for (UploadBean b : allBeans) {
            if (b.isUploaded()) {
                progress++;
            }
        }
        // Overall percent is (finished beans + fraction of the current bean) / all beans. For
        // example, 2 done, the current one at 50%, and 4 in total gives (2 + 0.5) * 100 / 4 =
        // 62.5.
        percent = (progress + (percent / 100)) * 100 / size;
        if (finishRequested && null != batchCallback) {
            batchCallback.onProgress(percent);
        }
    }

    /**
     * 进度条为100%成功即认为成功，否则，上传之前上传失败的文件然后再检测一次
     */
    private void checkCompletion() {
        // Completion is reported only after finish() and only when a batch callback is set.
        if (!finishRequested) return;
        if (null == batchCallback) return;
        if (null != allBeans && !allBeans.isEmpty()) {
            for (UploadBean bean : allBeans) {
                if (!bean.isUploadedSuccess()) {
                    AppLogger.logError("上传失败的文件" + bean);
                    // This bean is a path duplicate that was never uploaded itself, so the URLs
                    // are copied from the bean already uploaded for that path.
                    if (uploadedMap.containsKey(bean.originalPath)) {//之前上传过，回填url
                        UploadBean existingBean = uploadedMap.get(bean.originalPath);
                        bean.mediaUploadedUrl = existingBean.mediaUploadedUrl;
                        bean.videoThumbUrl = existingBean.videoThumbUrl;
                        bean.uploadState = UploadBean.UPLOAD_UPLOADED;
                        continue;
                    } else {
                        // The first bean with no usable URL is queued again, and the check runs
                        // again after it finishes. onSuccess fires only when every bean has URLs.
                        pendingBeans.add(bean);
                        uploadNext();
                        return;
                    }
                }
            }
        }
        // An empty batch succeeds right away with an empty list. reset() then drops the callback,
        // so success is reported only once.
        batchCallback.onSuccess(allBeans);
        reset();
    }

}
