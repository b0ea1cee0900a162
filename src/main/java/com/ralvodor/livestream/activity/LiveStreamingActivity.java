/*
 * Hosts the push-streaming screen. It reads the launch extras, uses the config's liveSDK value to
 * pick one of two camera preview stubs and a matching presenter, then starts the session from the
 * create bean in the intent. The presenter drives the screen through the LiveStreamView methods,
 * most of which forward to an overlay that subclasses build in createStreamingView; that overlay
 * exists only after gotoLiveStreamInternal, so those methods check it for null. Lifecycle
 * callbacks are passed on to the presenter, and a NetworkReceiver registered in onCreate and
 * unregistered in onDestroy reports connectivity changes to it.
 */
package com.ralvodor.livestream.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.ralvodor.livestream.R;
import com.ralvodor.receiver.NetworkStateChangedReceiver;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.event.LiveStreamClosedEvent;
import com.ralvodor.sharelibrary.livestream.LiveStreamEventListener;
import com.ralvodor.sharelibrary.livestream.LiveStreamView;
import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.sharelibrary.toast.ChatNavigator;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.util.NetUtils;

public abstract class LiveStreamingActivity extends ModuleBaseActivity implements LiveStreamContract.LiveStreamView {

    /**
     * Null until setupStreamingView runs; every forwarding method checks it before use.
     */
    protected LiveStreamView streamingView;
    protected LiveStreamContract.LiveStreamPresenter presenter;

    /**
     * Bound to the looper of the thread that ran initData; showCover and showToast post their work
     * through it.
     */
    Handler handler;
    RelativeLayout container;

    String mainColor;
    String subColor;

    View cameraPreview;
    NetworkReceiver networkReceiver;
    IntentFilter networkFilter;

    /**
     * Holds a bean restored from saved state until onResume restarts the session with it, then is
     * cleared.
     */
    LiveStreamCreateBean liveStreamInfo;

    boolean inProgress = false;

    @Override
    protected void initStatusBar() {
    }

    @Override
    protected void initParams() {
        // Window flags are set before setContentView so that the layout is inflated into a
        // fullscreen window that stays awake.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager
                .LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.bm_live_stream_activity_streaming);
        // The system can clear the immersive flags, for example when bars are revealed, so they
        // are reapplied on every visibility change.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(

