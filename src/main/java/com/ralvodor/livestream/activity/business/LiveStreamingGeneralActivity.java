/*
 * Runs the publisher side of an ordinary live stream on top of LiveStreamingActivity. Before
 * streaming starts, a LiveCreateExtensionView in container_streaming collects a title and
 * orientation. Its listener then asks the presenter to create the session as
 * LiveStreamType.richang with LiveStreamShareType.none. Entering the stream clears that
 * preparation view and hands the bean to the parent. Each resume queries the programme status from
 * the server, and a rotation either rebuilds the preparation view with its typed name or re-enters
 * the stream from the presenter's live info.
 */
package com.ralvodor.livestream.activity.business;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.LiveStreamApiImpl;
import com.ralvodor.livestream.activity.LiveStreamingActivity;
import com.ralvodor.livestream.activity.business.extensionbiz.LiveCreateExtensionView;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.bean.live.LivePlayRepository;
import com.ralvodor.sharelibrary.bean.live.LiveStreamStatusBean;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.sharelibrary.livestream.LiveStreamType;
import com.ralvodor.sharelibrary.livestream.LiveStreamView;
import com.ralvodor.sharelibrary.livestream.LiveStreamingExtensionView;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.umeng.socialize.UMShareListener;

/**
 * 用户普通直播Activity
 */
public class LiveStreamingGeneralActivity extends LiveStreamingActivity {

    @Override
    protected void onResume() {
        super.onResume();

        //如果直播已经结束，跳转到直播结束
        LiveStreamCreateBean bean = presenter.getLiveInfo();

        // The status query is sent only once a programme exists; a missing bean, data or
        // programmeId skips it.
        if (bean != null && bean.data != null && !TextUtils.isEmpty(bean.data.programmeId)) {
            new LiveStreamApiImpl().queryProgramme(bean.data.programmeId, new HttpCallback2() {
                @Override
                public void onSuccess(int statuscode, String json) {
                    LiveStreamStatusBean bean = GsonUtil.fromJson(json, LiveStreamStatusBean.class);
                    // A reply that fails to parse or reports failure is ignored, as is a programme
                    // still running; only an ended one leads onward.
                    if (bean != null && bean.isSuccess()) {
                        if (bean.isEnd()) {
                            handleNotificationIntent();
                        }
                    }
                }
            });
        }
    }


    /**
     * 获取一个视频view
     *
     * @param context 上下文Context
     */
    @Override
    protected LiveStreamView createStreamingView(Context context) {
        // The publisher's own view: isCounterEnabled always returns true here.
        LiveStreamingExtensionView liveStreamView = new LiveStreamingExtensionView(context) {
            @Override
            protected boolean isCounterEnabled() {
                return true;
            }
        };
        liveStreamView.setLiveApi(new LivePlayRepository());
        liveStreamView.hideInteractionViews();
        liveStreamView.adjustFlowerButton();
        return liveStreamView;
    }

    @Override
    protected void onStreamingReady() {

    }

    /**
     * Both places that build a preparation view share this listener, so every instance starts the
     * same kind of session and closes the activity on cancel.
     */
    LiveCreateExtensionView.ExtensionListener extensionListener = new LiveCreateExtensionView.ExtensionListener() {
        @Override
        public void onStart(String title, LiveStreamOrientationType type) {
            // The false flag and LiveStreamShareType.none are fixed for this activity; only the
            // title and orientation come from the form.
            presenter.createLiveSession(title, LiveStreamType.richang, type, false, LiveStreamShareType.none);
        }

        @Override
        public void onSwitchedToLandscape() {
            switchToPortrait();
        }

        @Override
        public void onSwitchedToPortrait() {
            switchToLandscape();
        }

        @Override
        public void cancel() {
            finish();
        }
    };

    /**
     * Unlike the rotation path, this adds the preparation view without removing what the container
     * already holds, and it does nothing when the container is absent.
     */
    @Override
    protected void showCreateErrorDialog() {
        FrameLayout container = (FrameLayout) findViewById(R.id.container_streaming);
        if (container != null) {

            LiveCreateExtensionView prepareView = new LiveCreateExtensionView(this);
            container.addView(prepareView);
            prepareView.setListener(extensionListener);
        }
    }

    @Override
    public void shareWechat(String pic, String name, String text, String url, UMShareListener l) {

    }

    @Override
    public void shareQuan(String pic, String name, String text, String url, UMShareListener l) {

    }

    @Override
    public void shareQQ(String pic, String name, String text, String url, UMShareListener l) {

    }

    @Override
    public void gotoLiveEnd(Context context, Bundle bundle) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FrameLayout container = (FrameLayout) findViewById(R.id.container_streaming);
        if (container != null) {

            if (streamingView == null) {
                //如果当前未开始直播，重新创建准备页，保留已填写的名称

                String name = "";
                // Only the first child is checked, so a name survives rotation only when the
                // preparation view sits at index 0.
                if (container.getChildCount() > 0) {
                    View child = container.getChildAt(0);

                    if (child instanceof LiveCreateExtensionView) {
                        name = ((LiveCreateExtensionView) child).getName();
                    }
                }
                // The container is cleared only after the name has been read, so the old view's
                // text is copied before that view goes.
                container.removeAllViews();

                LiveCreateExtensionView prepareView = new LiveCreateExtensionView(this);
                container.addView(prepareView);
                // An empty name leaves the new view's default text in place.
                if (!TextUtils.isEmpty(name)) {
                    prepareView.setName(name);
                }
                prepareView.setListener(extensionListener);
                // Returning here keeps the not-yet-started case away from the stream rebuild
                // below.
                return;
            }

            // While streaming, the container is emptied and the stream view rebuilt from the
            // presenter's live info; when that info is null, the existing views stay.
            LiveStreamCreateBean bean = presenter.getLiveInfo();
            if (bean != null) {
                container.removeAllViews();
                gotoLiveStreamInternal(bean);
            }
        }
    }

    /**
     * Runs on first entry and again after every rotation while streaming, so the start-live
     * tracking event is logged on each rotation too. When container_streaming is missing, nothing
     * happens and the parent method is never called.
     */
    @Override
    public void gotoLiveStreamInternal(LiveStreamCreateBean bean) {
        //进入直播后，移除准备页
        FrameLayout container = (FrameLayout) findViewById(R.id.container_streaming);
        if (container != null) {
            container.removeAllViews();

            EventTracker.onEvent(this, R.string.event_main_startlive);

            super.gotoLiveStreamInternal(bean);
        }
    }

    @Override
    protected void onReconnectRequested() {
        // Reconnection is skipped once the activity is finishing. super.onStreamingReady is called
        // directly because this class's own override is empty. The parent steps run before
        // presenter.enableBeauty, which (re)starts pushing.
        if (!isFinishing()) {
            super.onReconnectRequested();
            super.onStreamingReady();
            presenter.enableBeauty();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
