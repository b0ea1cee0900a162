/*
 * Drives a camera live stream through the streaming library's MediaStreamingManager, layered on
 * LiveStreamBase, and reports state back to the view. initLiveView must run first: it builds the
 * camera setting, fills the shared streamingProfile, and creates and prepares the manager on a GL
 * preview. Most other lifecycle methods then call the manager without a null check. goLive
 * validates the created stream, sizes the encoding from the requested resolution and hands off to
 * the view, after which startPushing starts the push on a background thread. Two inner listeners
 * turn the library's status samples and state changes into quality samples, zoom limits, camera
 * switches and error messages.
 */
package com.ralvodor.livestream.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.zoom.StreamingZoomController;
import com.ralvodor.livestream.activity.business.bitrate.PushStatsReporter;
import com.ralvodor.livestream.activity.business.bitrate.AudioFpsMonitor;
import com.ralvodor.livestream.activity.business.support.LiveBusinessController;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.WatermarkSetting;

import java.net.URISyntaxException;
import java.util.List;

/**
 * Also serves as the library's session listener, which handles audio-recording failures and
 * streaming restarts.
 */
public class StreamingPresenter extends LiveStreamBase implements StreamingSessionListener {

    /**
     * Shared encoder settings: configureProfile sets the baseline, then configureResolution and
     * onConfigChanged change it. The code re-applies it with setStreamingProfile after each of
     * those changes.
     */
    protected StreamingProfile streamingProfile = new StreamingProfile();
    /**
     * Stays null unless initLiveView received a GLSurfaceView. resumePreview, pausePreview,
     * goLive, startPushing and the session callbacks dereference it unchecked, so they rely on
     * that initialisation having succeeded.
     */
    protected MediaStreamingManager streamingManager;
    protected CameraStreamingSetting cameraSetting;
    protected WatermarkSetting watermarkSetting;
    protected StreamStateListener stateListener;
    protected StreamStatusReporter statusCallback;
    protected StreamingZoomController gestureHandler;

    private GLSurfaceView previewView;
    private LiveBusinessController snapshotter;
    /**
     * Assigned only here, so the camera setting and configureResolution's widescreen branch both
     * see RATIO_16_9.
     */
    private CameraStreamingSetting.PREVIEW_SIZE_RATIO previewRatio = CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9;

    public StreamingPresenter(Context context, LiveStreamContract.LiveStreamView main) {
        super(context, main);
    }

    @Override
    public void initLiveView(View previewView, LiveStreamConfig config, boolean swCodec, String castId, String suuid, String shareContent, int liveType, String castType) {
        super.initLiveView(previewView, config, swCodec, castId, suuid, shareContent, liveType, castType);
        // Built before the view-type check, so the setting exists even when initialisation then
        // fails.
        this.cameraSetting = createCameraSetting();
        // MediaStreamingManager needs a GLSurfaceView. With any other view the live session ends
        // with an error toast, and streamingManager, snapshotter and gestureHandler stay null.
        if (previewView instanceof GLSurfaceView) {
            this.previewView = (GLSurfaceView) previewView;
            this.snapshotter = new LiveBusinessController();
            // Must run before initStreaming, because prepare consumes the profile as configured at
            // that moment.
            configureProfile();
            initStreaming(context, this.previewView, config, swCodec);
        } else {
            view.finishLive();
            view.showToast(R.string.bm_live_stream_streaming_error_type);
        }
    }

    @Override
    public void resumePreview() {
        // The manager resumes before the base class, mirroring pausePreview, where the base pauses
        // first.
        streamingManager.resume();
        super.resumePreview();
    }


    @Override
    public void pausePreview() {
        super.pausePreview();
        streamingManager.pause();
    }

    @Override
    public void startStreamingPreview() {
    }

    @Override
    public void destroyLive() {
        // The zoom controller wraps the manager, so it is released before the manager is
        // destroyed. The null checks cover a failed initLiveView.
        super.destroyLive();
        if (gestureHandler != null) {
            gestureHandler.release();
        }
        if (streamingManager != null) {
            streamingManager.destroy();
        }
    }

