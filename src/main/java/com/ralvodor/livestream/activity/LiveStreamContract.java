/*
 * Defines the three-way contract for a live-streaming screen. LiveStreamApi wraps the programme
 * server calls, LiveStreamPresenter receives lifecycle, touch, share and network events from the
 * screen and drives the streaming SDK, and LiveStreamView is what the presenter calls back to
 * change the screen. In LiveStreamingActivity the activity implements LiveStreamView and builds a
 * presenter with itself as the view. It then calls initLiveView before startLive.
 */
package com.ralvodor.livestream.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.sharelibrary.livestream.LiveStreamType;
import com.umeng.socialize.UMShareListener;

/**
 * 文件描述：1。StreamingView状态 2。Api调用 3。Streaming SDK 直接 的桥梁
 */
public class LiveStreamContract {

    public interface LiveStreamApi {

        void fetchTvList(boolean authSubmit, String kindergartenId, HttpCallback callback);

        void addProgramme(int tvId, String kindergartenId, String classIds, boolean authSubmit, String programmeName, HttpCallback callback);

        /**
         * The Context is used only to attach a loading indicator, and only when it is an Activity.
         */
        void pushProgramme(Context ctx, String programmeId, HttpCallback callback);

        void queryProgramme(String programmeId, HttpCallback callback);

        void closeProgramme(String programmeId, boolean isDelete, HttpCallback callback);

    }

    public interface LiveStreamPresenter {


        void enableBeauty();

        void disableBeauty();

        void switchCamera();

        /**
         * The boolean result is not used by LiveStreamingActivity, which calls this from its touch
         * listener and ignores the value.
         */
        boolean handleTouch(MotionEvent event);

        void handleBack();

        /**
         * May return null before a session exists; the activity saves a non-null result in
         * onSaveInstanceState so the session can be restarted after recreation.
         */
        LiveStreamCreateBean getLiveInfo();

        void setBitrateLevel(int bitrateLevel);

        void destroyLive();

        void pausePreview();

        void resumePreview();

        void stopPreview();

        void shareToPlatform(LiveStreamShareType type);

        /**
         * LiveStreamingActivity passes true once the streaming overlay is built, shown and
         * enabled.
         */
        void setLiveReady(boolean status);

        /**
         * Checked in onResume so that a restored session is started only when none is already
         * running.
         */
        boolean isLiveRunning();

        boolean isUnstable();

        /**
         * The activity passes the same flag it used to pick the exit dialog's message.
         */
        void endLive(boolean force);

        void createLiveSession(String streamName, LiveStreamType streamType,
                               LiveStreamOrientationType orientation,
                               boolean continued, LiveStreamShareType shareType);

        void onNetworkLost();

        void onNetworkRestored();

        void onMobileNetwork();

        void onConfigChanged();

        void startStreamingPreview();

        /**
         * Called from initData with the intent's create bean, and again from onResume with a
         * restored bean.
         */
        void startLive(LiveStreamCreateBean bean);

        /**
         * Its result becomes the return value of the overlay's onSeek callback.
         */
        boolean scaleZoom(float seekTime);

        void reportStreamStats(long streamTime, long outputFrames, String extra, String timestamp, String type);

        void requestShareLink(RequestCallback<String> requestCallback);

        void release();

        /**
         * Must run before startLive: the activity passes the inflated preview view together with
         * the intent extras here.
         */
        void initLiveView(View cameraPreview, LiveStreamConfig liveStreamConfig, boolean encodeCodeType, String programmeid, String kindergartenName, String classIds, int tvId, String programmeName);

        void setBeautyEnabled(boolean status);
    }


    public interface LiveStreamView {

        void switchToPortrait();

        void switchToLandscape();

        /**
         * The flag chooses between two exit messages; confirming calls the presenter's endLive
         * with the same flag.
         */
        void showExitDialog(boolean isComplete);

        void showCover(Bitmap bitmap);

        // 暂停直播
        void showBanDialog();

        // 禁止直播
        void showForbiddenDialog();

        void gotoLiveStreamInternal(LiveStreamCreateBean data);

        void shareWechat(String title, String subTitle, String logo, String url, UMShareListener umShareListener);

        void shareQQ(String title, String subTitle, String logo, String url, UMShareListener umShareListener);

        void shareQuan(String title, String subTitle, String logo, String url, UMShareListener umShareListener);

        /**
         * In LiveStreamingActivity, true shows the overlay controls and false hides them.
         */
        void startTimer(boolean isSwitchBg);

        void setStreamingTimeInMillis(long time);

        String getStreamingTime();

        void setRecoding(boolean recoding);

        /**
         * The colours are kept even before the overlay exists, so setupStreamingView can apply the
         * main colour later.
         */
        void setMainColor(String maincolor, String subcolor);

        void gotoLiveEnd(Context ctx, Bundle bundle);

        void showUnstableStream();

        void hideUnstableStream();

        void showNetworkDisconnectedTips();

        void hideNetworkDisconnectedTips();

        void showUsingMobileNetworkTips();

        void showUsingWifiNetworkTips();

        void finishLive();

        long getStreamingTimeInMillis();

        void showProgress();

        void dismissProgress();

        void showConfirmExitDialog(int resId);

        /**
         * Implementations may be called off the UI thread; LiveStreamingActivity posts the toast
         * through its Handler.
         */
        void showToast(int resId);

        void showWatermarkSelf(Bitmap watermark, int marginLeft, int marginTop, float widthRatio);

    }
}
