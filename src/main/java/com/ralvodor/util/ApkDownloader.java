/*
 * Downloads an APK through the shared HttpClient and records the MD5 of the finished file under a
 * key built from the version tag. On later calls it compares the file on disk with that stored
 * hash, so a complete file is installed instead of being fetched again. Callers set the version
 * tag and notification texts on the singleton before calling download, because isDownloaded and
 * saveMd5 read versionTag when they build the preference key. The downloading flag blocks a second
 * request until the callback reports success or failure. The traffic baseline taken before the
 * request lets reportTraffic send the bytes received since then.
 */
package com.ralvodor.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.prefs.PrefsHelper;

import com.ralvodor.http.DownloadCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.download.FileDownloader;
import com.ralvodor.util.EventTracker;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.device.TrafficUtil;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

public class ApkDownloader {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ApkDownloader instance;
    /**
     * True from the moment a request is sent until onSuccess or onFailure runs; while it is true,
     * download ignores new requests.
     */
    private boolean downloading = false;
    private String apkFilePath;
    private String versionTag;

    /**
     * Texts for the system download notification, set by setDescription2 and setTitle and read in
     * modifyRequest.
     */
    private CharSequence notificationDesc;
    private CharSequence notificationTitle;

    /**
     * Received-byte count sampled just before a download starts; e.g. 5,000,000 before and
     * 17,000,000 at the end makes reportTraffic send 12,000,000.
     */
    public static long trafficBaseline = 0;


    private ApkDownloader() {

    }

    /**
     * The first null test skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating one.
     */
    public static ApkDownloader getInstance() {
        if (instance == null) {
            synchronized (ApkDownloader.class) {
                if (instance == null) {
                    instance = new ApkDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Becomes the suffix of the key "ApkUtil.downloaded" + versionTag, so each version keeps its
     * own stored hash; if it is never set, string concatenation makes the suffix "null".
     */
    public ApkDownloader setVersionTag(String versionTag) {
        this.versionTag = versionTag;
        return this;
    }

    public ApkDownloader setTitle(CharSequence title) {
        notificationTitle = title;
        return this;
    }

    public ApkDownloader setDescription2(CharSequence desc) {
        notificationDesc = desc;
        return this;
    }


    /**
     * A file whose hash matches the stored one is installed at once only when immediately is true.
     * The request is silently dropped when context is null, a download is running or the URL is
     * empty. immediately also decides whether onSuccess starts the installer.
     */
    public void download(final Context context, final String apkPath, String apkUrl, final boolean immediately) {
        this.apkPath = apkPath;
        apkFilePath = apkPath;
        if (isDownloaded(apkPath)) {
            AppLogger.logWarn("已下载" + apkPath);
            if (immediately) {
                install(apkPath, context);
            }
        } else if (context == null || downloading || TextUtils.isEmpty(apkUrl)) {
        } else {
            // Set before the request is sent, so a call arriving meanwhile sees the flag and does
            // nothing.
            downloading = true;
            File file = new File(apkFilePath);

            //记录下载之前的流量
            trafficBaseline = TrafficUtil.getRxBytes(context);

            // Fills the system DownloadManager request with the notification texts and keeps the
            // notification visible after completion.
            FileDownloader.RequestBuilder builder = new FileDownloader.RequestBuilder() {
                @Override
                public DownloadManager.Request modifyRequest(DownloadManager.Request request) {
                    return request
                            .setTitle(notificationDesc)
                            .setDescription(notificationTitle)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
            };
            // Kept in a field so onFailure can pass this same callback to HttpClient.cancel.
            downloadRequest = new DownloadCallback(builder) {

                @Override
                public void onDownloadProgress(int state, float p, long total) {
                    AppLogger.logWarn(String.format("p=%s, total=%s", p, total));
                }

                @Override
                public void onSuccess(int state, String path) {
                    // Order: clear the flag, save the finished file's hash under the version key,
                    // start the installer if asked, then report traffic.
                    downloading = false;
                    AppLogger.logInfo("onSuccess");
                    // The hash is stored only after success, so a file left by an interrupted run
                    // is not taken as complete by the next isDownloaded check.
                    saveMd5(apkPath);
                    if (immediately) {
                        install(apkPath, context);
                    }
                    reportTraffic(context);
                }

                @Override
                public void onFailure(int state, Throwable t) {
                    downloading = false;
                    AppLogger.logError("onFailure->下载失败", t);
                    // Cancels the transfer and deletes the partial file, so the next call finds no
                    // file at the path.
                    if (downloadRequest != null) {
                        HttpClient.getInstance().cancel(downloadRequest);
                        FileUtils.deleteFile(apkPath);
                    }
                    reportTraffic(context);
                }
            };
            HttpClient.getInstance().download(apkUrl, file, downloadRequest);
        }
    }
    private DownloadCallback downloadRequest;

    /**
     * Sends the difference between the current received-byte count and trafficBaseline as decimal
     * text under "trafficvalue".
     */
    public void reportTraffic(Context context){
        long currentTraffic = TrafficUtil.getRxBytes(context);
        long trafficValue = currentTraffic-trafficBaseline;

        //进行流量上报
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("trafficvalue",trafficValue+"");
        EventTracker.onEvent(context,context.getString(R.string.event_apk_download_traffic),params);
    }


    /**
     * NEW_TASK is added in createInstallIntent, so a non-activity context can start the installer.
     */
    public void install(String apkPath, Context context) {
        Intent intent = createInstallIntent(apkPath, context);
        context.startActivity(intent);
    }

    private String apkPath;

    /**
     * Uses a file URI from Uri.fromFile with the package-archive MIME type, so the system
     * installer handles the file.
     */
    private Intent createInstallIntent(String apkPath, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * Returns the MD5 as lowercase hex, and both saveMd5 and isDownloaded use this function. If
     * reading fails, the file length is returned as decimal text instead, e.g. "5242880", and that
     * text is compared like a hash. A null name returns at once.
     */
    private static String computeFileMd5(String fileName) {
        long time = System.currentTimeMillis();
        if (fileName == null) {
            return "";
        }
        String value;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(new File(fileName));
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            // Signum 1 keeps the digest positive, so toString(16) has no minus sign; leading zero
            // digits are dropped.
            BigInteger bi = new BigInteger(1, digest.digest());
            value = bi.toString(16);
            AppLogger.logWarn("消耗的时间：" + (System.currentTimeMillis() - time) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
            value = String.valueOf(new File(fileName).length());
            AppLogger.logWarn("出现异常，消耗的时间：" + (System.currentTimeMillis() - time) + "ms");
        }
        return value;
    }

    public boolean isDownloaded(String apkPath) {
        String md5 = computeFileMd5(apkPath);
        // A key that was never saved reads as the default given here, and the result is the plain
        // string equality of the two values.
        String s = PrefsHelper.getString("ApkUtil.downloaded" + versionTag, "");
        AppLogger.logInfo(String.format("md5=%s,s=%s", md5, s));
        return md5.equals(s);
    }

    private void saveMd5(String apkPath) {
        PrefsHelper.putStringSync("ApkUtil.downloaded" + versionTag, computeFileMd5(apkPath));
    }


    public boolean isDownloading() {
        return downloading;
    }
}