                new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        hideSystemUi();
                    }
                }
        );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs and app switches; the immersive flags are reapplied then as
        // well.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    protected void initViews() {
        container = (RelativeLayout) findViewById(R.id.container);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        handler = new Handler();
        networkReceiver = new NetworkReceiver();
        networkFilter = NetworkStateChangedReceiver.getIntentFilter();

        Intent i = getIntent();
        String programmeid = i.getStringExtra("kindergartenid");
        String kindergartenName = i.getStringExtra("kindergartenname");
        String classIds = i.getStringExtra("classids");
        int tvId = i.getIntExtra("LIVE_STREAM_TV_ID", -1);
        String programmeName = i.getStringExtra("LIVE_STREAM_PROGRAMME_NAME");
        boolean encodeCodeType = i.getBooleanExtra("LIVE_STREAM_ENCODE_CODE_TYPE",
                false);

        LiveStreamConfig liveStreamConfig = (LiveStreamConfig) getIntent().getSerializableExtra
                ("LIVE_STREAM_CONFIG");

        // Only the value "2" selects the first stub and TxLivePushActivity; any other value, or a
        // null config, selects the second stub and StreamingPresenter.
        if (liveStreamConfig != null && TextUtils.equals("2", liveStreamConfig.liveSDK)) {
            // 腾讯直播View
            ViewStub cameraPreviewViewStub = (ViewStub) findViewById(R.id.stub_cameraPreview_surfaceView_tx);
            cameraPreview = cameraPreviewViewStub.inflate();
            presenter = new TxLivePushActivity(this, this);
        } else {
            // 七牛直播View
            ViewStub cameraPreviewViewStub = (ViewStub) findViewById(R.id.stub_cameraPreview_surfaceView_qiniu);
            cameraPreview = cameraPreviewViewStub.inflate();
            presenter = new StreamingPresenter(this, this);
        }

        // The presenter receives the inflated preview view before any live call, because startLive
        // below depends on it.
        presenter.initLiveView(cameraPreview, liveStreamConfig, encodeCodeType, programmeid, kindergartenName,
                classIds, tvId, programmeName);
        // A missing camera permission only shows a toast; startup continues either way.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showToastRes(this, R.string.bm_live_stream_permission_require_camera);
        }
        LiveStreamCreateBean createBean = (LiveStreamCreateBean) getIntent().getSerializableExtra
                ("LIVE_STREAM_CREATE_BEAN");
        // Without a create bean there is nothing to stream, so a dialog is shown whose confirm
        // button finishes the activity.
        if (null == createBean) {
            showCreateErrorDialog();
        } else {
            presenter.startLive(createBean);
        }
    }


    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The presenter is told before the base class handles the new configuration.
        presenter.onConfigChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void gotoLiveStreamInternal(LiveStreamCreateBean bean) {
        // The order matters: the overlay must exist before onStreamingReady, which dereferences
        // streamingView without a null check.
        hideSystemUi();
        setupStreamingView(bean);
        onStreamingReady();
    }

    @Override
    public void showProgress() {
        inProgress = true;
    }

    @Override
    public void dismissProgress() {
        inProgress = false;
    }

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION /* hide nav bar */
                        | View.SYSTEM_UI_FLAG_FULLSCREEN /* hide status bar */
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null bean is saved, so onRestoreInstanceState may read back null and onResume
        // then restarts nothing.
        LiveStreamCreateBean bean = presenter.getLiveInfo();
        if (bean != null) {
            outState.putSerializable("liveStreamInfo", bean);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        liveStreamInfo = (LiveStreamCreateBean) savedInstanceState.getSerializable("liveStreamInfo");
    }

    /******************************** Activity & Streaming Callback ********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(networkReceiver, networkFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resumePreview();
        // The restored bean is used once: it is cleared after startLive so later resumes do not
        // start the session again.
        if (liveStreamInfo != null && !presenter.isLiveRunning()) {
            presenter.startLive(liveStreamInfo);
            liveStreamInfo = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pausePreview();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stopPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed before the presenter is destroyed, so no network callback
        // reaches a destroyed presenter.
        unregisterReceiver(networkReceiver);
        presenter.destroyLive();
    }

    @Override
    public void onBackPressed() {
        if (streamingView == null || streamingView.isShareVisible()) {
            presenter.handleBack();
        }
    }

    @Override
    public void finishLive() {
        // Guards the case where the activity finishes before initData has created a presenter.
        if (null != presenter) {
            presenter.release();
        }
        finish();
    }

    @Override
    public void startTimer(boolean start) {
        if (streamingView != null) {
            if (start) {
                streamingView.showControls();
            } else {
                streamingView.hideControls();
            }
        }
    }

    @Override
    public void showUnstableStream() {
        if (streamingView != null) {
            streamingView.showShare();
        }
    }

    @Override
    public void hideUnstableStream() {
        if (streamingView != null) {
            streamingView.showError();
        }
    }

    @Override
    public void showNetworkDisconnectedTips() {
        if (streamingView != null) {
            streamingView.enterFullScreen();
        }
    }

    @Override
    public void hideNetworkDisconnectedTips() {
        if (streamingView != null) {
            streamingView.exitFullScreen();
        }
    }

    @Override
    public void showUsingMobileNetworkTips() {
        if (streamingView != null) {
            streamingView.release();
        }
    }

    @Override
    public void showUsingWifiNetworkTips() {
        if (streamingView != null) {
            streamingView.retry();
        }
    }

    @Override
    public String getStreamingTime() {
        return streamingView != null ? streamingView.getRoomId() : "";
    }

    @Override
    public long getStreamingTimeInMillis() {
        return streamingView != null ? streamingView.getPosition() : 0L;
    }

    @Override
    public void showCover(final Bitmap bitmap) {
        if (streamingView instanceof View) {
            // Posted to the front of the queue so the cover is applied before other pending
            // messages; a null bitmap clears the background.
            handler.postAtFrontOfQueue(new Runnable() {

                @Override
                public void run() {
                    if (bitmap == null) {
                        ((View) streamingView).setBackgroundDrawable(null);
                    } else {
                        ((View) streamingView).setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                }
            });
        }
    }

    @Override
    public void setStreamingTimeInMillis(long time) {
        if (streamingView != null) {
            streamingView.seekTo(time);
        }
    }

    @Override
    public void setRecoding(boolean record) {
        if (streamingView != null) {
            streamingView.setPlaying(record);
        }
    }

    @Override
    public void setMainColor(String mainColor, String subColor) {
        this.mainColor = mainColor;
        this.subColor = subColor;

        // If the overlay is not built yet, the stored colour is applied later in
        // setupStreamingView, so either call order gives the same result.
        if (streamingView != null && !TextUtils.isEmpty(this.mainColor)) {
            streamingView.setSubtitle(this.mainColor);
        }
    }

    @Override
    public void showWatermarkSelf(final Bitmap watermark, int marginLeft, int marginTop, float widthRatio) {
        ImageView watermarkView = (ImageView) findViewById(R.id.iv_watermark);
        watermarkView.setVisibility(View.VISIBLE);
        watermarkView.setScaleType(ScaleType.CENTER_CROP);
        watermarkView.setImageBitmap(watermark);
        ViewGroup.LayoutParams params = watermarkView.getLayoutParams();

        if (params instanceof RelativeLayout.LayoutParams) {
            // Margins arrive in dp and are converted to pixels.
            int spMarginLeft = DensityUtil.dip2px(this, marginLeft);
            int spMarginTop = DensityUtil.dip2px(this, marginTop);

            // For example, a 1080 px wide screen with widthRatio 0.25 gives a width of 270, and a
            // 200x100 bitmap then gets a height of 100*270/200 = 135. Multiplying before dividing
            // keeps integer precision, and the bitmap must have a non-zero width.
            int width = (int) (DensityUtil.getScreenWidth(this) * widthRatio);
            // 按图片宽高比计算高度
            int height = watermark.getHeight() * width / watermark.getWidth();

            ((RelativeLayout.LayoutParams) params).setMargins(spMarginLeft, spMarginTop, 0, 0);
            ((RelativeLayout.LayoutParams) params).width = width;
            ((RelativeLayout.LayoutParams) params).height = height;
            // Sizing happens only when the watermark view sits in a RelativeLayout; otherwise the
            // bitmap is shown at the layout's own size.
            watermarkView.setLayoutParams(params);
        }
    }

    @Override
    public void showExitDialog(final boolean isFullDuration) {
        DialogConfirmBean dialogBean = new DialogConfirmBean();
        dialogBean.btnType = 0;
        dialogBean.setmTitle(getString(R.string.bm_live_stream_dialog_exit_title));
        dialogBean.setmContent(
                isFullDuration ? getString(R.string.bm_live_stream_dialog_exit_content) : getString(
                        R.string.bm_live_stream_dialog_exit_content_less_than_twenty_second));
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setConfirmBean(dialogBean);
        // Only the right button is wired here; it ends the live session through confirmExit, then
        // dismisses the dialog if it is still showing.
        dialog.rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmExit(isFullDuration);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void showConfirmExitDialog(int messageId) {
        DialogConfirmBean dialogBean = new DialogConfirmBean();
        dialogBean.mContent = getString(messageId);
        dialogBean.btnType = 1;
        final ConfirmDialog dialog = new ConfirmDialog(LiveStreamingActivity.this, dialogBean);
        dialog.rightButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finishLive so it is not left attached to a
                // finishing window.
                dialog.dismiss();
                finishLive();
            }
        });
        dialog.show();
    }

    @Override
    public void showToast(final int messageId) {
        // Posted through the handler so callers on other threads can request a toast.
        handler.post(new Runnable() {

            @Override
            public void run() {
                ToastUtils.showToastRes(LiveStreamingActivity.this, messageId);
            }
        });
    }

    @Override
    public void switchToPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void switchToLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void showBanDialog() {
        DialogConfirmBean dialogBean = new DialogConfirmBean();
        dialogBean.mContent = getString(R.string.bm_live_stream_create_limit_24_hour);
        dialogBean.btnType = 0;
        final ConfirmDialog banDialog = new ConfirmDialog(this, dialogBean);
        banDialog.rightButton.setText(R.string.bm_live_stream_close);
        // The right button closes the whole screen, while the left button opens customer service
        // and leaves the dialog open.
        banDialog.rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishLive();
            }
        });
        banDialog.leftButton.setText(R.string.bm_live_stream_create_custom_service);
        banDialog.leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatNavigator.getInstance().getListener().openCustomerService(LiveStreamingActivity.this);
            }
        });
        banDialog.show();
    }

    @Override
    public void showForbiddenDialog() {
        showConfirmExitDialog(R.string.bm_live_stream_create_forbidden);
    }

    public void onEvent(LiveStreamClosedEvent event) {
        if (event != null) {
            LiveStreamCreateBean mLiveStreamInfo = presenter.getLiveInfo();
            // The event is handled only when it names the programme this screen is streaming;
            // events for other programmes are ignored.
            if (mLiveStreamInfo != null && mLiveStreamInfo.data != null && TextUtils.equals(event.getProgrammeId(), mLiveStreamInfo.data.programmeId)) {
                handleNotificationIntent();
            }
        }
    }

    protected void handleNotificationIntent() {
        // runOnUiThread is used so the toast and finish run on the UI thread, whatever thread
        // delivered the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastRes(LiveStreamingActivity.this, R.string.bm_live_stream_closed);
                LiveStreamingActivity.this.finishLive();
            }
        });
    }

    protected void showCreateErrorDialog() {
        showConfirmExitDialog(R.string.bm_live_stream_create_tips_error_create);
    }

    protected void confirmExit(boolean isFullDuration) {
        presenter.endLive(isFullDuration);
    }

    protected void setupStreamingView(LiveStreamCreateBean bean) {
        FrameLayout streamingContainer = (FrameLayout) findViewById(R.id.container_streaming);
        // Subclasses supply the overlay; it is added to the container only when it is a View.
        streamingView = createStreamingView(this);

        if (streamingView instanceof View) {
            streamingContainer.addView((View) streamingView);
        }
        streamingView.setCoverUrl(bean.data.programmeId);
        streamingView.hide();
        streamingView.setTitle(bean.data.name);
        streamingView.setMuted(bean.data.testChannel);

        if (streamingView instanceof View) {
            View streamingViewLocal = (View) streamingView;
            streamingViewLocal.setVisibility(View.VISIBLE);
            // The overlay stays disabled until onStreamingReady enables it, so it takes no input
            // before the presenter is ready.
            streamingViewLocal.setEnabled(false);
        }

        // This applies a colour that setMainColor stored before the overlay existed.
        if (!TextUtils.isEmpty(mainColor)) {
            streamingView.setSubtitle(mainColor);
        }

        streamingView.setEventListener(new LiveStreamEventListener() {

            @Override
            public void onBack() {
                presenter.handleBack();
            }

            @Override
            public void onShare(LiveStreamShareType shareType) {
                presenter.shareToPlatform(shareType);
            }

            @Override
            public boolean onSeek(float seekTime) {
                // A seek pauses the overlay unless it is loading, then returns the presenter's
                // zoom result as the handled flag.
                if (streamingView != null && !streamingView.isLoading()) {
                    streamingView.pause();
                }

                return presenter.scaleZoom(seekTime);
            }

            @Override
            public void onResume() {
                // Delegates to the onReconnectRequested hook, which does nothing unless a subclass
                // overrides it.
                onReconnectRequested();
            }

            @Override
            public void setFullScreen(boolean isFullScreen) {
                if (isFullScreen) {
                    presenter.enableBeauty();
                } else {
                    presenter.disableBeauty();
                }
            }

            @Override
            public void onPause() {
                // no-op
            }

            @Override
            public void dispatchTouch(MotionEvent event) {
                if (streamingView != null) {
                    streamingView.pause();
                }

                presenter.handleTouch(event);
            }
        });

        // The overlay starts from the live time carried in the create bean.
        setStreamingTimeInMillis(bean.data.liveTime);
    }


    protected abstract LiveStreamView createStreamingView(Context context);

    /**
     * Hook for subclasses; the base class does nothing on a reconnect request.
     */
    protected void onReconnectRequested() {
        // no-op
    }

    protected void onStreamingReady() {
        // Skipped when the activity is already finishing, for example after an error dialog closed
        // it.
        if (!isFinishing()) {
            if (streamingView instanceof View) {
                ((View) streamingView).setEnabled(true);
            }
            streamingView.show();
            streamingView.pause();
            // The presenter is marked ready only after the overlay is enabled and shown.
            presenter.setLiveReady(true);
            // The network is checked once here, so a connection that is already down is reported
            // right away instead of waiting for a broadcast.
            if (!NetUtils.hasNetwork(this)) {
                showNetworkDisconnectedTips();
            }
        }
    }

    /**
     * Maps connectivity broadcasts to presenter calls: disconnection to onNetworkLost, Wi-Fi to
     * onNetworkRestored and mobile data to onMobileNetwork.
     */
    class NetworkReceiver extends NetworkStateChangedReceiver {

        @Override
        protected void onNetworkDisconnected(Context context, Intent intent) {
            // A broadcast can arrive before initData has assigned the presenter, hence the null
            // check.
            if (presenter != null) {
                presenter.onNetworkLost();
            }
        }

        @Override
        protected void onWifiConnected(Context context, Intent intent) {
            if (presenter != null) {
                presenter.onNetworkRestored();
            }
        }

        @Override
        protected void onMobileConnected(Context context, Intent intent) {
            if (presenter != null) {
                presenter.onMobileNetwork();
            }
        }
    }
}