    @Override
    public void requestShareLink(RequestCallback<String> callback) {
        // Captures a 100 by 100 frame from the manager and delivers the result through callback.
        // This needs snapshotter, which is created only on successful init.
        snapshotter.captureToFile(streamingManager, 100, 100, callback);
    }

    @Override
    public void goLive() {
        // Repeated calls while a live session is running do nothing.
        if (isLiveRunning()) {
            return;
        }
        // Full alpha makes the watermark opaque for the broadcast. It is skipped when no logo path
        // was configured.
        if (watermarkSetting != null) {
            watermarkSetting.setAlpha(255);
        }
        // A missing bean, missing data or empty push URL aborts the start. setLiveReady(false)
        // also turns off tap handling on the zoom controller.
        if (null == createBean || null == createBean.data || TextUtils.isEmpty(createBean.data.rtmpPushUrl)) {
            view.showToast(R.string.bm_live_stream_create_tips_error_create);
            setLiveReady(false);
            return;
        }
        //设置是否录屏
        recording = createBean.data.recoding;
        // Sets the quality, size level and publish URL into the profile before the profile is
        // applied to the manager and the view moves on.
        configureResolution(this.createBean);
        streamingManager.setStreamingProfile(streamingProfile);
        view.gotoLiveStreamInternal(this.createBean);
    }

