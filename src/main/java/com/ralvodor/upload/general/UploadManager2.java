/*
 * Holds one process-wide set of upload queues, each looked up by a caller-chosen key, plus the
 * Preprocessor the upload tasks can use. Queues are created lazily on first lookup and get this
 * manager as their owner. removeQueue and cancelAll clear a queue before unregistering it. The
 * default MediaMetaPreprocessor reads dimensions, and duration for video, and then returns the
 * path unchanged.
 */
package com.ralvodor.upload.general;

import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ImageUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadManager2 {
    /**
     * Paired with double-checked locking in getInstance, volatile lets other threads see a fully
     * constructed instance.
     */
    private static volatile UploadManager2 instance;
    private Map<Object, DefaultUploadQueue> queues;
    private UploadAsyncTask.Preprocessor preprocessor;

    private UploadManager2() {
        queues = new ConcurrentHashMap<>();
        preprocessor = new MediaMetaPreprocessor();
    }

    public static UploadManager2 getInstance() {
        if (null == (instance)) {
            synchronized (UploadManager2.class) {
                if (null == (instance)) {
                    instance = new UploadManager2();
                }
            }
        }
        return instance;
    }

    public UploadAsyncTask.Preprocessor getPreprocessor() {
        return preprocessor;
    }

    public void setPreprocessor(UploadAsyncTask.Preprocessor preprocessor) {
        this.preprocessor = preprocessor;
    }

    /**
     * The first lookup of a key creates and registers a queue; later lookups return that same
     * queue until it is removed.
     */
    public DefaultUploadQueue getQueue(Object key) {
        DefaultUploadQueue uploadQueue = queues.get(key);
        if (null == uploadQueue) {
            uploadQueue = createQueue(key);
        }
        return uploadQueue;
    }

    private DefaultUploadQueue createQueue(Object key) {
        DefaultUploadQueue uploadQueue = new DefaultUploadQueue(this);
        queues.put(key, uploadQueue);
        return uploadQueue;
    }

    /**
     * The queue is cleared as well as unregistered, so a caller still holding it sees it emptied.
     */
    public void removeQueue(Object key) {
        DefaultUploadQueue queue = queues.get(key);
        if (null != queue) {
            queue.clear();
        }
        queues.remove(key);
    }

    /**
     * self is cleared even if it is not registered; then every key whose queue ClickUtil.isEqual
     * matches self is cleared and removed. ConcurrentHashMap allows removal while iterating its
     * keySet.
     */
    public void cancelAll(UploadQueue self) {
        self.clear();

        for (Object key : queues.keySet()) {
            DefaultUploadQueue queue = queues.get(key);
            if (ClickUtil.isEqual(self, queue)) {
                queue.clear();
                queues.remove(key);
            }
        }
    }

    /**
     * Array index 0 is taken as width and index 1 as height. The returned path is
     * bean.originalPath, so this triggers ERROR_COMPRESS only when that path is empty.
     */
    public static class MediaMetaPreprocessor implements UploadAsyncTask.Preprocessor {

        @Override
        public String preprocess(UploadBean bean) {
            String originalPath = bean.originalPath;
            if (bean.isImage()) {
                int[] imageSize = ImageUtils.getImageSize(originalPath);
                bean.width = imageSize[0];
                bean.height = imageSize[1];
            } else if (bean.isVideo()) {
                int[] videoSize = ImageUtils.getVideoSize(originalPath);
                bean.width = videoSize[0];
                bean.height = videoSize[1];
                bean.videoDuration = ImageUtils.getVideoDuration(originalPath);
            }
            return bean.originalPath;
        }
    }
}
