/*
 * Drives a Tencent RTMP live push from a camera preview view. initLiveView creates the pusher, its
 * config, a phone-call listener and a touch handler; goLive then applies resolution, watermark and
 * the push listener and computes the push URL that startPushing uses. Preview pause and resume
 * stop and restart pushing. destroyLive releases the pusher and unregisters the call listener. The
 * shared fields pusher, pushConfig and videoView are null until initLiveView succeeds, so the
 * other methods rely on it having run first.
 */
package com.ralvodor.livestream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.support.LiveBusinessController;
import com.ralvodor.livestream.activity.business.zoom.TouchGestureHandler;
import com.ralvodor.livestream.activity.business.bitrate.DefaultStatsReporter;
import com.ralvodor.livestream.activity.business.bitrate.PushStatsReporter;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ToastUtils;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;

public class TxLivePushActivity extends LiveStreamBase {
  private static final String TAG = "LiveStreamingTx";

  private TXLivePusher pusher;
  private TXCloudVideoView videoView;
  private TXLivePushConfig pushConfig;
  private TouchGestureHandler touchHandler;
  private LiveStreamConfig streamConfig;
  private PhoneStateListener phoneListener;

  /**
   * Set from the inverse of the soft-encode flag before initPusher reads it; push events 1103 and
   * 1008 change it later.
   */
  private boolean hardwareAccelEnabled = false;
  /**
   * Built by configResolution from the server's RTMP URL plus size parameters, so it is null until
   * goLive has run.
   */
  private String pushUrl;
  private LiveBusinessController businessController;

  public TxLivePushActivity(Context context, LiveStreamContract.LiveStreamView streamView) {
    super(context, streamView);
  }

  @Override
  public void initLiveView(View preview, LiveStreamConfig config, boolean caulSoftEncode,
      String pushUrl, String httpFlvPlayUrl, String hlsPlayUrl, int roomid, String userId) {
    // Only a TXCloudVideoView can host the pusher's preview; any other view ends the live session
    // with an error toast before any field is assigned.
    super.initLiveView(preview, config, caulSoftEncode, pushUrl, httpFlvPlayUrl, hlsPlayUrl, roomid,
        userId);
    //本项目只支持TxCloud推流
    if (!(preview instanceof TXCloudVideoView)) {
      view.finishLive();
      view.showToast(R.string.bm_live_stream_streaming_error_type);
      return;
    }
    streamConfig = config;
    // Must be set before initPusher, which turns this flag into the hardware-acceleration setting
    // of the config.
    this.hardwareAccelEnabled = !caulSoftEncode;
    businessController = new LiveBusinessController();
    videoView = (TXCloudVideoView) preview;
    initPusher();
  }

  @Override
  public void resumePreview() {
    super.resumePreview();
    // Pushing resumes only when the session has started, a pusher exists and the create response
    // asked for recording.
    if (liveStarted && pusher != null && recording) {
      startPushing();
    }
  }

  @Override
  public void pausePreview() {
    super.pausePreview();
    if (liveStarted && pusher != null) {
    }
    // Stops pushing and clears the ready state whether or not the session started, so a paused
    // preview never keeps streaming.
    stopPusher();
    setLiveReady(false);
  }

  @Override
  public void destroyLive() {
    super.destroyLive();
    // Releasing uses pusher, so it runs only when initLiveView has created one.
    if (pusher != null) {
      // releasePusher ends with stopPusher, which also clears the ready state.
      releasePusher();
    }
    if (videoView != null) {
      videoView.onDestroy();
    }
    // This uses the activity context's service, while registration used the application context's;
    // LISTEN_NONE removes the listener registered in initPusher.
    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (phoneListener != null) {
      telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }
  }

  @Override
  public void requestShareLink(RequestCallback<String> callback) {
    if (null != callback && null != videoView) {
      com.tencent.liteav.renderer.TXCGLSurfaceView glSurfaceView = videoView.getGLSurfaceView();
      if (null != glSurfaceView) {
        // Captures the GL surface at 100 by 100 through the controller; when the view or its
        // surface is missing, the callback is never called.
        businessController.captureRendererToFile(glSurfaceView, 100, 100, callback);
      }
    }
  }

  @Override
  public void setLiveReady(boolean streaming) {
    super.setLiveReady(streaming);
  }

  @Override
  public boolean scaleZoom(float value) {
    // touchHandler is created in initPusher, so zoom and touch need initLiveView to have
    // succeeded.
    return touchHandler.onScale(value);
  }

  @Override
  public boolean handleTouch(MotionEvent event) {
    return touchHandler.onTouch(event);
  }

