/*
 * Runs the shared part of a live-stream session and leaves the SDK-specific start and push steps
 * to subclasses through goLive and startPushing. createLiveSession asks the business API to create
 * a programme, stores the returned bean in the cache, and then either goes live at once or shares
 * a link first and goes live from the share callbacks. State lives in a few fields read across
 * callbacks: createBean holds the current programme, live tracks whether pushing runs, and
 * liveStarted marks a share that has begun. A Handler runs a self-reposting heartbeat that caches
 * elapsed time and a debounced reconnect task after network changes. endLive closes the programme
 * and opens the end page, and the stats methods send errors as timed track events.
 */
package com.ralvodor.livestream.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.extensionbiz.LiveProgrammeApi;
import com.ralvodor.livestream.activity.business.cache.LiveStreamCache;
import com.ralvodor.livestream.activity.business.bitrate.PushStatsReporter;
import com.ralvodor.livestream.activity.business.support.StreamInfo;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamEndBean;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.sharelibrary.livestream.LiveStreamType;
import com.ralvodor.util.EventTracker;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.StringUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.prefs.PrefsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频推流基础类
 * 用来管理视频推流通用流程，子类仅需实现各自特有的流程
 */

public abstract class LiveStreamBase implements LiveStreamContract.LiveStreamPresenter, PushStatsReporter.QualityListener {
    /**当前推流器*/
    public static final String QINIU = "qiniu";
    /**
     * Label sent as the SDK type in error reports when isQiniu is false; the other label is used
     * when it is true.
     */
    public static final String TENCENT = "tencent";
    protected LiveStreamConfig liveStreamConfig;//渠道配置
    /**
     * Holds the created programme per openid so that a session can be restored; written on
     * creation and on every heartbeat while live, and cleared by release.
     */
    protected LiveStreamCache streamCache = new LiveStreamCache();//推流信息保存

    protected Context context;
    protected LiveStreamContract.LiveStreamView view;
    /**
     * Replaced by a LiveProgrammeApi when the stream type is richang, so later calls such as
     * closeProgramme go to that implementation.
     */
    protected LiveStreamContract.LiveStreamApi business;//业务接口
    /**
     * Appended after the kindergarten name, with a dash between them, in share descriptions; it
     * stays empty unless a subclass sets it.
     */
    protected String shareSubtitle = "";//分享内容的副标题
    protected Handler handler;

    protected String kindergartenId = "";
    protected String kindergartenName = "";
    protected String classIds = "";
    /**
     * Position handed to addProgramme; startLive sets it to -1 for a bean it is given directly.
     */
    protected int streamIndex;
    protected String channelName;
    //保存的推流信息
    protected LiveStreamCreateBean createBean;
    /**
     * Set when the share callback starts; resumePreview reads it to start streaming once the user
     * returns from the share app.
     */
    protected boolean liveStarted = false;//是否开始直播（是否准备好推流）
    protected boolean live = false;//是否正在直播推流中
    /**
     * Mirrors the last value given to setBeautyEnabled; isUnstable returns it, and reconnectTask
     * skips re-pushing while it is true.
     */
    protected boolean timerStarted = false;
    protected boolean recording = false;//是否录制直播

    /** Starts streaming the created programme with the SDK of the subclass. */
    protected abstract void goLive();

    /** Pushes the stream (again) once the live session is ready. */
    protected abstract void startPushing();

    /**
     * The heartbeat is posted here and keeps reposting itself until destroyLive removes all
     * callbacks from the handler.
     */
    public LiveStreamBase(Context context, LiveStreamContract.LiveStreamView view) {
        this.context = context;
        this.view = view;
        this.business = new LiveStreamApiImpl();
        handler = new Handler();
        //心跳定时器
        handler.post(heartbeatTask);
    }

    @Override
    public void initLiveView(@NonNull View preview, @Nullable LiveStreamConfig config, boolean ready,
                             @Nullable String kindergartenId, @Nullable String kindergartenName,
                             @Nullable String classIds, int index, @NonNull String channelName) {
        liveStreamConfig = config;
        //保存当前正在推流的位置信息
        saveStreamInfo(kindergartenId, classIds, kindergartenName, index, channelName);
        // The view's colours change only when the config carries a non-empty main colour;
        // otherwise the view keeps its defaults.
        if (config != null && !TextUtils.isEmpty(config.mainColor)) {
            view.setMainColor(config.mainColor, config.mainTextColor);
        }
    }