    @Override
    public void startPushing() {
        // Only pushes once the base class reports a running session. startStreaming runs on a new
        // thread so the caller does not wait on it.
        if (!isLiveRunning()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                streamingManager.startStreaming();
            }
        }).start();
    }

    @Override
    public void enableBeauty() {
        super.enableBeauty();
        // Turning beauty on also starts pushing, which again needs a running session.
        startPushing();
    }

    @Override
    public void disableBeauty() {
        super.disableBeauty();
        // Turning beauty off stops the push through the manager.
        streamingManager.stopStreaming();
    }


    @Override
    public void setLiveReady(boolean ready) {
        super.setLiveReady(ready);
        if (gestureHandler != null) {
            // Tap gestures on the preview follow live readiness.
            gestureHandler.setTapEnabled(ready);
        }
    }

    @Override
    public boolean scaleZoom(float k) {
        // Returns false when no zoom controller exists, for example after a failed init.
        return gestureHandler != null && gestureHandler.onScale(k);
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return gestureHandler != null && gestureHandler.onTouch(event);
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        return null;
    }

    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        // When audio recording fails, the encoder falls back to software video, streaming
        // restarts, and true reports the failure as handled.
        streamingManager.updateEncodingType(AVCodecType.SW_VIDEO_CODEC);
        streamingManager.startStreaming();
        return true;
    }

    @Override
    public boolean onRestartStreamingHandled(int i) {
        // A restart request is answered by the base class's switchCamera and logged.
        switchCamera();
        AppLogger.logError("onRestartStreamingHandled");
        return true;
    }

    @Override
    public void onConfigChanged() {
        // Reading the display rotation needs an Activity. With any other context the profile's
        // orientation stays as it was.
        if (!(context instanceof Activity)) {
            return;
        }
        int orientation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        // 根据屏幕选择编码方向
        int encodingOrientation = 0;
        // For example, ROTATION_270 sets 1, which selects LAND. ROTATION_0, ROTATION_180 and any
        // other value keep 0, which selects PORT.
        switch (orientation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                encodingOrientation = 1;
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
            default:
                break;
        }
        streamingProfile.setEncodingOrientation(encodingOrientation != 0 ? StreamingProfile.ENCODING_ORIENTATION.LAND : StreamingProfile.ENCODING_ORIENTATION.PORT);
        streamingManager.setStreamingProfile(streamingProfile);
    }

    /**
     * Uses the back camera at medium preview level with previewRatio, auto and continuous focus,
     * no front mirroring, and the built-in beauty filter with 0.8 for each of its three values.
     */
    private CameraStreamingSetting createCameraSetting() {
        CameraStreamingSetting setting = new CameraStreamingSetting();
        setting.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(previewRatio)
                .setFocusMode("AUTO")
                .setContinuousFocusModeEnabled(true)
                .setFrontCameraPreviewMirror(false)
                .setFrontCameraMirror(false)
                .setRecordingHint(false)
                .setResetTouchFocusDelayInMs(3000)
                .setBuiltInFaceBeautyEnabled(true)
                .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(0.8f, 0.8f, 0.8f));
        setting.setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);
        return setting;
    }

    /**
     * The longer screen side becomes the width. For example, 1080x2340 becomes 2340/1080 ≈ 2.17,
     * which is at least 1.7 and keeps 16:9. 1536x2048 becomes 2048/1536 ≈ 1.33, which selects 4:3.
     */
    private CameraStreamingSetting.PREVIEW_SIZE_RATIO getPreviewRatio() {
        CameraStreamingSetting.PREVIEW_SIZE_RATIO ratio = CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9;
        int width = DensityUtil.getScreenWidth(context);
        int height = DensityUtil.getScreenHeight(context);
        // keep the longer side in width so the ratio is >= 1
        if (width <= height) {
            int temp = height;
            height = width;
            width = temp;
        }
        float curRatio = width * 1.0f / height;
        if (curRatio < 1.7f) {
            ratio = CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_4_3;
            Log.e("qiniu", "Change live stream camera preview size to RATIO_4_3, current width is " + height + " and height is " + width + ", current screen ratio is " + curRatio);
        }
        return ratio;
    }

    /**
     * Baseline values match resolution case 1 in configureResolution, which overrides them in
     * goLive. The landscape orientation set here holds until onConfigChanged reads the display
     * rotation.
     */
    private void configureProfile() {
        streamingProfile.setVideoQuality(12);
        streamingProfile.setEncodingSizeLevel(1);
        streamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.LAND);
        streamingProfile.setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY);
        streamingProfile.setBitrateAdjustMode(StreamingProfile.BitrateAdjustMode.Auto);
        // fps control
        streamingProfile.setFpsControllerEnable(true);

        streamingProfile.setAudioQuality(11);
        // The DNS manager comes from the launcher. Stream status and sending-buffer behaviour use
        // the library's config objects with the values given.
        streamingProfile.setDnsManager(LiveStreamLauncher.createDnsManager())
                .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3))
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000));
    }

    private void initStreaming(Context context, GLSurfaceView previewView, LiveStreamConfig config, boolean swCodec) {
        // swCodec selects software video and audio codecs. Otherwise video is hardware-encoded
        // from a surface input, with hardware audio.
        AVCodecType type = swCodec ? AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC : AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC;
        streamingManager = new MediaStreamingManager(context, previewView, type);
        streamingProfile.setPictureStreamingFilePath(null);
        watermarkSetting = createWatermark(config);
        // The watermark may be null here when the config supplied no logo path.
        streamingManager.prepare(cameraSetting, null, watermarkSetting, streamingProfile);
        gestureHandler = new StreamingZoomController(streamingManager);
        // Passes this presenter as both the presenter and the quality listener, so quality updates
        // from AudioFpsMonitor come back to this object.
        statusCallback = new StreamStatusReporter(this, this);
        streamingManager.setStreamStatusCallback(statusCallback);
        stateListener = new StreamStateListener(this);
        // These two listeners are attached after prepare, on the same manager instance that goLive
        // and startPushing later use.
        streamingManager.setStreamingStateListener(stateListener);
    }

    private WatermarkSetting createWatermark(LiveStreamConfig config) {
        // The defaults 8 and 11 apply when config is null or a logo offset is negative. For
        // example, logoX of -1 gives a margin of 8.
        int watermarkMarginX = 8;
        int watermarkMarginY = 11;
        String watermarkPath = null;
        if (config != null) {
            watermarkMarginX = config.logoX >= 0 ? config.logoX : watermarkMarginX;
            watermarkMarginY = config.logoY >= 0 ? config.logoY : watermarkMarginY;
            watermarkPath = config.logoPath;
        }

        WatermarkSetting watermark = null;
        // Without a logo path no watermark is created, and the method returns null.
        if (!TextUtils.isEmpty(watermarkPath)) {
            watermark = LiveStreamLauncher.createWatermarkByPath(
                    context,
                    watermarkPath,
                    0,
                    WatermarkSetting.WATERMARK_SIZE.SMALL,
                    false,
                    WatermarkSetting.WATERMARK_LOCATION.NORTH_WEST,
                    watermarkMarginX,
                    watermarkMarginY
            );
        }
        return watermark;
    }

    private void configureResolution(LiveStreamCreateBean bean) {
        // A 16:9 preview gets widescreen widths. Otherwise a 4:3 width is used at the same height,
        // for example 960 instead of 1280 for 720P.
        boolean overrideVideoSize = previewRatio == CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9;
        int videoWidth = -1;
        int videoHeight = -1;
        try {
            // For example, resolution 2 with a 16:9 preview sets quality 20, size level 3 and
            // 1280x720. Any value other than 1, 2 or 3 leaves the profile untouched and both sizes
            // at -1, so "-1" is appended to the URL.
            switch (bean.data.resolution) {
                case 1:
                    streamingProfile.setVideoQuality(12);
                    streamingProfile.setEncodingSizeLevel(1);
                    if (overrideVideoSize) {
                        videoWidth = 848;
                        videoHeight = 480;
                    } else {
                        videoWidth = 640;
                        videoHeight = 480;
                    }
                    AppLogger.logError("Current encoding size is 480P");
                    break;
                case 2:
                    streamingProfile.setVideoQuality(20);
                    streamingProfile.setEncodingSizeLevel(3);
                    if (overrideVideoSize) {
                        videoWidth = 1280;
                        videoHeight = 720;
                    } else {
                        videoWidth = 960;
                        videoHeight = 720;
                    }
                    AppLogger.logError("Current encoding size is 720P");
                    break;
                case 3:
                    streamingProfile.setVideoQuality(22);

                    streamingProfile.setEncodingSizeLevel(4);
                    if (overrideVideoSize) {
                        videoWidth = 1920;
                        videoHeight = 1080;
                    } else {
                        videoWidth = 1440;
                        videoHeight = 1080;
                    }
                    AppLogger.logError("Current encoding size is 1080P");
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception thrown while choosing the size is only printed. The size then stays
            // -1, and the URL step still runs.
            e.printStackTrace();
        }

        try {
            // The publish URL is the server's push URL with the chosen width and height appended.
            // On a URISyntaxException the stack trace is printed and the profile's publish URL is
            // not updated.
            streamingProfile.setPublishUrl(appendSizeParams(createBean.data.rtmpPushUrl, String.valueOf(videoWidth), String.valueOf(videoHeight)));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards each status sample from the manager to a PushStatsReporter, whose listener receives
     * the quality results.
     */
    private class StreamStatusReporter implements StreamStatusCallback {

        /**
         * AudioFpsMonitor is the concrete reporter that receives every sample.
         */
        private PushStatsReporter reporter = new AudioFpsMonitor();

        public StreamStatusReporter(LiveStreamContract.LiveStreamPresenter presenter, PushStatsReporter.QualityListener listener) {
            reporter.setListener(listener);
        }

        @Override
        public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
            // Passes audio and video fps, the three bitrates, mean TCP send time and produced
            // bitrate, with 0 as the last argument.
            reporter.addSample(streamStatus.audioFps,
                    streamStatus.videoFps,
                    streamStatus.totalAVBitrate,
                    streamStatus.audioBitrate,
                    streamStatus.videoBitrate,
                    streamStatus.meanTcpSendTimeInMilliseconds,
                    streamStatus.totalAVBitrateProduce,
                    0
            );
        }
    }

    /**
     * Maps each library streaming state to logging, stats reports, zoom setup, camera switching,
     * beauty state and user-facing errors.
     */
    private class StreamStateListener implements StreamingStateChangedListener {

        private static final String TAG = "Streaming status";

        /**
         * This view field holds the presenter passed to the constructor, not the UI view. Calls
         * such as switchCamera here therefore go to the presenter, while
         * StreamingPresenter.this.view reaches the UI.
         */
        public LiveStreamContract.LiveStreamPresenter view;

        public StreamStateListener(LiveStreamContract.LiveStreamPresenter view) {
            this.view = view;
        }

        @Override
        public void onStateChanged(StreamingState streamingState, Object o) {
            AppLogger.logWarn("StreamingState streamingState:" + streamingState + ",extra:" + o);
            switch (streamingState) {
                case PREPARING:
                    AppLogger.logDebug(TAG, "PREPARING");
                    break;
                case READY:
                    AppLogger.logDebug(TAG, "READY");
                    if (gestureHandler != null) {
                        // The maximum zoom can only be read once the manager is READY, so it is
                        // handed to the zoom controller before the camera switch.
                        gestureHandler.setMaxZoom(streamingManager.getMaxZoom());
                    }
                    view.switchCamera();
                    break;
                case CONNECTING:
                    AppLogger.logDebug(TAG, "CONNECTING");
                    break;
                case STREAMING:
                    AppLogger.logDebug(TAG, "STREAMING");
                    // Beauty is marked enabled once streaming actually starts. SHUTDOWN marks it
                    // disabled and switches the camera again.
                    view.setBeautyEnabled(true);
                    break;
                case SHUTDOWN:
                    AppLogger.logDebug(TAG, "SHUTDOWN");
                    view.setBeautyEnabled(false);
                    view.switchCamera();
                    break;
                case IOERROR:
                    // I/O errors are reported and logged but show no message to the user.
                    reportStatus("IOERROR");
                    AppLogger.logError(TAG, "IOERROR");
                    break;
                case DISCONNECTED:
                    reportStatus("DISCONNECTED");
                    showErrorRes(R.string.bm_live_stream_streaming_error_disconnect);
                    AppLogger.logError(TAG, "DISCONNECTED");
                    break;
                case UNKNOWN:
                    reportStatus("UNKNOWN");
                    showErrorRes(R.string.bm_live_stream_streaming_error_unknown);
                    AppLogger.logError(TAG, "UNKNOWN");
                    break;
                case SENDING_BUFFER_EMPTY:
                    reportStatus("SENDING_BUFFER_EMPTY");
                    break;
                case SENDING_BUFFER_FULL:
                    reportStatus("SENDING_BUFFER_FULL");
                    break;
                case AUDIO_RECORDING_FAIL:
                    reportStatus("AUDIO_RECORDING_FAIL");
                    showErrorRes(R.string.bm_live_stream_streaming_error_failed_audio);
                    break;
                case INVALID_STREAMING_URL:
                    reportStatus("INVALID_STREAMING_URL");
                    // An invalid URL goes straight to the UI view as a confirm-exit dialog, not
                    // through showErrorRes.
                    StreamingPresenter.this.view.showConfirmExitDialog(R.string.bm_live_stream_streaming_error_failed_url);
                    AppLogger.logError(TAG, "Invalid streaming url:" + o);
                    break;
                case UNAUTHORIZED_STREAMING_URL:
                    reportStatus("UNAUTHORIZED_STREAMING_URL");
                    showErrorRes(R.string.bm_live_stream_streaming_error_unauth_url);
                    AppLogger.logError(TAG, "Unauthorized streaming url:" + o);
                    break;
                default:
                    break;

            }
        }

        /**
         * Error strings are delivered by resource id through the presenter's setBitrateLevel.
         */
        private void showErrorRes(int res) {
            view.setBitrateLevel(res);
        }

        private void reportStatus(String code) {
            // The same timestamp in seconds is sent as both times, with an empty detail and a
            // fixed provider tag.
            long curTime = TrackCrypto.currentTimeSeconds();
            view.reportStreamStats(curTime, curTime, code, "", "qiniu");
        }
    }
}
