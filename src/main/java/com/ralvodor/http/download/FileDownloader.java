/*
 * Downloads a URL into a given file through OkHttpUtils and reports failure, success and percent
 * progress to a DownloadCallback, with getInstance handing out one lazily created shared instance.
 * download checks that the URL is well formed, strips square brackets and passes it to
 * downloadUrl, which streams the body into the target file. A second path reads an Android
 * DownloadManager download: pollProgress waits one second, lets queryStatus read total size, bytes
 * so far and status, reports on the main thread, and schedules itself again while the status is
 * neither successful nor failed.
 */
package com.ralvodor.http.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.ralvodor.http.DownloadCallback;
import com.ralvodor.util.AppLogger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FileDownloader {

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees a fully constructed object.
     */
    private static volatile FileDownloader instance;

    private FileDownloader() {
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    public void download(final Context context, String url, final File file, final DownloadCallback callback) {
        try {
            context.getApplicationContext();
            // Only validates the URL; a malformed one is reported to the callback.
            new URL(url);
            url = url.replace("[", "").replace("]", "");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (callback != null) {
                // Every callback call in this class passes 0 as its first argument.
                callback.onFailure(0, e);
            }
            return;
        }
        downloadUrl(url, file, callback);
    }

    private void downloadUrl(String url, final File file, final DownloadCallback callback){
        // The callback object is the request tag. FileCallBack writes the response into the file's
        // parent directory under the file's own name, so the caller picks the exact destination
        // through the File argument.
        OkHttpUtils
                .get()
                .url(url)
                .tag(callback)
                .build()
                .execute(new FileCallBack(file.getParent(), file.getName())
                {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callback != null) {
                            callback.onFailure(0, e);
                            // After the error is reported, the partly written file is removed.
                            file.delete();
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        if (callback != null) {
                            // String.valueOf on the saved File gives its path string, which is
                            // passed as the success result.
                            callback.onSuccess(0, String.valueOf(response));
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        if (callback != null) {
                            // progress arrives as a fraction and the int cast truncates, so 0.375
                            // is reported as 37.
                            callback.onDownloadProgress(0, (int)(100 * progress), total);
                        }
                    }
                });
    }

    /**
     * Polls the DownloadManager once per second until the download succeeds or fails.
     */
    private void pollProgress(final Context context, final long downloadId, final File file, final DownloadCallback callback) {
        // startTime is used only to log elapsed milliseconds in the observer below.
        final long startTime = System.currentTimeMillis();
        AppLogger.logWarn("" + downloadId + ",current" + startTime);
        // timer emits a single tick after 1000 ms, and map replaces it with queryStatus's
        // three-element array. observeOn moves onNext and onError to the main thread, so the
        // callback is always invoked there.
        Observable.timer(1000, TimeUnit.MILLISECONDS).map(new Func1() {
            @Override
            public Object call(Object o) {
                return queryStatus(context, downloadId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<int[]>() {
                    @Override
                    public void onCompleted() {
                        AppLogger.logWarn(String.format("onCompleted, %sms", (System.currentTimeMillis() - startTime)));
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logError(String.format("", (System.currentTimeMillis() - startTime)), e);
                        if (callback != null) {
                            callback.onFailure(0, e);
                        }
                    }

                    @Override
                    public void onNext(int[] arrays) {
                        AppLogger.logWarn(String.format("onNext,%sms, arrays=%s", (System.currentTimeMillis() - startTime), Arrays.toString(arrays)));
                        if (callback != null) {
                            // Index 2 is the DownloadManager status. Success and failure end the
                            // polling; any other value, including 0 when no row was found, counts
                            // as still running.
                            if (arrays[2] == DownloadManager.STATUS_SUCCESSFUL) {
                                callback.onSuccess(0, "");
                            } else if (arrays[2] == DownloadManager.STATUS_FAILED) {
                                file.delete();
                                callback.onFailure(0, new Throwable(String.format("下载失败，[fileSize=%s,current=%s,status=%s]", arrays[0], arrays[1], arrays[2])));
                            } else {
                                // With a total of 2000 bytes and 500 downloaded, this gives 100 *
                                // 500 / 2000 = 25. The zero check stops an unknown size of 0 from
                                // producing a float Infinity or NaN.
                                int progress = arrays[0] == 0 ? 0 : (int) (100.0F * arrays[1] / arrays[0]);
                                callback.onDownloadProgress(0, progress, arrays[0]);
                                // Each still-running status schedules one more one-second poll.
                                // There is no limit on the number of polls, so this chain
                                // continues until the status turns successful or failed.
                                pollProgress(context, downloadId, file, callback);
                            }
                        }
                    }
                }
        );
    }

    /**
     * @return {total size, downloaded bytes, status} of the given DownloadManager download.
     */
    private int[] queryStatus(Context context, long downloadId) {
        DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        // Filtering by id yields at most one row. The loop keeps the last row's values, and with
        // no rows all three values stay 0.
        query.setFilterById(downloadId);
        Cursor cursor = mDownloadManager.query(query);
        int sizeIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        int downloadedIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        int statusIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int fileSize = 0;
        int downloadSize = 0;
        int status = 0;
        while (cursor.moveToNext()) {
            fileSize = cursor.getInt(sizeIdx);
            downloadSize = cursor.getInt(downloadedIdx);
            status = cursor.getInt(statusIdx);
        }
        // The cursor is closed once its values are copied into locals, before the array is
        // returned.
        cursor.close();
        return new int[]{fileSize, downloadSize, status};
    }

    /**
     * Implementations receive a DownloadManager.Request, adjust it and return the request to use.
     */
    public interface RequestBuilder {
        DownloadManager.Request modifyRequest(DownloadManager.Request request);
    }
}