    @Override
    public void startLive(LiveStreamCreateBean bean) {
        // A null bean means there is nothing to resume, so the cached stream info is cleared and
        // locked and nothing starts.
        if (bean == null) {
            release();
            return;
        }
        if (bean.data.liveStreamType != null && bean.data.liveStreamType == LiveStreamType.richang) {
            //日常直播切换业务访问器
            business = new LiveProgrammeApi();
        }
        if (bean.data.orientationType != null && bean.data.orientationType == LiveStreamOrientationType.portrait) {
            //直接切换为竖屏
            view.switchToPortrait();
        }

        // The config from initLiveView is copied into the bean so that later cache writes keep it
        // with the programme.
        this.createBean = bean;
        this.createBean.data.liveStreamConfig = liveStreamConfig;
        //保存推流相关信息
        saveStreamInfo(bean.data.kindergartenId, bean.data.classIds, bean.data.kindergartenName, -1, this.createBean.data.name);
        //开始推流
        goLive();
    }

    private void saveStreamInfo(String kindergartenId, String classIds, String kindergartenName, int index, String channelName) {
        streamIndex = index;
        this.channelName = channelName;
        this.kindergartenId = kindergartenId;
        this.kindergartenName = kindergartenName;
        this.classIds = classIds;
    }

    /**
     * 页面回到视频预览
     */
    protected boolean foreground = true;
    /**
     * Set by enableBeauty and cleared by disableBeauty; switchCamera only pushes while it is true.
     */
    protected boolean resumed = false;

    @Override
    public void resumePreview() {
        this.foreground = true;
        // liveStarted is cleared before goLive, so one return to the preview triggers at most one
        // restart even if pushing still fails.
        if (liveStarted && !isLiveRunning()) {
            //开始直播时仍然未在推流
            liveStarted = false;
            //继续推流
            goLive();
        }
    }

