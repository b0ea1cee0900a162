/*
 * Runs a persistent queue of publishes, each carrying images or a video plus text, and sends them
 * one at a time. The queue, publishList, is restored from preferences in onCreate, grown by
 * onStartCommand and steered by cancel, pause and restart local broadcasts. Each item goes through
 * startPublish, then either per-image uploads through UploadManager2 or video compression followed
 * by VideoUploadManager, then submitPublish, whose HTTP result reaches PublishResultCallback.
 * Success goes to finishPublish and failure to handleUploadError or handlePublishFailure, and each
 * of these picks the next eligible item. currentPublish, currentImage and isUploading are shared
 * by all these steps and the asynchronous callbacks, and every save rewrites the whole queue to
 * preferences and broadcasts it to the UI.
 */
package com.ralvodor.publish;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.LogVideoInfo;
import com.ralvodor.bean.PublishSuccessParseBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpExecutor;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager2;
import com.ralvodor.http.VideoUploadManager;
import com.ralvodor.util.EventTracker;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.tracker.device.TrafficUtil;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.uploadvideo.UploadVideoParseBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.CrashHandler;
import com.ralvodor.util.DateUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.NotificationHelper;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.video.VideoCompressor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The service cannot be bound, since onBind returns null; callers drive it with startService
 * intents and with local broadcasts that commandReceiver handles.
 */
public class PublishService extends Service {

    private final String logTag = "PublishService";
    /**
     * The item now being uploaded or submitted, or null when idle; upload and HTTP callbacks read
     * it on arrival, so clearing it makes late callbacks see no item.
     */
    public volatile ChatdetailPublish currentPublish = null;
    /**
     * The entry of currentPublish.images being uploaded; it is always taken as images.get(0) and
     * set to null once an upload has succeeded.
     */
    private Image currentImage;
    /**
     * Receives videoLogInfo and the exception when a video upload fails.
     */
    private CrashHandler uploadTracker = CrashHandler.getInstance();
    /**
     * Taken from the start intent; only when this and singleImage are both true does
     * uploadNextImage turn on UploadManager2 compression.
     */
    private boolean showImage;
    private boolean singleImage;

    private boolean isPublish = true;

    private String errorText = "";
    /**
     * One callback serves all three submit endpoints; it tells them apart by the request flag it
     * receives.
     */
    private HttpCallback requestCallback = new PublishResultCallback();

    /**
     * Set in onCreate and read by the static uploadHandler, so that handler needs the service to
     * have been created before it gets a message.
     */
    private static Context appContext;

    /**
     * Indexes into imagesloaded of local images that still had no uploadname when submitPublish
     * ran; handleUploadError replaces the list with an empty one.
     */
    private ArrayList<Integer> pendingImageIndexes = new ArrayList<Integer>();

    /**
     * pTempTimeid values whose submit request has gone out; submitPublish refuses to send an id
     * twice, and every server response clears the list.
     */
    private ArrayList<Number> uploadingIds = new ArrayList<Number>();
    /**
     * pTempTimeid values the server accepted; entries are only ever added, so a later submit of
     * the same id goes straight to finishPublish with no request.
     */
    private ArrayList<Number> finishedIds = new ArrayList<Number>();
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * True from startPublish until a failure, cancel, pause or server response; onStartCommand and
     * the restart action start a new item only while it is false.
     */
    boolean isUploading = false;
    /**
     * The send queue in send order; each save writes its entries to preferences under keys
     * numbered from 1.
     */
    private ArrayList<ChatdetailPublish> publishList;
    Gson gson;
    GsonBuilder gsonBuilder;