  @Override
  public void goLive() {
    if (!liveStarted) {
      // The create response from the base class must carry a non-empty RTMP push URL. Otherwise
      // the user gets an exit dialog.
      if (createBean != null && createBean.data != null
          && !TextUtils.isEmpty(createBean.data.rtmpPushUrl)) {
        recording = createBean.data.recoding;
        // Order matters: configResolution sets the config's size and builds pushUrl, the watermark
        // writes into pushConfig, and setupPusher then applies the config and attaches the push
        // listener before the view moves to the live screen.
        configResolution(createBean);
        applyWatermark(streamConfig);
        setupPusher();
        view.gotoLiveStreamInternal(createBean);
      } else {
        view.showConfirmExitDialog(R.string.bm_live_stream_create_tips_error_create);
        liveStarted = false;
      }
    }
  }

  //静态图水印
  private void applyWatermark(LiveStreamConfig config) {
    // Default logo position, used when there is no config or when a coordinate is negative; for
    // example, logoX of -1 gives 8 while logoY of 20 stays 20.
    int logoX = 8;
    int logoY = 11;

    String logoPath = null;
    if (config != null) {
      logoX = config.logoX >= 0 ? config.logoX : logoX;
      logoY = config.logoY >= 0 ? config.logoY : logoY;
      logoPath = config.logoPath;
    }

    if (!TextUtils.isEmpty(logoPath)) {
      Bitmap bitmap = loadBitmap(logoPath);
      if (bitmap != null) {
        // The same 0.12 scale goes to the pushed stream and to the local preview overlay, so what
        // the streamer sees matches the stream.
        LiveStreamLauncher.setTencentWatermark(context, pushConfig, bitmap, logoX, logoY, 0.12f);
        view.showWatermarkSelf(bitmap, logoX, logoY, 0.12f);
      }
    }
  }

  @Override
  public void startPushing() {
    if (liveStarted) {
      // Needs pushUrl from configResolution; before goLive, liveStarted guards this call.
      pusher.startPusher(pushUrl);
      setLiveReady(true);
    }
  }

  @Override
  public void startStreamingPreview() {
    startPushing();
  }

  @Override
  public void stopPreview() {
    super.stopPreview();
    stopPusher();
  }

  protected boolean isAutoRotateOn(Activity context) {
    // A missing setting reads as 0, so auto-rotate counts as off.
    return (Settings.System.getInt(context.getContentResolver(),
        Settings.System.ACCELEROMETER_ROTATION, 0) != 0);
  }

  @Override
  public void onConfigChanged() {
    if (context instanceof Activity) {
      int currentOrientation = 1;
      int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
      // ROTATION_0 maps to 1, ROTATION_90 to 0 and ROTATION_270 to 2; ROTATION_180 has no case and
      // keeps the default 1.
      switch (rotation) {
        case Surface.ROTATION_0:
          currentOrientation = 1;
          break;
        case Surface.ROTATION_90:
          currentOrientation = 0;
          break;
        case Surface.ROTATION_270:
          currentOrientation = 2;
          break;
      }
      // The new home orientation takes effect only after the config is reapplied and the camera
      // preview is restarted on the same view.
      pusher.setRenderRotation(0);
      pushConfig.setHomeOrientation(currentOrientation);
      pusher.setConfig(pushConfig);
      pusher.stopCameraPreview(false);
      pusher.startCameraPreview(videoView);
    }
  }

  private void setupPusher() {
    pushConfig.setCustomModeType(0);
    // Push events, and so event reporting and the ready state, only arrive after goLive has
    // attached this listener.
    pusher.setPushListener(new PushListener(this, this));
    pushConfig.setPauseImg(300, 5);
    pushConfig.setPauseFlag(3);
    // Reapplies the config so the pause settings and the nearest-IP choice reach the pusher.
    pushConfig.enableNearestIP(false);
    pusher.setConfig(pushConfig);
  }

  private void stopPusher() {
    pusher.stopPusher();
    setLiveReady(false);
  }

  private void releasePusher() {
    pusher.stopBGM();
    pusher.stopCameraPreview(true);
    pusher.stopScreenCapture();
    pusher.setPushListener(null);
    pusher.stopPusher();
    if (pushConfig != null) {
      pushConfig.setPauseImg(null);
    }
    // Calls stopPusher again after the direct stop so that the base ready state is also cleared.
    stopPusher();
  }

  private Bitmap decodeRawBitmap(Resources resources, int resId) {
    TypedValue value = new TypedValue();
    // Opening the raw resource fills value with the resource's density; the stream itself is not
    // read.
    resources.openRawResource(resId, value);
    BitmapFactory.Options opts = new BitmapFactory.Options();
    // Setting the target density to the source density makes the decoder keep the bitmap's pixel
    // size without scaling.
    opts.inTargetDensity = value.density;
    return BitmapFactory.decodeResource(resources, resId, opts);
  }