    @Override
    public void pausePreview() {
        this.foreground = false;
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void destroyLive() {
        //销毁所有异步任务
        handler.removeCallbacksAndMessages(null);
    }

    //----------------------------------------- 直播分享 -----------------------------------------
    //默认分享回调
    private class DefaultShareListener implements UMShareListener {

        DefaultShareListener() {
        }

        @Override
        public void onStart(SHARE_MEDIA variation) {

        }

        @Override
        public void onResult(SHARE_MEDIA variation) {
            // A successful share does not start the stream here; in shareCallback the start comes
            // from resumePreview after onStart has set liveStarted.
            AppLogger.logWarn("Live stream share succuss");
        }

        @Override
        public void onError(SHARE_MEDIA variation, Throwable error) {
            AppLogger.logError("Live stream share error: " + error);
            view.showToast(R.string.bm_live_stream_share_failed);
        }


        @Override
        public void onCancel(SHARE_MEDIA variation) {
            AppLogger.logError("Live stream share cancel");
        }
    }

    //分享推流结果
    UMShareListener shareListener = new DefaultShareListener();

    @Override
    public void shareToPlatform(LiveStreamShareType shareType) {

    }

    //开始直播（分享结束回调）
    UMShareListener shareCallback = new DefaultShareListener() {
        @Override
        public void onStart(SHARE_MEDIA variation) {
            super.onStart(variation);
            // Marks that the user left for the share app; resumePreview will then call goLive when
            // the preview is back in front and nothing is pushing yet.
            liveStarted = true;
        }

        @Override
        public void onError(SHARE_MEDIA variation, Throwable error) {
            // A failed share still starts the live stream so the programme is not left idle.
            super.onError(variation, error);
            //开始直播
            goLive();
        }
    };

    @Override
    public void handleBack() {
        // The dialog is shown whenever a programme exists, even if pushing has not begun yet.
        if (isLiveRunning() || createBean != null) {
            //直播进行时触发结束
            boolean showAlert = true;
            String time = view.getStreamingTime();
            // The alert is suppressed only for a parsed time under 30 seconds: "00:00:45" gives 45
            // >= 30 and shows it, while "00:00:12" does not. A time with fewer than three parts,
            // such as "12:34", keeps the alert on.
            if (!TextUtils.isEmpty(time)) {
                String[] v = time.split(":");
                if (v.length > 2) {
                    showAlert = StringUtils.parseInt(v[0], 0) > 0
                            || StringUtils.parseInt(v[1], 0) > 0
                            || StringUtils.parseInt(v[2], 0) >= 30;
                }
            }
            view.showExitDialog(showAlert);
        } else {
            //未直播时不显示弹窗
            view.finishLive();
        }
    }

    /**
     * Requires createBean to be set, because its programmeId is read before the request is sent.
     */
    @Override
    public void endLive(boolean confirmed) {
        //关闭直播
        business.closeProgramme(createBean.data.programmeId, confirmed, new HttpCallback2() {
            @Override
            public void onSuccess(int url, String o) {
                LiveStreamEndBean result = GsonUtil.fromJson(o, LiveStreamEndBean.class);
                // An unparsable or unsuccessful reply does nothing, so the page stays open and the
                // user can retry.
                if (result != null && result.isSuccess()) {
                    showLiveEnd(result);
                }
            }

            @Override
            public void onFailure(int url, Throwable e) {
                reportCloseError(e);
                view.showToast(R.string.bm_live_stream_create_tips_error_close);
            }

            //错误日志上报
            private void reportCloseError(Throwable e) {
                long now = TrackCrypto.currentTimeSeconds();
                String report = "Unknown error";
                if (e != null) {
                    report = e.toString();
                }
                // Start and end are the same second, so the close error is logged as an instant
                // event.
                String entry = isQiniu() ? QINIU : TENCENT;
                reportStreamStats(now, now, "ERROR_CLOSE_LIVE", report, entry);
            }
        });
    }

    //跳转到直播结束页面
    private void showLiveEnd(LiveStreamEndBean result) {
        // Without result data the end page is skipped, but the live screen still finishes.
        if (result.data != null) {
            result.data.programmeId = createBean.data.programmeId;
            result.data.shareUrl = createBean.data.shareUrl;//分享链接
            result.data.testChannel = createBean.data.testChannel;//测试频道
            result.data.shareTitle = "[回放]" + createBean.data.name;//分享内容，分享页面上显示的标题
            // With kindergartenName "K" and an empty subtitle this gives "K-".
            String description = String.format("%s-%s", this.kindergartenName, shareSubtitle);
            result.data.shareContent = description;//分享内容
            Bundle extras = new Bundle();
            extras.putSerializable("INTENT_LIVE_STREAM_END", result);
            view.gotoLiveEnd(context, extras);
        }
        view.finishLive();
    }

    //----------------------------------------- 直播推流 -----------------------------------------

    /**
     * 设置了视频推流相关信息后，再触发直播开播
     */
    @Override
    public void createLiveSession(@NonNull final String subject, @NonNull final LiveStreamType liveStreamType,
                                  @Nullable final LiveStreamOrientationType orientationType, final boolean testChannel,
                                  @NonNull final LiveStreamShareType shareType) {
        view.showProgress();
        channelName = subject;
        // Subtitle, index and name are copied now, so the request callbacks use the values from
        // this call even if the fields change while the request is running.
        final int index = streamIndex;
        final String subtitle = shareSubtitle;
        final String kindergarten = kindergartenName;
        // A null orientation counts as landscape; only an explicit portrait value sends false.
        final boolean landscape = orientationType == null || orientationType != LiveStreamOrientationType.portrait;

        if (liveStreamType != null && liveStreamType == LiveStreamType.richang) {
            business = new LiveProgrammeApi();
        }

        business.addProgramme(index, classIds, kindergartenId, landscape, subject, new HttpCallback2() {
            @Override
            public void onSuccess(int url, String data) {
                view.dismissProgress();

                LiveStreamCreateBean result = GsonUtil.fromJson(data, LiveStreamCreateBean.class);
                if (result != null && result.isSuccess() && result.data != null) {
                    createBean = result;
                    // Ban is checked before forbidden, so a programme that has both flags only
                    // shows the ban dialog.
                    if (createBean.data.isBan()) {
                        view.showBanDialog();
                    } else if (createBean.data.isForbidden()) {
                        view.showForbiddenDialog();
                    } else {
                        // The cache write is wrapped so that a failure there is only printed and
                        // does not stop the session from going live.
                        try {
                            //保存直播配置信息
                            createBean.data.kindergartenId = kindergartenId;
                            createBean.data.kindergartenName = kindergartenName;
                            createBean.data.classIds = classIds;
                            // The stored channel name is the share subtitle, while the channelName
                            // field got the subject at the start of this method.
                            createBean.data.channelName = subtitle;
                            createBean.data.testChannel = testChannel;
                            createBean.data.liveStreamConfig = liveStreamConfig;
                            createBean.data.liveStreamType = liveStreamType;
                            createBean.data.orientationType = orientationType;

                            //缓存直播状态数据
                            String openid = PrefsHelper.getString("openid", "");
                            streamCache.save(openid, createBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (shareType == LiveStreamShareType.none) {
                            goLive();
                        } else {
                            // The String passed to onSuccess is passed to the share methods
                            // between the title and the description.
                            requestShareLink(new SimpleRequestCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    String shareLink = buildShareUrl(createBean.data.shareUrl);
                                    String title = "[正在直播]" + createBean.data.name;
                                    String description = String.format("%s-%s", kindergarten, subtitle);
                                    if (shareType == LiveStreamShareType.wechat) {
                                        view.shareWechat(shareLink, title, s, description, shareCallback);
                                        reportTvEvent(R.string.event_Tv_Share_Before_Live);
                                    } else if (shareType == LiveStreamShareType.quan) {
                                        view.shareQuan(shareLink, title, s, description, shareCallback);
                                        reportTvEvent(R.string.event_Tv_Share_Before_Live);
                                    } else if (shareType == LiveStreamShareType.qq) {
                                        view.shareQQ(shareLink, title, s, description, shareCallback);
                                        reportTvEvent(R.string.event_Tv_Share_Before_Live);
                                    } else {
                                        goLive();
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // A reply that cannot be parsed, is unsuccessful or has no data is handled
                    // like a network failure, with a null throwable.
                    onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int url, @Nullable Throwable e) {
                view.dismissProgress();
                view.showConfirmExitDialog(R.string.bm_live_stream_create_tips_error_create);
            }
        });
    }

    //----------------------------------------- 视频流捕捉 -----------------------------------------

    @Override
    public void switchCamera() {
        // Pushing restarts only while the page is in front, resumed is set and the stream is live;
        // an Activity context that is finishing also blocks it.
        boolean switchValid = foreground && resumed && isLiveRunning();
        if (switchValid && context instanceof Activity) {
            switchValid = !((Activity) context).isFinishing();
        }
        if (switchValid) {
            //开始推流
            startPushing();
        }
    }

    @Override
    public void enableBeauty() {
        resumed = true;
    }

    @Override
    public void disableBeauty() {
        resumed = false;
    }

    //----------------------------------------- 统计相关 -----------------------------------------

    @Override
    public void reportStreamStats(long startTime, long endTime, String errorType, String errorMessage, String type) {
        // With no programme the ids stay empty strings, so the report is still sent with blank
        // stream fields.
        String streamId = "";
        String streamUrl = "";
        String streamName = "";
        LiveStreamCreateBean liveInfo = getLiveInfo();
        if (liveInfo != null && liveInfo.data != null) {
            streamId = String.valueOf(liveInfo.data.programmeId);
            streamUrl = liveInfo.data.rtmpPushUrl == null ? "" : liveInfo.data.rtmpPushUrl;
            streamName = liveInfo.data.name == null ? "" : liveInfo.data.name;
        }
        //错误日志
        sendErrorTrack(startTime, endTime, streamUrl, streamId, streamName, errorType, errorMessage, type);
    }


    private void sendErrorTrack(long startTime, long endTime, String streamUrl,
                                String streamId, String streamName, String errorType,
                                String errorMessage, String type) {
        // Every error report uses this one event name; the kind of error goes in the error_type
        // parameter.
        String track = "event_tv_android_error_msg";
        Map<String, String> params = buildErrorParams(track, kindergartenId, streamUrl, streamId, streamName, errorType, errorMessage, type);
        TrackManager.getInstance().logTimedAttrEvent(track, startTime, endTime, params);
    }

    @Override
    public LiveStreamCreateBean getLiveInfo() {
        return createBean;
    }

    //----------------------------------------- 直播流相关 -----------------------------------------

    @Override
    public void setLiveReady(boolean ready) {
        this.live = ready;
    }

    @Override
    public boolean isLiveRunning() {
        return live;
    }

    @Override
    public void setBeautyEnabled(boolean enabled) {
        // The new value is passed straight to the view's timer and is also what isUnstable
        // reports.
        timerStarted = enabled;
        view.startTimer(timerStarted);
    }

    @Override
    public boolean isUnstable() {
        return timerStarted;
    }

    @Override
    public void release() {
        //清除缓存的推流信息
        try {
            // The cache entry is keyed by the stored openid; clearing and locking happen in one
            // try so that a failure only prints the stack trace.
            String openid = PrefsHelper.getString("openid", "");
            streamCache.clear(openid);
            streamCache.lock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //----------------------------------------- 断流/码流相关 -----------------------------------------

    @Override
    public void onNetworkRestored() {
        if (isLiveRunning()) {
            view.hideNetworkDisconnectedTips();
            view.showUsingWifiNetworkTips();
            // Removing any pending run before posting debounces the reconnect: several network
            // changes within 600 ms lead to a single re-push.
            handler.removeCallbacks(reconnectTask);
            handler.postDelayed(reconnectTask, 600);
        }
    }

    @Override
    public void onMobileNetwork() {
        if (isLiveRunning()) {
            view.hideNetworkDisconnectedTips();
            view.showUsingMobileNetworkTips();
            // Same 600 ms debounced reconnect as for a restored network, with the mobile-network
            // tip shown instead.
            handler.removeCallbacks(reconnectTask);
            handler.postDelayed(reconnectTask, 600);
        }
    }

    @Override
    public void onNetworkLost() {
        if (isLiveRunning()) {
            view.showNetworkDisconnectedTips();
        }
    }

    /**
     * 码流数据切换
     */
    @Override
    public void setBitrateLevel(int kbps) {
        view.showToast(kbps);
    }

    //统计不稳定流数据ERROR_STREAM_UNSTABLE
    @Override
    public void onDegraded(@NonNull List<StreamInfo> streamInfos) {
        view.showUnstableStream();
        AppLogger.logError("直播网络不稳定，上报不稳定数据");
        // Expects at least three samples and reports the span from the first to the third sample's
        // time, with the whole list as the message.
        StreamInfo firstInfo =  streamInfos.get(0);
        StreamInfo thirdInfo =  streamInfos.get(2);
        reportStreamStats(firstInfo.getTime(), thirdInfo.getTime(), "ERROR_STREAM_UNSTABLE", String.valueOf(streamInfos), isQiniu() ? QINIU : TENCENT);
    }

    @Override
    public void onRecovered(@NonNull List<StreamInfo> streamInfos) {
        view.hideUnstableStream();
    }

    /**
     * 网络状态变化后重新推流
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Re-pushing goes through switchCamera, so its foreground, resumed and finishing
            // checks still apply after the delay.
            if (!isUnstable()) {
                switchCamera();
            }
        }
    };

    /**
     * 保存直播时间
     */
    private void saveLiveTime() {
        if (createBean != null && createBean.data != null) {
            // Stores both the elapsed streaming time and the wall-clock time of the save, so a
            // restored session can tell how old the cached values are.
            createBean.data.liveTime = view.getStreamingTimeInMillis();
            createBean.data.millisTime = System.currentTimeMillis();
            String openid = PrefsHelper.getString("openid", "");
            streamCache.save(openid, createBean);
        }
    }

    //----------------------------------------- 私有方法 -----------------------------------------
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            if (isLiveRunning()) {
                saveLiveTime();
            }
            // Reposts every 2000 ms whether or not it is live; only destroyLive stops the loop.
            handler.postDelayed(this, 2000);
        }
    };

    /**
     * 链接追加宽高参数（width与height）
     */
    protected String appendSizeParams(String url, String width, String height) {
        if (!TextUtils.isEmpty(url)) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("width", width);
            builder.appendQueryParameter("height", height);
            return builder.toString();
        }
        return url;
    }

    /**
     * 记录分享事件
     */
    private void reportTvEvent(int event) {
        Map<String, String> map = new HashMap<>();
        // The event still fires without a programme, with an empty tv_id.
        map.put("tv_id",  (createBean != null && createBean.data != null) ? String.valueOf(createBean.data.programmeId) : "");
        EventTracker.onEvent(context, event, map);
    }

    private Map<String, String> buildErrorParams(String event, String kid, String streamUrl,
                                                 String streamId, String streamName, String errorType,
                                                 String errorMessage, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("kid", kid);
        map.put("stream_url", streamUrl);
        map.put("stream_id", streamId);
        map.put("stream_name", streamName);
        map.put("error_type", errorType);
        map.put("error_message", errorMessage);
        map.put("sdk_type", type);
        return map;
    }

    //构建分享链接
    private String buildShareUrl(String url) {
        // An empty share url gives an empty link, and no fromShare parameter is added.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String result = Uri.parse(url).buildUpon().appendQueryParameter("fromShare", context.getString(R.string.event_Tv_Share_Link_Teacher)).build().toString();
        AppLogger.logError(result);
        return result;
    }

    private boolean isQiniu() {
        // True only when this object is a StreamingPresenter; every other subclass is reported
        // under the other SDK label.
        return (this instanceof StreamingPresenter);
    }
}
