/*
 * Drives a screen that shows, caches, plays and saves one video, reading its source from an Intent
 * and reporting each change back through a VideoDownloadView. handleIntent picks a community video
 * or a chat detail bean, derives a cache file name, then either marks the video downloaded, starts
 * a download, plays it online or retries. Downloads write a ".temp" file in the video cache
 * directory and rename it on success, updating downloadProgress and downloadState, which
 * onDownloadClick and playVideo read later. parseStatusResponse turns a server status into
 * videoStatus and may start a download, and a TimelineManager built with this helper handles
 * delete, add and status-update requests.
 */
package com.ralvodor.video.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.prefs.UiUtils;

import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.http.DownloadCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpExecutor;
import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.TbsVideo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadHelper {

    /**
     * Message codes passed to view.downloadSendMsg. The STATUS_ values below are downloadState
     * values; the initial value 1 has no constant.
     */
    public static final int MSG_STATUS_CHANGED = 1231;
    public static final int MSG_DOWNLOAD_SUCCESS = 10005;
    public static final int MSG_DOWNLOAD_FAILED = 10006;
    public static final int MSG_PROGRESS = 5;
    public static final int STATUS_DOWNLOADED = 3;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_PREPARING = 4;
    public JsCommunityParseBean.MyVideo myVideo;
    public boolean playAfterDownload;
    /**
     * Set by openStream from the Content-Length header, which HttpURLConnection reports as -1 when
     * it is absent.
     */
    public long contentLength = 0;
    /**
     * String code: "3" lets playVideo play or fetch the file, while "2" and "1" only show error
     * toasts 2 and 3.
     */
    public String videoStatus;
    public ClassChatDetailBean chatDetailBean;
    public String thumbUrl;
    public boolean isBigImage;
    public boolean autoPlay;
    public boolean isEnabled = true;
    public String timelineId;
    public int from;
    public boolean isCommunityClick;
    public int downloadState = 1;
    /**
     * Built by buildFileName and shared by the cached file, its ".temp" download file and the
     * album copy.
     */
    public String fileName;
    /**
     * Whole-number progress from the download callback, forced to 100 on success.
     */
    public int downloadProgress;
    public String shareContent;
    public String videoUrl;
    public String uniqueId;
    /**
     * Set when download is tapped before the file is cached.
     */
    public boolean downloadRequested;
    public boolean isHuati;
    public boolean canShare;
    Context context;
    public String memoryId;
    public JsCommunityParseBean communityBean;
    TimelineManager presenter;
    private String videoDefinition;
    VideoDownloadView view;

    /**
     * The view must also be a Context, or the cast throws ClassCastException.
     */
    public VideoDownloadHelper(VideoDownloadView view){
        this.view = view;
        this.context = (Context) view;
        presenter = new TimelineManager(this);
    }

    public void handleIntent(Intent intent) {
        videoDefinition = intent.getStringExtra("video_definition");
        memoryId = intent.getStringExtra("memoryId");
        isBigImage = intent.getBooleanExtra("isBigImageAct", false);
        isHuati = intent.getBooleanExtra("ishuati", false);
        canShare = intent.getBooleanExtra("canshare", false);
        from = intent.getIntExtra("from", 0);
        downloadRequested = intent.getBooleanExtra("download", false);
        chatDetailBean = intent.getParcelableExtra("bean");
        communityBean = (JsCommunityParseBean) intent.getSerializableExtra("COMMUNITY_JSCOMMUNITYPARSEBEAN");
        // The community source wins when both beans are present, but only when the intent marks it
        // as a topic video.
        if (isHuati && communityBean != null) {
            isCommunityClick = intent.getBooleanExtra("COMMUNITY_JS_CLICK",false);
            myVideo = communityBean.video;
            // The bean's status is forced to "1", so without a cached file this branch downloads
            // directly when from is 3 and otherwise goes through onDownloadRetry.
            myVideo.video_status = "1";
            thumbUrl = myVideo.video_thum;
            videoUrl = myVideo.video_url;
            view.setTextVideoLength(myVideo.video_length);
            // local file name is built from the last 20 characters of the URL
            fileName = buildFileName(myVideo.video_url);
            videoStatus = myVideo.video_status;
            shareContent = communityBean.share_content;
            view.loadImageViewThum(myVideo.video_thum);
            File f = new File(FileUtils.getVideoCacheDir(), fileName);
            // A cached, non-empty file counts as downloaded, so playVideo will play it locally.
            if (f != null && f.exists() && f.length() > 0) {
                downloadState = STATUS_DOWNLOADED;
                videoStatus = "3";
                view.setViewByStatus();
            } else {
                if (from == 3 || videoStatus == null) {
                    view.setViewByStatus();
                    downloadVideo(myVideo.video_url);
                } else {
                    view.setViewByStatus();
                    if ("3".equals(videoStatus)) {
                        // An empty external storage path means there is nowhere to cache, so the
                        // video plays online instead.
                        if (UiUtils.getExternalStoragePath().equals("")) {
                            playOnline();
                        } else {
                            downloadVideo(myVideo.video_url);
                        }
                    } else if ("1".equals(videoStatus)) {
                        onDownloadRetry(myVideo.video_url);
                    }
                }
            }
            AppLogger.logDebug(VideoDownloadHelper.class.getSimpleName() + " processBiz()", "video_url=" + myVideo.video_url + ",video_status=" + videoStatus + ",from=" + from + ",f.exists()=" + f.exists() + ",Utils.getSDCardDir()=[" + UiUtils.getExternalStoragePath() + "]");
        } else if (chatDetailBean != null) {
            if (!TextUtils.isEmpty(chatDetailBean.video_url) && chatDetailBean.video_url.contains("qiniu") && !chatDetailBean.video_url.contains("https")) {
                chatDetailBean.video_url = chatDetailBean.video_url.replace("http", "https");
            }
            view.setTextVideoLength(chatDetailBean.video_length);
            videoUrl = chatDetailBean.video_url;
            view.loadImageViewThum(chatDetailBean.video_thum);
            // A null URL is passed as "" so buildFileName does not throw.
            fileName = buildFileName(chatDetailBean.video_url == null ? "" : chatDetailBean.video_url);
            videoStatus = chatDetailBean.video_status;
            thumbUrl = chatDetailBean.video_thum;
            shareContent = chatDetailBean.content;
            uniqueId = chatDetailBean.unique_id;
            timelineId = chatDetailBean.timelineid;
            File f = new File(FileUtils.getVideoCacheDir(), fileName);
            if (f != null && f.exists() && f.length() > 0) {
                downloadState = STATUS_DOWNLOADED;
                videoStatus = "3";
                view.setViewByStatus();
            } else {
                // Unlike the community branch, this one goes through startDownload, which also
                // updates the download view.
                if (from == 3 || videoStatus == null) {
                    view.setViewByStatus();
                    startDownload(chatDetailBean.video_url);
                } else {
                    view.setViewByStatus();
                    if ("3".equals(videoStatus)) {
                        if (UiUtils.getExternalStoragePath().equals("")) {
                            playOnline();
                        } else {
                            startDownload(chatDetailBean.video_url);
                        }
                    } else if ("1".equals(videoStatus)) {
                        onDownloadRetry(chatDetailBean.video_url);
                    }
                }
            }
            AppLogger.logDebug(VideoDownloadHelper.class.getSimpleName() + " processBiz()", "video_url=" + chatDetailBean.video_url + ",video_status=" + videoStatus + ",from=" + from + ",f.exists()=" + f.exists() + ",Utils.getSDCardDir()=[" + UiUtils.getExternalStoragePath() + "]");
        } else {
            // With neither source only an error is logged, though fromTimealbumShow still runs.
            AppLogger.logError(VideoDownloadHelper.class.getSimpleName(), "bean=" + chatDetailBean);
        }
        view.fromTimealbumShow();
    }

    /**
     * Keeps at most the last 20 characters: ".../videos/abc/clip01.mp4" gives
     * "ideos/abc/clip01.mp4", then "ideos_abc_clip01.mp4" after separators become underscores so
     * the name stays inside the cache directory. URLs sharing their last 20 characters share one
     * file.
     */
    private static String buildFileName(String url) {
        String name = url.length() <= 20 ? url : url.substring(url.length() - 20);
        name = name.replace('/', '_').replace('\\', '_');
        return StringUtils.appendSuffixIfMissing(name, ".mp4");
    }

    /**
     * Returns null on any failure, after logging it; on success the caller owns the stream and
     * must close it.
     */
    public InputStream openStream(String str) {
        InputStream inputStream = null;
        try {
            URL url = new URL(str);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            inputStream = connection.getInputStream();
            contentLength = connection.getContentLength();
        } catch (Exception e) {
            AppLogger.logInfo("下载失败", e);
        }
        return inputStream;
    }

    /**
     * Expects the cached file to exist. The copy and the media registration run on HttpExecutor's
     * background task, and success or failure reaches the view as a message.
     */
    protected void saveVideoToAlbum() {
        EventTracker.getInstance().trackKinderVideoView(context, 4);
        HttpExecutor.executeCached(new Runnable() {
            @Override
            public void run() {
                final String file = StringUtils.appendSuffixIfMissing(FileUtils.getCameraDir() + "/" + fileName, ".mp4");
                try {
                    FileUtils.copyFile(FileUtils.getVideoCacheDir() + "/" + fileName, file);
                    view.downloadSendMsg(MSG_DOWNLOAD_SUCCESS, 0);
                } catch (IOException e) {
                    view.downloadSendMsg(MSG_DOWNLOAD_FAILED, 0);
                    e.printStackTrace();
                }

                // Registration is tried even when the copy failed, and any Throwable here is
                // swallowed.
                try {
                    ContentResolver cr = context.getContentResolver();
                    Uri external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    long dateTaken = System.currentTimeMillis();
                    File videoFile = new File(file);
                    ContentValues cv = buildVideoValues(context, videoFile, dateTaken);
                    Uri uri = cr.insert(external, cv);
                    AppLogger.logError("videodownload", "loadUri--->" + uri);
                } catch (Throwable t) {

                }
            }
        });
    }

    /**
     * All three dates get the same millisecond timestamp; SIZE is read when this runs and is 0 if
     * the file is missing.
     */
    public ContentValues buildVideoValues(Context ctx, File videoFile, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, time);
        values.put(MediaStore.Video.Media.DATE_ADDED, time);
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, videoFile.length());
        return values;
    }

    /**
     * The data goes to fileName plus ".temp" so the length checks elsewhere never treat a partial
     * file as cached. Exceptions thrown while starting the download go to CrashReport instead of
     * the caller.
     */
    public void downloadVideo(String video_url) {
        try {
            if (TextUtils.isEmpty(video_url)) {
                view.showErrorToast(1);
            } else {
                view.downloadSendMsg(MSG_PROGRESS, 0);
                HttpClient.getInstance().download(video_url, new File(FileUtils.getVideoCacheDir(), fileName + ".temp"), new DownloadCallback() {
                    @Override
                    public void onDownloadProgress(int byteCount, float downProgress, long byteTotal) {
                        // Fractional progress is truncated, so 42.9 becomes 42.
                        downloadProgress = (int) downProgress;
                        view.downloadSendMsg(MSG_PROGRESS, 0);
                        // Only below 90 is the state set to downloading; from 90 on it keeps its
                        // earlier value until onSuccess.
                        if (downloadProgress < 90) {
                            downloadState = STATUS_DOWNLOADING;
                        }
                    }

                    @Override
                    public void onSuccess(int byteCount, String rsp) {
                        super.onSuccess(byteCount, rsp);
                        // The finished ".temp" file becomes the cached video the checks look for.
                        new File(FileUtils.getVideoCacheDir(), fileName + ".temp").renameTo(new File(FileUtils.getVideoCacheDir(), fileName));
                        // Progress is forced to 100 whatever the last callback reported.
                        downloadProgress = 100;
                        downloadState = STATUS_DOWNLOADED;
                        view.downloadSendMsg(MSG_PROGRESS, 0);
                    }

                    @Override
                    public void onFailure(int byteCount, Throwable err) {
                        super.onFailure(byteCount, err);
                        // downloadState is not reset here, so it keeps its previous value.
                        view.downloadSendMsg(MSG_DOWNLOAD_FAILED, 0);
                    }
                });
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * With a timeline id, updateStatus runs first so the presenter receives the new "3" or "2";
     * the other two branches behave the same.
     */
    private void handleTimelineStatus(boolean shouldDownload) {
        if (!TextUtils.isEmpty(timelineId)) {
            updateStatus(shouldDownload);
            presenter.updateTimelineStatus(timelineId, videoStatus);
        } else if (isHuati) {
            updateStatus(shouldDownload);
        } else {
            updateStatus(shouldDownload);
        }
    }

    /**
     * true sets "3" and downloads the chat bean's URL if there is one, else myVideo's; with
     * neither present this throws NullPointerException.
     */
    private void updateStatus(boolean shouldDownload) {
        if (shouldDownload) {
            videoStatus = "3";
            downloadVideo(chatDetailBean == null ? myVideo.video_url : chatDetailBean.video_url);
        } else {
            videoStatus = "2";
        }
        view.downloadSendMsg(MSG_STATUS_CHANGED, 0);
    }

    /**
     * Status "60" or "61" means ready and starts a download, "51" marks the video as "2", and
     * anything else as "1". An absent "data" array is ignored.
     */
    public void parseStatusResponse(JSONObject rsp){
        JSONArray array = rsp.optJSONArray("data");
        if (array != null && array.length() > 0) {

            try {
                // Only the first element is read; a JSONException is printed and leaves every
                // field unchanged.
                JSONObject jsonObj = array.getJSONObject(0);
                String statuString = jsonObj.optString("status");
                AppLogger.logDebug(",updateViewAndService()", "statuString=" + statuString);
                if ("60".equals(statuString) || "61".equals(statuString)) {
                    handleTimelineStatus(true);
                } else {
                    if ("51".equals(statuString)) {
                        handleTimelineStatus(false);
                    } else {
                        videoStatus = "1";
                        view.downloadSendMsg(MSG_STATUS_CHANGED, 0);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The URL comes from updateStatus's choice of bean, not from video_url.
     */
    private void onDownloadRetry(final String video_url) {
        updateStatus(true);
    }

    /**
     * trackEvent only controls the analytics event sent after a local play starts.
     */
    public void playVideo(boolean trackEvent) {
        if ("3".equals(videoStatus)) {
            String path = (FileUtils.getVideoCacheDir() + "/" + fileName);
            File file = new File(path);
            AppLogger.logError("ffmpeg", path);
            if (file != null && file.exists() && file.length() > 0) {
                Intent intent = new Intent();
                intent.putExtra("pathVideo", path);
                intent.putExtra("isOnLine", false);//播放本地
                intent.putExtra("path", FileUtils.getVideoCacheDir() + "/" + fileName);
                intent.putExtra("isRecordEnter", false);
                intent.putExtra("canshare", false);
                intent.putExtra("autostart", true);
                intent.putExtra("video_definition", videoDefinition);
                view.startVideoPlay(intent);
                if (trackEvent) {
                    UmengUtils.onEvent(context, context.getString(R.string.event_play_video));
                }
            } else {
                AppLogger.logError("ffmpeg", "videodownload ==" + videoUrl);
                // With status "3" but no cached file, the flag is set and the file is downloaded
                // from videoUrl.
                playAfterDownload = true;
                downloadVideo(videoUrl);
            }
        } else if ("2".equals(videoStatus)) {
            view.showErrorToast(2);
        } else if ("1".equals(videoStatus)) {
            view.showErrorToast(3);
        }
    }

    /**
     * Does nothing without a chat bean, so community videos never play online here.
     */
    private void playOnline() {
        if (chatDetailBean != null) {
            Intent intent = new Intent();
            intent.putExtra("pathVideo", chatDetailBean.video_url);
            intent.putExtra("isOnLine", true);//播放在线
            intent.putExtra("bean", chatDetailBean);
            intent.putExtra("from", from);
            intent.putExtra("isRecordEnter", false);
            intent.putExtra("ishuati", isHuati);
            intent.putExtra("canshare", canShare);
            intent.putExtra("video_definition", videoDefinition);
            view.startVideoPlayOnLine(intent);
        }
    }

    /**
     * Tapping while downloading or in state 1 only shows toast 4 and records the request;
     * STATUS_PREPARING does nothing.
     */
    public void onDownloadClick() {
        if (downloadState == STATUS_DOWNLOADED) {
            saveVideoToAlbum();
        } else if (downloadState == STATUS_DOWNLOADING) {
            view.showErrorToast(4);
            this.downloadRequested = true;
        } else if (downloadState == 1) {
            view.showErrorToast(4);
            this.downloadRequested = true;
        }
    }

    /**
     * The download view is updated even for an empty URL, which then downloads nothing.
     */
    private void startDownload(String video_url) {
        view.setDownloadViewStatus();
        if (!TextUtils.isEmpty(video_url)) {
            // Both branches call downloadVideo; the TBS branch also swallows any Throwable.
            if (context == null || !TbsVideo.canUseTbsPlayer(context)) {
                downloadVideo(video_url);
            } else {
                downloadSafely(video_url);
            }
        }
    }

    private void downloadSafely(String video_url) {
        try {
            downloadVideo(video_url);
        } catch (Throwable e) {
        }

    }

    /**
     * memoryId comes from the intent extra and may be null.
     */
    public void deleteMemory() {
        presenter.deleteMemory(memoryId);
    }

    public void shareToTimeline() {
        // Needs a chat bean, otherwise this throws NullPointerException.
        presenter.addVideoToTimeline(chatDetailBean.video_url, chatDetailBean.timelineid);
    }

    /**
     * Passes the presenter's delete result to the view unchanged.
     */
    public void onTimelineDeleted(MemoryBabyDeleteParseBean parseBean){
        view.responseTimelineDelete(parseBean);
    }

    /**
     * Reuses the view's numbered toast types.
     */
    public void showError(int error){
        view.showErrorToast(error);
    }

    public void onTimelineAdded(){
        view.responseTimelineAdd();
    }

}