  private Bitmap loadBitmap(String logoPath) {
    // Returns null when the file is missing or cannot be decoded, which skips the watermark.
    return BitmapFactory.decodeFile(logoPath);
  }

  private void initPusher() {
    pusher = new TXLivePusher(context);
    //获取状态监听的管理者：电话监听
    phoneListener = new PhoneStateListener2(pusher);
    TelephonyManager telephonyManager =
        (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    pushConfig = new TXLivePushConfig();
    pushConfig.setAutoAdjustBitrate(true);
    //不使用前置摄像头
    pushConfig.setFrontCamera(false);
    //开启手动聚焦
    pushConfig.setTouchFocus(true);
    //设置帧率
    pushConfig.setVideoFPS(24);
    //设置硬件加速
    pushConfig.setHardwareAcceleration(hardwareAccelEnabled ? 1 : 0);
    pushConfig.setBeautyFilter(8, 8, 6);
    //检测当前屏幕方向
    if (context instanceof Activity) {
      int currentOrientation = 1;
      int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
      switch (rotation) {
        case Surface.ROTATION_0:
          currentOrientation = 1;
          break;
        case Surface.ROTATION_90:
          currentOrientation = 0;
          break;
        case Surface.ROTATION_270:
          currentOrientation = 2;
          break;
      }
      //设置竖屏采集
      pusher.setRenderRotation(0);
      //设置home键状态
      pushConfig.setHomeOrientation(currentOrientation);
    }
    // 设置 config
    pusher.setConfig(pushConfig);
    // The preview starts at once, so the camera shows before any push URL exists.
    pusher.startCameraPreview(videoView);
    //添加手势缩放，滑动，点击
    touchHandler = new TouchGestureHandler(pusher, videoView);
  }

  /**
   * Turns pusher callbacks into ready-state changes, stops on fatal errors, keeps the hardware
   * flag current and feeds network samples to a stats reporter.
   */
  private class PushListener implements ITXLivePushListener {
    private PushStatsReporter businessListener = new DefaultStatsReporter();
    private LiveStreamBase owner;

    /**
     * The activity is both the owner used for stat reports and the quality listener of the
     * reporter.
     */
    public PushListener(LiveStreamBase owner, PushStatsReporter.QualityListener listener) {
      this.owner = owner;
      this.businessListener.setListener(listener);
    }

    @Override
    public void onPushEvent(int event, Bundle param) {
      if (1002 == event) {
        if (liveStarted){
          setLiveReady(true);
        }
      }
      AppLogger.logError("NotifyCode", "LivePublisherActivity :" + event, new Object[0]);
      param.getString("EVT_MSG");
      // Every negative event shows its message as a toast; camera and microphone failures also
      // stop pushing, and -1307, -1308 and -1309 below are negative too, so they get the toast as
      // well.
      if (event < 0) {
        ToastUtils.showToastLong(context, param.getString("EVT_MSG"));
        if (event == -1301) {
          reportEvent("PUSH_ERR_OPEN_CAMERA_FAIL");
          stopPusher();
        } else if (event == -1302) {
          reportEvent("PUSH_ERR_OPEN_MIC_FAIL");
          stopPusher();
        }
      }
      if (event == -1307) {
        reportEvent("PUSH_ERR_NET_DISCONNECT");
        stopPusher();
      } else if (event == 1103) {
        reportEvent("PUSH_WARNING_HW_ACCELERATION_FAIL");
        // When hardware acceleration fails, the config switches to software encoding and is
        // reapplied to the live pusher.
        pushConfig.setHardwareAcceleration(0);
        pusher.setConfig(pushConfig);
        hardwareAccelEnabled = false;
      } else if (event == -1309) {
        reportEvent("PUSH_ERR_SCREEN_CAPTURE_UNSURPORT");
        stopPusher();
      } else if (event == -1308) {
        reportEvent("PUSH_ERR_SCREEN_CAPTURE_START_FAILED");
        stopPusher();
      } else if (event == 1101) {
        reportEvent("PUSH_WARNING_NET_BUSY");
        AppLogger.logInfo(TAG, "net busy. count=" + 1, new Object[0]);
      } else if (event == 1005) {
        AppLogger.logInfo(TAG, "change resolution to " + param.getInt("EVT_PARAM2")
            + ", bitrate to" + param.getInt("EVT_PARAM1"), new Object[0]);
      } else if (event == 1006) {
        AppLogger.logInfo(TAG, "change bitrate to" + param.getInt("EVT_PARAM1"),
            new Object[0]);
      }
      else if (event == 1008) {
        int isHard = param.getInt("EVT_PARAM1");
        // EVT_PARAM1 of 1 means hardware encoding; any other value clears the flag.
        hardwareAccelEnabled = isHard == 1;
      }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
      int fps = bundle.getInt("VIDEO_FPS");
      int audioBitrate = bundle.getInt("AUDIO_BITRATE");
      int videoBitrate = bundle.getInt("VIDEO_BITRATE");
      int cacheSize = bundle.getInt("CACHE_SIZE");
      // Only fps, the two bitrates and cache size are sampled; the other slots are passed as zero.
      businessListener.addSample(0, fps, 0, audioBitrate, videoBitrate, 0f, 0, cacheSize);
    }

    protected String formatStats(Bundle bundle) {
      // Lays out eleven values in a four-row grid, three per row and two on the last, with
      // left-aligned padded columns.
      return String.format("%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-12s",
          "CPU:" + bundle.getString("CPU_USAGE"),
          "RES:" + bundle.getInt("VIDEO_WIDTH") + "*" + bundle.getInt("VIDEO_HEIGHT"),
          "SPD:" + bundle.getInt("NET_SPEED") + "Kbps",
          "JIT:" + bundle.getInt("NET_JITTER"),
          "FPS:" + bundle.getInt("VIDEO_FPS"),
          "ARA:" + bundle.getInt("AUDIO_BITRATE") + "Kbps",
          "QUE:" + bundle.getInt("CODEC_CACHE") + "|" + bundle.getInt("CACHE_SIZE"),
          "DRP:" + bundle.getInt("CODEC_DROP_CNT") + "|" + bundle.getInt("DROP_SIZE"),
          "VRA:" + bundle.getInt("VIDEO_BITRATE") + "Kbps",
          "SVR:" + bundle.getString("SERVER_IP"),
          "AVRA:" + bundle.getInt("SET_VIDEO_BITRATE"));
    }

    private void reportEvent(String key) {
      long curTimeStamp = TrackCrypto.currentTimeSeconds();
      // Start and end timestamps are the same second, and the platform label is fixed.
      owner.reportStreamStats(curTimeStamp, curTimeStamp, key, "", "tencent");
    }
  }

  private static class PhoneStateListener2 extends PhoneStateListener {
    /**
     * Held weakly so the listener registered with TelephonyManager does not keep the pusher
     * reachable.
     */
    WeakReference<TXLivePusher> pusherRef;

    public PhoneStateListener2(TXLivePusher pusher) {
      pusherRef = new WeakReference<TXLivePusher>(pusher);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      super.onCallStateChanged(state, incomingNumber);
      TXLivePusher pusher = pusherRef.get();
      switch (state) {
        // Idle resumes the pusher, while dialing or ringing pauses it; once the pusher has been
        // collected, each state does nothing.
        case TelephonyManager.CALL_STATE_IDLE:
          if (pusher != null) {
            pusher.resumePusher();
          }
          break;
        //拨电话或者来电话
        case TelephonyManager.CALL_STATE_OFFHOOK:
          if (pusher != null) {
            pusher.pausePusher();
          }
          break;
        case TelephonyManager.CALL_STATE_RINGING:
          if (pusher != null) {
            pusher.pausePusher();
          }
          break;
      }
    }
  }

  private void configResolution(LiveStreamCreateBean bean) {
    // Width is height times 16 over 9 in integer math: 540 gives 8640 / 9 = 960, and 720 gives
    // 11520 / 9 = 1280. Any value other than 1 or 2 gets the same settings as 2.
    int resolution = bean.data.resolution;
    int width, height;
    if (resolution == 1) {
      pushConfig.setVideoResolution(4);
      pusher.setVideoQuality(2, true, false);
      pushConfig.setVideoFPS(24);
      width = 540 * 16 / 9;
      height = 540;
      AppLogger.logError("Current encoding size is 480P");
    } else if (resolution == 2) {
      pushConfig.setVideoResolution(5);
      pusher.setVideoQuality(3, true, false);
      pushConfig.setVideoFPS(24);
      width = 720 * 16 / 9;
      height = 720;
      AppLogger.logError("Current encoding size is 720P");
    } else {
      pushConfig.setVideoResolution(5);
      pusher.setVideoQuality(3, true, false);
      pushConfig.setVideoFPS(24);
      width = 720 * 16 / 9;
      height = 720;
      AppLogger.logError("Current encoding size is 1080P");
    }

    // Reads the URL from the create response field, not from the bean parameter, so both must be
    // the same object for the sizes to match.
    pushUrl = appendSizeParams(createBean.data.rtmpPushUrl, String.valueOf(width), String.valueOf(height));
  }
}