    /**
     * Whatever the message holds, it is answered by broadcasting the restart action with
     * operByUser true, which commandReceiver treats as a restart asked for by the user.
     */
    public static Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.logError("UploadPicContainsKey", "  PublishService.uploadHandler  LocalBroadcastManager.");
            Intent intent = new Intent().setAction("android.ralvodor.publishdetail.restart");
            intent.putExtra("operByUser", true);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    };

    ;

    /**
     * Restores the queue saved by saveAndBroadcastList and registers commandReceiver; the restore
     * runs under the list lock because the receiver locks the same list.
     */
    @Override
    public void onCreate() {
        long time = System.currentTimeMillis();
        super.onCreate();
        appContext = this;
        AppLogger.logDebug("ralvodor", this.getClass().getName() + "___onCreate()__");
        gsonBuilder = new GsonBuilder();
        // excludeFieldsWithoutExposeAnnotation makes toJson in saveAndBroadcastList skip every
        // field that lacks @Expose.
        gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();

        publishList = new ArrayList<ChatdetailPublish>();
        // Preferences are set up before the saved count is read below.
        PrefsHelper.init(this);

        synchronized (publishList) {
            int count = PrefsHelper.getInt(AppConstants.PUBLISH_COUNT_KEY, 0);
            // Keys run from 1 to count to match the numbering used when saving; an entry that
            // PublishParser turns into null is dropped, so the list can be shorter than count.
            for (int i = 1; i <= count; i++) {
                String str = PrefsHelper.getString(
                        AppConstants.PUBLISH_ITEM_KEY_PREFIX + i, "");
                ChatdetailPublish publish = PublishParser.parse(str);
                if (publish != null) {
                    publishList.add(publish);
                }
            }
            // The receiver has no branch for the connectivity action, so a broadcast of it only
            // reaches the EventBus post that runs for every action.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.ralvodor.publishdetail.cancel");
            intentFilter.addAction("android.ralvodor.publishdetail.pause");
            intentFilter.addAction("android.ralvodor.publishdetail.restart");
            LocalBroadcastManager.getInstance(PublishService.this).registerReceiver(
                    commandReceiver, intentFilter);
        }
    }
    /**
     * Written here and in commandReceiver: set true on each start command, false on cancel and on
     * pause of a running item.
     */
    public static boolean serviceRunning = true;
    /**
     * Set when the queued publishes are restarted; cleared on cancel or pause.
     */
    public static boolean restartFlag = false;

    /**
     * Adds the publish passed in the intent to the queue, saves and notifies, and starts it at
     * once only when nothing is uploading; the return value is whatever Service.onStartCommand
     * returns.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        long time = System.currentTimeMillis();
        serviceRunning = true;

        if (intent != null) {
            showImage = intent.getBooleanExtra("isShowImg", false);
            singleImage = intent.getBooleanExtra("isSingleImg", false);
            isPublish = intent.getBooleanExtra("isPublish", true);

            ChatdetailPublish chatdetailPublish = (ChatdetailPublish) intent.getSerializableExtra("chatdetailPublish");

            if (chatdetailPublish != null) {
                AppLogger.logInfo("启动服务", "isuploading=" + isUploading + ",chatdetailPublish.timelineid="
                        + chatdetailPublish.timelineid + ", publishs.size()=" + publishList.size());
                // statu 0 makes the item eligible for the next-item scans in finishPublish and in
                // the error handlers.
                chatdetailPublish.statu = 0;
                // Transmit byte baseline that reportTraffic compares against after the server
                // responds.
                chatdetailPublish.traffic = TrafficUtil.getTxBytes(this);

                //重发
                int publishIdFromOutBox = intent.getIntExtra("publishIdFromOutBox", -1);
                // A resend from the outbox replaces the entry at its old index so the order stays
                // the same; for example with three entries and index 1 the middle one is swapped.
                // The index must be below the list size, since remove throws otherwise.
                if (publishIdFromOutBox >= 0 && publishList.size() != 0) {
                    publishList.remove(publishIdFromOutBox);
                    publishList.add(publishIdFromOutBox, chatdetailPublish);
                } else {
                    publishList.add(chatdetailPublish);
                }

                // Both values of sendnow take the same path: save and show the notification, then
                // start only when there is no current item and no upload running; otherwise the
                // item waits for the next-item scan.
                boolean sendNow = intent.getBooleanExtra("sendnow", true);
                if (sendNow) {
                    showNotificationAndSave(publishList);
                    if (currentPublish == null && !isUploading) {
                        startPublish(chatdetailPublish);
                    }
                } else {
                    showNotificationAndSave(publishList);
                    if (currentPublish == null && !isUploading) {
                        startPublish(chatdetailPublish);
                    }

                }

            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Shows the sending notification when the current item exists and has not failed, or when
     * there is no current item and the queue is not empty; for example, no current item and an
     * empty list shows nothing but still saves a count of 0. Saving uses scene 1, so statuses are
     * kept as they are.
     */
    private void showNotificationAndSave(ArrayList<ChatdetailPublish> arrPush) {
        //如果当前等待发送的数据大于0时
        if ((currentPublish != null && currentPublish.statu != -1) || (currentPublish == null && arrPush != null && arrPush.size() > 0)) {
            NotificationHelper.getInstance(PublishService.this).showNotification(NotificationHelper.DEFAULT_NOTIFY_ID,
                    getString(R.string.noti_title), getString(R.string.noti_send),
                    new Intent(PublishService.this, OutBoxActivity.class));
        }
        saveAndBroadcastList(arrPush, 1, true, false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is reached only by intents and
        // broadcasts.
        return null;
    }

    @Override
    public void onDestroy() {
        // The queue is saved, every entry paused (scene 0), before the list is cleared, so the
        // outbox keeps the pending publishes when the service is destroyed.
        super.onDestroy();
        saveAndBroadcastList(publishList, 0, true, false);
        if (publishList != null) {
            publishList.clear();
        }
        // Stops commandReceiver, which was registered in onCreate, from getting further
        // broadcasts.
        LocalBroadcastManager.getInstance(PublishService.this).unregisterReceiver(commandReceiver);
    }

    /**
     * Handles cancel, pause and restart under the queue lock. Items are matched by pTempTimeid,
     * and an empty PublishSuccessParseBean is posted on the EventBus for every action received,
     * even for actions it has no branch for.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (publishList) {
                long time = System.currentTimeMillis();
                PublishSuccessParseBean publishResultNotify = new PublishSuccessParseBean();
                //1、 取消发动态
                if ("android.ralvodor.publishdetail.cancel".equals(intent.getAction())) {
                    // Cancelling the running item stops all three uploaders and calls
                    // finishPublish with isFromCancel true, so the item is removed and the next
                    // one is not started automatically.
                    if (intent != null && intent.getSerializableExtra("chatdetailPublish") != null) {
                        serviceRunning = false;
                        restartFlag = false;
                        ChatdetailPublish chatdetailPublish = (ChatdetailPublish) intent
                                .getSerializableExtra("chatdetailPublish");
                        //如果取消的是当前正在发送的动态，则停止发送
                        if (currentPublish != null
                                && chatdetailPublish.pTempTimeid == currentPublish.pTempTimeid) {
                            BaseUploader.getInstance().cancel();
                            UploadManager2.getInstance().cancel();
                            VideoUploadManager.getInstance().cancel();
                            isUploading = false;
                            finishPublish(currentPublish, true);
                        } else {
                            // 2、 非当前项 删除项
                            for (int i = 0; i < publishList.size(); i++) {
                                ChatdetailPublish temp = publishList.get(i);

                                if (temp.pTempTimeid == chatdetailPublish.pTempTimeid) {
                                    publishList.remove(temp);
                                }
                            }
                            saveAndBroadcastList(publishList, 1, true, false);
                        }

                    }
                    // popToast defaults to true, so the delete toast appears unless the sender
                    // passes false.
                    if (intent.getBooleanExtra("popToast", true)) {
                        ToastUtils.showCenterToast(PublishService.this, getString(R.string.publish_delete_success));
                    }
                }

                // Pause acts only while an item is current: it stops every uploader and marks
                // every queued entry 3, then saves and clears currentPublish. When idle, the
                // broadcast only updates operatedByUser.
                if ("android.ralvodor.publishdetail.pause".equals(intent.getAction())) {
                    // 1、 当前项 停止发动态
                    if (currentPublish != null) {
                        serviceRunning = false;
                        restartFlag = false;
                        BaseUploader.getInstance().cancel();
                        UploadManager2.getInstance().cancel();
                        VideoUploadManager.getInstance().cancel();
                        currentPublish.statu = 3;
                        isUploading = false;
                        for (int i = 0; i < publishList.size(); i++) {
                            ChatdetailPublish temp = publishList.get(i);
                            temp.statu = 3;
                        }

                        saveAndBroadcastList(publishList, 1, true, false);

                        currentPublish = null;

                    }
                    // Read in the image upload callback to decide whether a null response clears
                    // the image's uploadname.
                    operatedByUser = intent.getBooleanExtra("operByUser", false);
                }
                EventBus.post(publishResultNotify);

                // Restart resets every entry to 0 and makes the first entry current with statu 1.
                // For example, two paused entries A and B become A at 1 and B at 0, and A is
                // started unless an upload is still running. clearCancel lifts the cancel set by
                // an earlier pause or cancel.
                if ("android.ralvodor.publishdetail.restart".equals(intent.getAction())) {
                    if (publishList.size() > 0) {
                        BaseUploader.getInstance().clearCancel();
                        VideoUploadManager.getInstance().pause();

                        restartFlag = true;
                        for (int i = 0; i < publishList.size(); i++) {
                            ChatdetailPublish temp = publishList.get(i);
                            temp.statu = 0;
                        }

                        currentPublish = publishList.get(0);
                        currentPublish.statu = 1;
                        showNotificationAndSave(publishList);
                        if (!isUploading) {
                            AppLogger.logError("publish=========loadvideo");
                            startPublish(currentPublish);
                        }
                    }
                    operatedByUser = intent.getBooleanExtra("operByUser", false);

                }

            }
        }

    };
    /**
     * Created in startPublish for a video item; its videoResult is filled in and handed to
     * uploadTracker when the video upload fails.
     */
    private LogVideoInfo videoLogInfo;
    long timestamp;
    private boolean hasPendingState;

    /**
     * Persists and broadcasts the queue. With needResetState it writes the count and each item's
     * JSON; scene 0 first sets every item's statu to 3, which changes the items themselves.
     * finishedOnce adds an ENDUPDATE broadcast after viewUpdate. Without needResetState only a
     * progress broadcast is sent; every call in this file passes true, and progress-only
     * broadcasts come from broadcastProgressUpdate.
     */
    private synchronized void saveAndBroadcastList(ArrayList<ChatdetailPublish> arrPush, int scene, boolean needResetState, boolean finishedOnce) {
        synchronized (arrPush) {
            long time = System.currentTimeMillis();
            if (needResetState) {
                int length = arrPush.size();
                // The count is written before the items, and keys above the new count are left in
                // place. For example, going from 3 saved items to 2 leaves key 3 behind, but
                // onCreate reads only up to the stored count of 2.
                PrefsHelper.putIntSync(AppConstants.PUBLISH_COUNT_KEY, length);
                int j = 1;
                for (int i = 0; i < arrPush.size(); i++) {
                    ChatdetailPublish publish = arrPush.get(i);
                    if (scene == 0) {
                        publish.statu = 3;
                    }
                    String str = gson.toJson(publish);

                    PrefsHelper.putStringSync(AppConstants.PUBLISH_ITEM_KEY_PREFIX + j, str);
                    AppLogger.logError("ffmpeg", "updateSPOutbox=====> is save" + str);
                    j++;

                }
                if (finishedOnce) {
                    Intent intent = new Intent().setAction("android.ralvodor.publishdetail.viewUpdate");
                    // The whole list goes in the intent as a Serializable extra, so receivers get
                    // the items together with their current statu and progress.
                    intent.putExtra("chatdetailPublishs", arrPush);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    AppLogger.logDebug(logTag, "PUBLISH_BR_ACTION_UPDATE");


                    Intent intent1 = new Intent().setAction("android.ralvodor.publishdetail.ENDUPDATE");
                    intent1.putExtra("chatdetailPublishs", arrPush);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                    AppLogger.logDebug(logTag, "PUBLISH_ACTION_ENDUPDATE");
                } else {
                    Intent intent = new Intent().setAction("android.ralvodor.publishdetail.viewUpdate");
                    intent.putExtra("chatdetailPublishs", arrPush);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    AppLogger.logDebug(logTag, "PUBLISH_ACTION_ENDUPDATE");
                }

            } else {
                Intent intent = new Intent().setAction("android.ralvodor.publishdetail.viewprogressUpdate");
                intent.putExtra("chatdetailPublishs", arrPush);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    /**
     * Removes currentPublish, not the argument, which is not read, from the queue, and saves with
     * finishedOnce so the UI gets its final update. Unless cancelling, it starts the first entry
     * with statu 0 or 1, so paused (3) and failed (-1) entries stay put. The notification is
     * cancelled after that start, and startPublish does not show one again.
     */
    private void finishPublish(ChatdetailPublish chatdetailPublish, boolean isFromCancel) {
        synchronized (publishList) {
            long time = System.currentTimeMillis();
            isUploading = false;
            publishList.remove(currentPublish);

            // 如果动态发送完毕，显示最后一次
            saveAndBroadcastList(publishList, 1, true, true);

            // Cleared before the scan so that it stays null when no entry qualifies.
            currentPublish = null;
            //取消时不继续发送下一条
            if (!isFromCancel) {
                for (int i = 0; i < publishList.size(); i++) {
                    if (publishList.get(i).statu == 0 || publishList.get(i).statu == 1) {
                        currentPublish = publishList.get(i);
                        startPublish(currentPublish);
                        break;
                    }
                }
            }
            NotificationHelper.getInstance(PublishService.this).cancel(NotificationHelper.DEFAULT_NOTIFY_ID);
        }
    }


    /**
     * Marks the item current with statu 1 and sets isUploading. With images it saves so the UI
     * shows the running state, takes the first image, and goes to the video path when
     * isHasSendVideo is set or the image path otherwise. An empty, non-null image list skips
     * uploads and submits at once; a null list starts no upload.
     */
    private void startPublish(ChatdetailPublish chatdetailPublish) {
        synchronized (publishList) {
            long time = System.currentTimeMillis();
            isUploading = true;

            this.currentPublish = chatdetailPublish;
            currentPublish.statu = 1;
            // 有视频的载入视频，无视频的载入文件
            if (currentPublish.images != null && currentPublish.images.size() > 0) {
                saveAndBroadcastList(publishList, 1, true, false);
                // For a video item the first entry of images is used as currentImage as well, and
                // its uploadSize is what the video progress callback updates.
                currentImage = currentPublish.images.get(0);
                AppLogger.logError("no_hasVideo", "===>" + currentImage.path);
                if (currentPublish.isHasSendVideo) {
                    videoLogInfo = new LogVideoInfo();
                    videoLogInfo.videoUrl = currentPublish != null ? currentPublish.sendVideoPath : "";

                    uploadVideo();
                    AppLogger.logDebug("currFinishUploadSet", "loadVideoData()" + currentImage.path);

                } else {

                    uploadNextImage();
                    AppLogger.logDebug("currFinishUploadSet", "loadFileData()" + currentImage.path);


                }
            }
            // 没有待上传的文件时直接提交动态
            if (currentPublish.images != null && currentPublish.images.size() == 0) {
                submitPublish();
            }
        }
    }


    /**
     * Uploads currentImage and, on success, moves on to the next image, to the video or to the
     * submit. Each call adds currentPublish to VideoCompressor.publishItems again. An image whose
     * path is already a URL needs no upload: it is moved straight to imagesloaded and the method
     * calls itself for the next one.
     */
    private void uploadNextImage() {
        synchronized (publishList) {
            VideoCompressor.publishItems.add(currentPublish);
            imageUploadStartTime = System.currentTimeMillis();
            // 显示图片且为单张图片时
            UploadManager2.getInstance().setCompress(!showImage || !singleImage ? false : true);
            String uploadPath = null;
            if (currentImage != null) {
                uploadPath = currentImage.path;
            }
            if (currentImage != null && StringUtils.isUrl(currentImage.path)) {
                currentPublish.images.remove(currentImage);
                currentPublish.imagesloaded.add(currentImage);
                if (!ClickUtil.isEmpty(currentPublish.images)) {
                    currentImage = currentPublish.images.get(0);
                    uploadNextImage();
                }
            } else {
                // The upload is handed the path and the image's own isCompress flag; results come
                // back through the two anonymous callbacks below.
                UploadManager2.getInstance().upload(uploadPath, currentImage.isCompress,
                        currentPublish, new UploadManager2.UploadCallback() {
                            @Override
                            public void onUploaded(UploadImageParseBean response) {

                                AppLogger.logError("tempFile", "errorPublish();www" + response);
                                String timelineid = null;
                                String checkinid = null;

                                if (currentImage != null) {
                                    timelineid = currentImage.timelineid;
                                    checkinid = currentImage.checkinid;
                                    // A null response clears uploadname only when the user has not
                                    // just paused or restarted; otherwise the user flag is
                                    // consumed here and reset to false.
                                    if (response == null && !operatedByUser) {
                                        currentImage.uploadname = "";
                                    } else {
                                        operatedByUser = false;
                                    }
                                }
                                if (currentImage != null && currentPublish != null) {
                                    timelineid = currentImage.timelineid;
                                    checkinid = currentImage.checkinid;
                                    if (currentPublish.images != null
                                            && currentPublish.images.size() > 0) {
                                        // A missing url clears uploadname, so submitPublish skips
                                        // that image and records its index in pendingImageIndexes.
                                        if (response == null
                                                || TextUtils.isEmpty(response.url)) {
                                            currentImage.uploadname = "";
                                        }
                                        // The network check comes after the response; when
                                        // offline, the item is failed even if a response arrived.
                                        if (UiUtils.isNetworkConnected(PublishService.this)) {

                                            if (response != null) {
                                                // A non-empty hash goes through recordImageUploaded,
                                                // which moves the image into imagesloaded when a
                                                // matching map entry is found and the url is
                                                // present.
                                                if (!TextUtils.isEmpty(response.hash)) {

                                                    recordImageUploaded(
                                                            currentPublish.currFinishUploadMap,
                                                            currentImage.path, response.hash,
                                                            currentPublish.pTempTimeid,
                                                            response.imageurl);
                                                    AppLogger.logError("tempFile",
                                                            "添加成功" + response.hash
                                                                    + response.imageurl
                                                                    + currentImage.path
                                                    );
                                                } else {

                                                    AppLogger.logError("tempFile",
                                                            "删除成功" + response.hash
                                                                    + response.imageurl
                                                                    + currentImage.path
                                                    );

                                                }
                                                // With an empty hash, and only when the active
                                                // uploader type is not Qiniu, the path-keyed match
                                                // in recordVerifiedImage is tried instead.
                                                if (TextUtils.isEmpty(response.hash) && BaseUploader.getInstance().getActiveType() != BaseUploader.UploadType.Qiniu) {
                                                    recordVerifiedImage(
                                                            currentPublish.currFinishUploadMap,
                                                            currentImage.path, currentPublish.pTempTimeid, response.imageurl);


                                                }
                                                AppLogger.logError("", "网络正常");

                                            }


                                        } else {
                                            handlePublishFailure();
                                            return;
                                        }
                                        // With no imageurl the matching map entry is dropped
                                        // through recordVerifiedImage with an empty url, which
                                        // leaves the image in images, and the item is then failed.
                                        if (response == null
                                                || (response != null && TextUtils.isEmpty(response.imageurl))) {

                                            if (currentPublish != null && currentImage != null) {
                                                recordVerifiedImage(
                                                        currentPublish.currFinishUploadMap,
                                                        currentImage.path, currentPublish.pTempTimeid, "");
                                            }
                                            handlePublishFailure();
                                            return;
                                        }
                                        // currentImage is cleared first, so a later callback for
                                        // this image finds it null and takes the failure branch.
                                        currentImage = null;
                                        if (currentPublish != null) {
                                            if (currentPublish.images == null
                                                    || currentPublish.images.size() == 0) {
                                                submitPublish();
                                            } else {
                                                currentImage = currentPublish.images
                                                        .get(0);
                                                AppLogger.logVerbose("上传到又拍云",
                                                        "image="
                                                                + currentImage);

                                                // When the next entry is the video file,
                                                // startPublish is entered again, which takes
                                                // images.get(0) once more and goes to the video
                                                // upload.
                                                if (currentPublish.isHasSendVideo
                                                        && currentImage.path
                                                        .equals(currentPublish.sendVideoPath)) {
                                                    startPublish(currentPublish);
                                                } else {
                                                    uploadNextImage();
                                                }
                                            }
                                            // 保存并刷新发送队列
                                            saveAndBroadcastList(publishList, 1, true, false);
                                        }
                                    }
                                    // 当当前的对象被释放时
                                } else {
                                    // Reached when currentImage or currentPublish was cleared
                                    // meanwhile, for example by a pause; handlePublishFailure does
                                    // nothing more than clear isUploading when there is no current
                                    // item.
                                    handlePublishFailure();
                                    // 当发送失败时，保证下次还可以继续发送
                                    isUploading = false;
                                }

                            }

                            @Override
                            public void onFailed(Exception e) {
                                handlePublishFailure();
                            }
                        }, new UploadManager2.ProgressListener() {

                            @Override
                            public boolean equals(Object o) {
                                return super.equals(o);
                            }

                            @Override
                            public void onProgress(float percent) {

                                if (currentImage != null) {
                                    // uploadSize is derived from the fraction reported: with
                                    // percent 0.5 and totalSize 2000 it becomes 1000, and
                                    // resetProgress then recomputes the item's progress.
                                    currentImage.uploadSize = (int) (percent * 1.0f * currentImage.totalSize);

                                }
                                if (currentPublish != null) {
                                    currentPublish.resetProgress();

                                }

                                // Saves are throttled to one per 300 ms via lastProgressTime,
                                // because each save rewrites every queued item to preferences.
                                if (System.currentTimeMillis() - lastProgressTime > 300) {
                                    saveAndBroadcastList(publishList, 1, true, false);
                                    lastProgressTime = System.currentTimeMillis();
                                }


                            }
                        });
            }
        }
    }

    /**
     * Matches an upload result against currFinishUploadMap. The key is the first
     * currVerificationImage path plus tempTimeid when that file exists and is not empty, else path
     * plus tempTimeid; for example path /a.jpg with id 42 gives /a.jpg42. An entry whose key and
     * value match, or any entry whose value equals hashkey, is removed and true returned; a null
     * map or no match returns false. currentPublish must be non-null on entry.
     */
    public boolean recordImageUploaded(
            ConcurrentHashMap<String, String> currFinishUploadMap, String path,
            String hashkey, long tempTimeid, String imageurl) {

        String tempFile = null;

        if (currentPublish.currVerificationImage.size() > 0) {
            tempFile = currentPublish.currVerificationImage.get(0);
        }
        String map_value_first = path + tempTimeid;

        AppLogger.logError("seletetempFile", "====>" + tempFile);
        File file = null;
        if (!TextUtils.isEmpty(tempFile)) {
            file = new File(tempFile);
        }

        String map_value_new;
        if (TextUtils.isEmpty(tempFile) || file == null || file.length() < 1) {
            map_value_new = path + tempTimeid;
        } else {
            map_value_new = tempFile + tempTimeid;
        }

        if (currFinishUploadMap != null) {
            Iterator<java.util.Map.Entry<String, String>> entries = currFinishUploadMap
                    .entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                if (map_value_new.equals(entry.getKey())
                        && hashkey.equals(entry.getValue())) {
                    // The first pending verification path is dropped only when a url came back, so
                    // a retry can still use it otherwise.
                    if (!(TextUtils.isEmpty(imageurl))) {

                        if (currentPublish.currVerificationImage.size() > 0) {
                            currentPublish.currVerificationImage.remove(0);

                        }

                    }

                    currFinishUploadMap.remove(entry.getKey());
                    // 更新Image并置入imagesloaded


                    if (currentPublish != null && currentImage != null && !TextUtils.isEmpty(imageurl)) {
                        AppLogger.logError("hash", "4====>" + containsImagePath(currentPublish.images, currentImage.path));
                        // The image is moved only while it is still in images, so a second match
                        // for the same path does not add it to imagesloaded twice.
                        if (containsImagePath(currentPublish.images, currentImage.path)) {
                            Image image = currentImage;
                            currentPublish.images.remove(currentImage);
                            currentImage.uploadname = imageurl;

                            currentPublish.imagesloaded.add(image);
                            AppLogger.logError("hash", "5====>" + hashkey);

                        }

                    }
                    return true;
                } else if (hashkey.equals(entry.getValue())) {
                    if (!(TextUtils.isEmpty(imageurl))) {

                        if (currentPublish.currVerificationImage.size() > 0) {
                            currentPublish.currVerificationImage.remove(0);

                        }

                    }

                    currFinishUploadMap.remove(entry.getKey());
                    // 更新Image并置入imagesloaded


                    if (currentPublish != null && currentImage != null && !TextUtils.isEmpty(imageurl)) {
                        AppLogger.logError("hash", "4====>" + containsImagePath(currentPublish.images, currentImage.path));
                        if (containsImagePath(currentPublish.images, currentImage.path)) {
                            Image image = currentImage;
                            currentPublish.images.remove(currentImage);
                            currentImage.uploadname = imageurl;

                            currentPublish.imagesloaded.add(image);
                            AppLogger.logError("hash", "5====>" + hashkey);

                        }

                    }
                    return true;
                }
            }

            return false;
        } else {

            return false;
        }
    }

    /**
     * Like recordImageUploaded but keyed by path only: a match on the verification key or the
     * plain path key removes that entry and returns true, and the first also drops a verification
     * path even when the url is empty. An entry matching neither is removed too, drops a
     * verification path when the url is set, and scanning goes on, so one call can empty the whole
     * map; then the result is true. An empty or null map gives false.
     */
    public boolean recordVerifiedImage(
            ConcurrentHashMap<String, String> currFinishUploadMap, String path, long tempTimeid, String imageurl) {

        String tempFile = null;

        if (currentPublish.currVerificationImage.size() > 0) {
            tempFile = currentPublish.currVerificationImage.get(0);
        }
        String map_value_first = path + tempTimeid;

        File file = null;
        if (!TextUtils.isEmpty(tempFile)) {
            file = new File(tempFile);

        }
        String map_value_new;
        if (TextUtils.isEmpty(tempFile) || file == null || file.length() < 1) {
            map_value_new = path + tempTimeid;
        } else {
            map_value_new = tempFile + tempTimeid;
        }

        if (currFinishUploadMap != null) {
            boolean handled = false;
            Iterator<java.util.Map.Entry<String, String>> entries = currFinishUploadMap
                    .entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();

                if (map_value_new.equals(entry.getKey())) {
                    currFinishUploadMap.remove(entry.getKey());

                    if (currentPublish.currVerificationImage.size() > 0) {
                        currentPublish.currVerificationImage.remove(0);
                    }

                    if (currentPublish != null && currentImage != null && !TextUtils.isEmpty(imageurl)) {
                        AppLogger.logError("hash", "4====>" + containsImagePath(currentPublish.images, currentImage.path));
                        if (containsImagePath(currentPublish.images, currentImage.path)) {
                            Image image = currentImage;
                            currentPublish.images.remove(currentImage);
                            currentImage.uploadname = imageurl;

                            currentPublish.imagesloaded.add(image);
                        }

                    }

                    return true;
                } else if (map_value_first.equals(entry.getKey())) {
                    if (!(TextUtils.isEmpty(imageurl))) {

                        if (currentPublish.currVerificationImage.size() > 0) {
                            currentPublish.currVerificationImage.remove(0);

                        }

                    }

                    currFinishUploadMap.remove(entry.getKey());
                    // 更新Image并置入imagesloaded


                    if (currentPublish != null && currentImage != null && !TextUtils.isEmpty(imageurl)) {
                        AppLogger.logError("hash", "4====>" + containsImagePath(currentPublish.images, currentImage.path));
                        if (containsImagePath(currentPublish.images, currentImage.path)) {
                            Image image = currentImage;
                            currentPublish.images.remove(currentImage);
                            currentImage.uploadname = imageurl;

                            currentPublish.imagesloaded.add(image);
                        }

                    }
                    return true;
                } else {
                    if (!(TextUtils.isEmpty(imageurl))) {

                        if (currentPublish.currVerificationImage.size() > 0) {
                            currentPublish.currVerificationImage.remove(0);

                        }

                    }

                    // The size check only skips the removal once the map has already been emptied
                    // during this scan.
                    if (currFinishUploadMap.size() > 0) {
                        currFinishUploadMap.remove(entry.getKey());

                    }

                    if (currentPublish != null && currentImage != null && !TextUtils.isEmpty(imageurl)) {
                        AppLogger.logError("hash", "4====>" + containsImagePath(currentPublish.images, currentImage.path));
                        if (containsImagePath(currentPublish.images, currentImage.path)) {
                            Image image = currentImage;
                            currentPublish.images.remove(currentImage);
                            currentImage.uploadname = imageurl;

                            currentPublish.imagesloaded.add(image);
                        }

                    }
                    handled = true;
                }
            }

            return handled;

        } else {

            return false;
        }


    }


    /**
     * Tests by exact path equality; a null list or a null path makes the code throw, and the catch
     * turns that into false.
     */
    public boolean containsImagePath(ArrayList<Image> images, String path) {
        boolean result = false;
        try {
            int len = images.size();
            for (int i = 0; i < len; i++) {
                if (path.equals(images.get(i).path)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * Submits straight away when an earlier run already stored pUploadVideoUrl, skipping
     * compression and upload. Otherwise it compresses on HttpExecutor's pool and hands the result
     * to onVideoUploaded on the main thread, where the broadcasts and toasts it triggers are made.
     */
    private void uploadVideo() {
        VideoCompressor.publishItems.add(currentPublish);
        if (currentPublish != null && !TextUtils.isEmpty(currentPublish.pUploadVideoUrl)) {
            submitPublish();
        } else {

            HttpExecutor.executeCached(new Runnable() {
                @Override
                public void run() {
                    VideoCompressor.getInstance().compressVideo(currentPublish.sendVideoPath, PublishService.this, new VideoCompressor.CompressCallback() {
                        @Override
                        public synchronized void onResult(final String videoPath, final int status) {

                            if (currentPublish != null) {
                                currentPublish.videoStatus = 1;
                            }
                            if (VideoCompressor.pendingPaths != null) {
                                VideoCompressor.pendingPaths.clear();
                            }
                            AppLogger.logError("videoUpload", "uploadvideoSize videoPath" + videoPath);

                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    // Status 1 from the compressor pauses the video upload manager
                                    // and sends a progress broadcast before onVideoUploaded runs.
                                    if (status == 1) {
                                        VideoUploadManager.getInstance().pause();
                                        broadcastProgressUpdate();
                                    }
                                    onVideoUploaded(videoPath, status);
                                }
                            });

                        }
                    });

                }
            });

        }


    }

    /**
     * Sends the progress action with the queue as it is, without writing anything to preferences.
     */
    public void broadcastProgressUpdate() {

        if (publishList != null) {

            Intent intent = new Intent().setAction("android.ralvodor.publishdetail.viewprogressUpdate");
            intent.putExtra("chatdetailPublishs", publishList);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

    }


    /**
     * A statusCode of 200 means the compressed video is not supported: a toast is shown and the
     * current item is cancelled through the cancel broadcast, whose handler also shows the delete
     * toast because popToast is not set. Any other code uploads the file with an expiry time from
     * DateUtils.
     */
    public void onVideoUploaded(final String videoPath, final int statusCode) {
        lastSyncTime = System.currentTimeMillis();
        final long timestamp = DateUtils.getExpireTime();

        if (statusCode == 200) {
            ToastUtils.showCenterToastWithDuration(getBaseContext(), getString(R.string.mediaselect_video_not_support), 1);
            Intent intent = new Intent().setAction("android.ralvodor.publishdetail.cancel");
            intent.putExtra("chatdetailPublish", currentPublish);
            // 广播
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            AppLogger.logError("ffmpeg", "h265 video==cancel======>");

        } else {
            VideoUploadManager.getInstance().upload(videoPath, timestamp, new VideoUploadManager.VideoUploadCallback() {
                // Kept per upload, so the 200 ms throttle below starts fresh for each video.
                long lastUpdateTime = 0l;

                @Override
                public void onProgress(float percent) {
                    AppLogger.logError("VideoException", "percent===>" + percent);
                    long now = System.currentTimeMillis();
                    if (now - lastUpdateTime > 200) {
                        if (currentImage != null) {
                            currentImage.uploadSize = (int) (currentImage.totalSize * percent);
                        }

                        if(currentPublish != null){
                            currentPublish.resetProgress();
                        }
                        saveAndBroadcastList(publishList, 1, true, false);
                        lastUpdateTime = now;
                    }
                }

                @Override
                public void onResult(final UploadVideoParseBean response) {
                    // The response is dereferenced here, so the callback must never pass null.
                    AppLogger.logError("VideoException", "===>" + response.exception + "==" + response.videoUrl);
                    if (response.exception == null && currentPublish != null) {


                        currentPublish.pUploadVideoUrl = response.videoUrl;
                        currentPublish.pUploadVideoThum = response.thumbUrl;
                        // File.length returns 0 for a missing file, so the size sent then is 0.
                        currentPublish.pUplaodVideoSize = new File(videoPath).length();

                        Image image = new Image(videoPath);
                        image.isVideo = true;
                        image.checkVideoWidth();
                        // Dimensions and length come from the compressed file; for example a
                        // videoDuration of 65400 ms gives a length of "65".
                        currentPublish.pUploadOriginalDefinition = image.width + "x" + image.height;
                        currentPublish.pUploadVideoLength = String.valueOf(image.videoDuration / 1000);

                        // 如果无图片或者只有一个url，则直接发送
                        if (currentPublish.images == null || (currentPublish.images != null && currentPublish.images.size() == 1)) {
                            // 当无图片时，仅发送视频
                            AppLogger.logDebug("publishDetail", "loadFileData(timelineId)===>>>UploadServer();" + currentPublish);


                            submitPublish();
                        }

                    } else {
                        // 1005 maps to the video upload error text in handleUploadError, and the
                        // failure details go to uploadTracker.
                        handleUploadError(1005);
                        videoLogInfo.videoResult = "" + response;
                        uploadTracker.setLogVideoInfo(videoLogInfo);
                        uploadTracker.handleException(false, response.exception, getApplicationContext());
                    }

                }
            });


        }

    }

    private long imageUploadStartTime; // 单个图片上传开始时间
    private long videoSendTime;
    private long publishStartTime; // 开始拼发送动态json串发布动态
    private long lastSyncTime;
    private long videoFinishTime;

    /**
     * Marks the current item failed (-1) and maps errorCode to its message; unknown codes get the
     * default message. The next item is taken from entries with statu 0, 3 or 1, so paused items
     * resume here. currentPublish is cleared before the loop, so it stays null when nothing is
     * left to send.
     */
    private void handleUploadError(int errorCode) {
        synchronized (publishList) {
            long time = System.currentTimeMillis();
            isUploading = false;

            // A fresh list, so the next item's submit starts with no recorded failed indexes.
            pendingImageIndexes = new ArrayList<Integer>();

            // With no current item nothing happens: no notification, and no next item is started.
            if (currentPublish != null) {

                NotificationHelper.getInstance(PublishService.this).showNotification(NotificationHelper.DEFAULT_NOTIFY_ID,
                        getString(R.string.noti_title), getString(R.string.noti_error),
                        new Intent(PublishService.this, OutBoxActivity.class));

                currentPublish.statu = -1;

                // Server errcodes arrive here unchanged from PublishResultCallback, and 10010
                // comes from both submitPublish and the HTTP failure path; for example an unparsed
                // response passes -1, which gets the default text.
                switch (errorCode) {
                    case 1004:
                        currentPublish.errorinfo = getString(R.string.publish_upyunerror);
                        break;
                    case 1005:
                        //当上传视屏失败时
                        currentPublish.errorinfo = getString(R.string.publish_upvideoerror);
                        break;
                    case 1003:
                        currentPublish.errorinfo = getString(R.string.publish_servererror);
                        break;
                    case 1002:
                        currentPublish.errorinfo = getString(R.string.publish_jsonerror);
                        break;
                    case 10010:
                        currentPublish.errorinfo = getString(R.string.publish_networkerror);
                        break;
                    case 1001:
                        currentPublish.errorinfo = getString(R.string.publish_requesterrorl);
                        break;
                    case 1011:
                        currentPublish.errorinfo = getString(R.string.publish_video_outofmemory);
                        break;
                    default:
                        currentPublish.errorinfo = getString(R.string.publish_defaulterror);
                        break;
                }
                saveAndBroadcastList(publishList, 1, true, false);
                // 继续发送下一条
                currentPublish = null;
                for (int i = 0; i < publishList.size(); i++) {
                    if (publishList.get(i).statu == 0
                            || publishList.get(i).statu == 3
                            || publishList.get(i).statu == 1) {
                        currentPublish = publishList.get(i);
                        startPublish(currentPublish);
                        break;
                    }
                }

            }
        }
    }

    /**
     * Same flow as handleUploadError with a fixed failure text, but it runs without the queue lock
     * and keeps pendingImageIndexes. The failed item now has statu -1, so the scan below never
     * picks it again.
     */
    private void handlePublishFailure() {
        long time = System.currentTimeMillis();
        isUploading = false;

        if (currentPublish != null) {
            NotificationHelper.getInstance(PublishService.this).showNotification(NotificationHelper.DEFAULT_NOTIFY_ID,
                    getString(R.string.noti_title), getString(R.string.noti_error),
                    new Intent(PublishService.this, OutBoxActivity.class));

            currentPublish.statu = -1;

            currentPublish.errorinfo = getString(R.string.publish_dongtai_fail);
            saveAndBroadcastList(publishList, 1, true, false);
            // 继续发送下一条
            currentPublish = null;
            for (int i = 0; i < publishList.size(); i++) {
                if (publishList.get(i).statu == 0
                        || publishList.get(i).statu == 3
                        || publishList.get(i).statu == 1) {
                    currentPublish = publishList.get(i);
                    startPublish(currentPublish);
                    break;
                }
            }

        }
    }


    /**
     * Builds the image list and size list from imagesloaded and sends one request for
     * currentPublish. Remote images use their path and stored size, local ones their uploadname
     * and measured width x height. A remote image of size 640x480 followed by a local one uploaded
     * as n1 measuring 800x600 gives sizes 640x480,800x600 and a vpic of the remote path then n1.
     * Local images without an uploadname are left out and their index is recorded.
     */
    private void submitPublish() {
        if (currentPublish != null) {


            publishStartTime = System.currentTimeMillis();
            String vpic = "";
            String sizes = "";
            for (int i = 0; i < currentPublish.imagesloaded.size(); i++) {
                if (!currentPublish.imagesloaded.get(i).isVideo) {
                    Image img = currentPublish.imagesloaded.get(i);
                    if (StringUtils.isUrl(img.path)) {
                        vpic += img.path + ",";
                        sizes += img.size + ",";
                    } else {
                        img.checkImageWidth();
                        // 记录上传失败的图片位置
                        if (TextUtils.isEmpty(img.uploadname)) {

                            pendingImageIndexes.add(i);

                        }
                        // 将找到的图片对应的名字添加到vpic中

                        if (!TextUtils.isEmpty(img.uploadname)) {
                            vpic += img.uploadname + ",";
                            sizes += img.width + "x" + img.height + ",";
                        }
                    }
                }
            }
            // 截取字符串
            if (vpic.length() > 0) {
                vpic = vpic.substring(0, vpic.length() - 1);
            }
            if (sizes.length() > 0) {
                sizes = sizes.substring(0, sizes.length() - 1);
            }
            AppLogger.logDebug(logTag, "UPyunUpdate(String,String),size=" + sizes + ",vpic=" + vpic);
            currentPublish.pUploadVpic = vpic;
            currentPublish.pUploadSize = sizes;
            // 没有可提交的图片或视频
            if (TextUtils.isEmpty(currentPublish.pUploadVideoUrl) && TextUtils.isEmpty(currentPublish.pUploadVpic)) {
                handleUploadError(10010);
                ToastUtils.showCenterToastRes(
                        PublishService.this,
                        R.string.publish_check_net_error);
                return;
            }
            // A video item must have its uploaded url before it can be sent, even when it has
            // images.
            if (currentPublish.isHasSendVideo && TextUtils.isEmpty(currentPublish.pUploadVideoUrl)) {
                handleUploadError(10010);
                ToastUtils.showCenterToastRes(
                        PublishService.this,
                        R.string.publish_check_net_error);
                return;
            }
            // An id already in uploadingIds has a request in flight, so a second submit is
            // dropped.
            if (currentPublish != null && uploadingIds.contains(currentPublish.pTempTimeid)) {
                AppLogger.logError("currUploadingDetail", "====>" + uploadingIds.contains(currentPublish.pTempTimeid));
                return;
            }

            // 将当前的发布id加入队列
            if (currentPublish != null && uploadingIds != null) {
                // When offline the id is not recorded, so the request below goes out without the
                // duplicate guard.
                if (UiUtils.isNetworkConnected(PublishService.this)) {
                    uploadingIds.add(currentPublish.pTempTimeid);
                }
            }

            // An id the server already accepted is removed via finishPublish with isFromCancel
            // true, which also means the next item is not started from here.
            if (currentPublish != null && finishedIds.contains(currentPublish.pTempTimeid)) {
                finishPublish(currentPublish, true);
            } else {

                if (currentPublish != null) {
                    String currentUploadVideoUrl = currentPublish.pUploadVideoUrl;

                    RequestParams params = new RequestParams();
                    params.addParam("title", currentPublish.pTitle);
                    params.addParam("content", currentPublish.pContent);
                    params.addParam("video_url", currentPublish.pUploadVideoUrl);
                    params.addParam("video_thum", currentPublish.pUploadVideoThum);
                    params.addParamValue("video_size", currentPublish.pUplaodVideoSize);
                    params.addParam("video_length", currentPublish.pUploadVideoLength);
                    params.addParam("original_definition", currentPublish.pUploadOriginalDefinition);

                    // Style "5" goes to the post endpoint with timelineid as plate_id; any other
                    // style goes to one of the two timeline endpoints with type "2".
                    if ("5".equals(currentPublish.pStyle)) {
                        params.addParam("plate_id", currentPublish.timelineid);
                        params.addParam("pics", currentPublish.pUploadVpic);
                        params.addParam("pic_sizes", currentPublish.pUploadSize);
                        HttpClient.getInstance().request(R.string.api_teacher_post_add, params,
                                requestCallback);
                    } else {

                        params.addParam("style", currentPublish.pStyle);
                        params.addParam("type", "2");

                        params.addParam("vipcs", currentPublish.pUploadVpic);
                        params.addParam("sizes", currentPublish.pUploadSize);
                        params.addParam("insuranceid", currentPublish.pInsuranceid);

                        // 如果不是全员发送
                        if (TextUtils.isEmpty(currentPublish.pKid)
                         && !currentPublish.pCheckinid.contains(",") && TextUtils.isEmpty(currentPublish.PreventKid)) {
                            AppLogger.logDebug("teacher_add", "+++" + params.toString());
                            params.addParam("checkinid", currentPublish.pCheckinid);
                            HttpClient.getInstance().request(R.string.teacher_timelineadd, params, requestCallback);

                        } else {

                            params.addParam("checkinids", currentPublish.pCheckinid);
                            if (!TextUtils.isEmpty(currentPublish.pKid)) {
                                params.addParam("kid", currentPublish.pKid);
                            } else {
                                params.addParam("kid", currentPublish.PreventKid);
                            }

                            AppLogger.logDebug("teacher_all", params.toString());
                            HttpClient.getInstance().request(R.string.teacher_timelineadds, params, requestCallback);


                        }
                    }

                    // The video event is recorded when the request has been sent, before any
                    // response arrives.
                    if (!TextUtils.isEmpty(currentUploadVideoUrl)) {
                        UmengUtils.onEvent(PublishService.this, getString(R.string.event_send_timeline_with_video));
                    }

                }

            }
        }
    }

    /**
     * Turns the server reply into the outcome of the current item. A reply that cannot be parsed
     * gives errcode -1, which handleUploadError maps to the default text. reportTraffic runs
     * before finishPublish, so it still measures the item that was just sent.
     */
    private class PublishResultCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int flag, String responseInfo) {
            PublishSuccessParseBean publishResultNotify = GsonUtil
                    .fromJson(responseInfo,
                    PublishSuccessParseBean.class);
            // For example a reply with errcode 0 counts as success, while a null parse result
            // gives -1 and errmsg null.
            int errcode = publishResultNotify == null ? -1 : publishResultNotify.errcode;
            String errmsg = publishResultNotify == null ? null : publishResultNotify.errmsg;
            reportTraffic();

            switch (flag) {
                case R.string.teacher_timelineadd:

                    isUploading = false;
                    if (errcode == 0) {
                        // 如果动态发送成功，更新动态，更新Noti
                        if (currentPublish != null) {
                            // Recording the id before finishPublish lets a repeated submit of the
                            // same item be recognised as already done.
                            finishedIds.add(currentPublish.pTempTimeid);
                        }

                        finishPublish(currentPublish, false);
                        uploadingIds.clear();
                        ToastUtils.showCenterToast(PublishService.this, getString(R.string.publish_dongtai_success));

                    } else {
                        handleUploadError(errcode);
                        uploadingIds.clear();

                        try {
                            ToastUtils.showToastLong(PublishService.this, errmsg);
                        } catch (Exception e) {
                        }
                    }

                    break;

                case R.string.teacher_timelineadds:

                    isUploading = false;

                    if (errcode == 0) {
                        // 如果动态发送成功，更新动态，更新Noti
                        if (currentPublish != null) {
                            finishedIds.add(currentPublish.pTempTimeid);
                        }
                        finishPublish(currentPublish, false);
                        uploadingIds.clear();
                        ToastUtils.showCenterToast(PublishService.this, getString(R.string.publish_dongtai_success));

                    } else {
                        handleUploadError(errcode);
                        uploadingIds.clear();
                        try {
                            ToastUtils.showToastLong(PublishService.this, errmsg);
                        } catch (Exception e) {
                        }
                    }

                    break;

                case R.string.api_teacher_post_add:

                    isUploading = false;

                    if (errcode == 0) {
                        // 如果动态发送成功，更新动态，更新Noti
                        if (currentPublish != null) {
                            finishedIds.add(currentPublish.pTempTimeid);
                        }

                        // The post endpoint alone also posts the string "5" on the EventBus before
                        // the queue moves on.
                        EventBus.post("5");

                        finishPublish(currentPublish, false);
                        uploadingIds.clear();
                        ToastUtils.showCenterToast(PublishService.this, getString(R.string.publish_dongtai_success));

                    } else {
                        // Unlike the two timeline endpoints, a failure here shows no toast with
                        // the server message.
                        handleUploadError(errcode);
                        uploadingIds.clear();
                    }

                    break;

                // Any other flag only clears the in-flight state; the item is neither finished nor
                // failed.
                default:
                    uploadingIds.clear();
                    isUploading = false;
                    break;
            }
            // The parsed bean is posted for every flag and may be null when parsing failed.
            EventBus.post(publishResultNotify);

        }

        /**
         * Any transport failure is treated as network error 10010, which fails the item and moves
         * on to the next one.
         */
        @Override
        public void onFailure(int flag, Throwable error) {
            super.onFailure(flag, error);
            reportTraffic();
            handleUploadError(10010);
            uploadingIds.clear();
            PublishSuccessParseBean publishResultNotify = new PublishSuccessParseBean();
            EventBus.post(publishResultNotify);
        }
    }

    /**
     * Sends an analytics event only when transmitted bytes grew since the item was queued, picking
     * the video or image event by isHasSendVideo. The event carries the current counter, not the
     * growth: with a baseline of 5000 and a counter of 8000 it sends 8000, and with 5000 it sends
     * nothing. Any error is ignored.
     */
    public void reportTraffic() {
        try {
            if (currentPublish != null) {
                long currentTraffic = TrafficUtil.getTxBytes(this);
                if (currentTraffic - currentPublish.traffic > 0) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("trafficvalue", "" + currentTraffic);
                    if (currentPublish.isHasSendVideo) {
                        EventTracker.onEvent(this, getString(R.string.event_video_upload_traffic), map);
                    } else {
                        EventTracker.onEvent(this, getString(R.string.event_bigimage_upload_traffic), map);
                    }

                }
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Shared by every image progress callback, so the 300 ms save throttle spans successive
     * images.
     */
    long lastProgressTime = 0L;
    /**
     * Set from the operByUser extra of pause and restart broadcasts and consumed once by the next
     * image upload result.
     */
    private boolean operatedByUser = false; // 用户主动发送操作

}
