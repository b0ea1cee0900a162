/*
 * Builds a video player view for online URLs or local paths, made of a BabyVideoView, a
 * BabyMediaController overlay, a loading indicator and a close view, all taken from one inflated
 * layout. playVideo stores the source and hands it to startVideo, which installs listeners and the
 * source, and then to startPlaying, which starts playback, a progress Timer and the controller
 * hide delay. Each second the Timer posts a message to the main-thread Handler, which pushes time,
 * percent and buffer to the controller. For online play, onPrepared also starts progressRunnable,
 * a one-second loop that shows or hides the loading indicator. Completion and release stop the
 * Timer, show the controller and, on completion, notify the PlayerCallback.
 */
package com.ralvodor.video.player;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ViewStateHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放器 支持在线和离线播放
 */
public class BabyVideoPlayer extends RelativeLayout {

    /**
     * 各种事件回调
     */
    public interface PlayerCallback {

        /**
         * 全屏/小屏切换
         */
        void onFullscreenToggled();

        /**
         * 请求关闭播放器
         */
        void onCloseRequested();

        /**
         * 播放结束
         */
        void onPlaybackCompleted();
    }

    /**
     * 播放器回调监听,用来监测全屏/小屏切换等
     */
    private PlayerCallback callback;
    /**
     * Assigned in initView from the inflated layout, which every constructor calls.
     */
    private BabyVideoView videoView;
    private BabyMediaController mediaController;
    private View loadingView;
    private View closeView;
    private View backButton;
    private ImageView loadingImage;

    // 控制栏显示周期
    private final int hideControllerMsg = 10;
    // 进度更新周期，间隔为1s
    private final int updateProgressMsg = 11;
    /**
     * These two codes are sent only by progressRunnable and handled in the Handler below, so the
     * loading state changes on the main thread.
     */
    private final int showLoadingMsg = 12;
    private final int hideLoadingMsg = 13;
    /**
     * Null means no progress Timer is running; startPlayback and startPlaying check this so only
     * one Timer is created, and stopProgressTimer resets it to null.
     */
    private Timer progressTimer;
    /**
     * Starts as SHRINK; touchListener reads it to decide whether touches on the video are
     * consumed.
     */
    private BabyMediaController.PageType pageType = BabyMediaController.PageType.SHRINK;
    private Context appContext;
    /**
     * When false, scheduleHideController returns without queuing the delayed hide message.
     */
    private boolean controllerEnabled = true;
    /**
     * Once release sets this to false, progressRunnable stops posting itself; nothing in this
     * class sets it back to true.
     */
    private boolean progressEnabled = true;

    /**
     * The Handler is built without an explicit Looper, so it uses the looper of the thread that
     * constructs the view, and messages sent from the Timer thread are handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case updateProgressMsg: { // 更新进度信息
                    updateProgress();
                    updateBuffer();
                    break;
                }
                case showLoadingMsg: { //显示loading
                    // The visibility check makes the repeated once-a-second messages harmless, so
                    // the loading animation is started only on the change from hidden to shown.
                    if (loadingView.getVisibility() != VISIBLE) {
                        loadingView.setVisibility(VISIBLE);
                        ViewStateHelper.showLoading(loadingImage, true);
                    }
                    break;
                }
                case hideLoadingMsg: { // 隐藏loading
                    if (loadingView.getVisibility() == VISIBLE) {
                        loadingView.setVisibility(GONE);
                        ViewStateHelper.showLoading(loadingImage, false);
                    }
                    break;
                }
            }
            return false;
        }
    });

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * 获取videoview
     */
    public BabyVideoView getVideoView() {
        return videoView;
    }

    /**
     * The controller is told first, and the field is kept for touchListener.
     */
    public void setPageType(BabyMediaController.PageType pageType) {
        mediaController.setPageType(pageType);
        this.pageType = pageType;
    }

    // 重置控制栏状态
    public void resetController() {
        mediaController.reset();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // loadingView also uses this listener, but its id does not match, so clicks on it are
            // swallowed without effect.
            if (v.getId() == R.id.video_close_view) {
                videoView.pause();
                // The callback must be set beforehand because it is used here without a null
                // check.
                callback.onCloseRequested();
            }
        }
    };

    // 不让穿透父布局
    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            }
            // Returning true consumes the touch so it does not reach parent views; this happens
            // only in EXPAND, and in SHRINK the touch passes on.
            return pageType == BabyMediaController.PageType.EXPAND;
        }
    };

    //  控制栏监听
    private BabyMediaController.ControllerListener controllerListener = new BabyMediaController.ControllerListener() {
        @Override
        public void onPlayPauseClick() {
            if (videoView.isPlaying()) { // 播放中
                pausePlayback(true);
            } else { // 暂停中
                startPlayback();
            }
        }

        @Override
        public void onFullscreenClick() {
            callback.onFullscreenToggled();
        }

        @Override
        public void onProgressChanged(BabyMediaController.ProgressState state, int percent) {
            // START and STOP bracket a drag, and any other state is a seek: with percent 25 and a
            // duration of 200000 ms, 25 * 200000 / 100 gives 50000 ms.
            if (state.equals(BabyMediaController.ProgressState.START)) { // 开始拖动，暂停控制栏显示轮询
                handler.removeMessages(hideControllerMsg);
                AppLogger.logError("BabyVideoPlayer", "if state" + state, new Object[0]);
            } else if (state.equals(BabyMediaController.ProgressState.STOP)) { // 结束拖动，重置控制栏显示轮询
                scheduleHideController();
                AppLogger.logError("BabyVideoPlayer", "else if state" + state, new Object[0]);
            } else {
                AppLogger.logError("BabyVideoPlayer", "else state" + state, new Object[0]);
                int position = percent * videoView.getDuration() / 100;
                videoView.seekTo(position);
                updateProgress();
            }
        }

        @Override
        public void onReplay(int p) {
            // Replays from the source saved by playVideo, always from position 0; the argument is
            // ignored.
            mediaController.prepare();
            startVideo(videoUrl, isLocalPath, 0);
        }

        @Override
        public void onPlayEvent(int p) {

        }

        @Override
        public void onShowController() {
            showController();
        }
    };


    /**
     * Written by progressRunnable; updateProgress and updateBuffer use their own locals instead.
     */
    int currentPosition;
    int duration, bufferPercentage;

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Hides the loading indicator as soon as the source is prepared; the online polling
            // loop may show it again while buffering.
            ViewStateHelper.showLoading(loadingImage, false);
            loadingView.setVisibility(GONE);
            if (BabyVideoPlayActivity.isOnLinePlay)
                handler.post(progressRunnable);

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    boolean isHandled = false;
                    // The close view is shown once the first video frame is rendered.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        setCloseVisible(true);
                        isHandled = true;
                    }
                    return isHandled;
                }
            });
        }
    };

    /**
     * Saved by playVideo so that onReplay can restart the same source.
     */
    String videoUrl;
    boolean isLocalPath;

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Stops the per-second updates and leaves the controller visible in its completed
            // state before the callback runs.
            stopProgressTimer();
            setControllerVisible(true);
            mediaController.showComplete(videoView.getDuration()); // 更新进度条
            callback.onPlaybackCompleted();
        }
    };

    public BabyVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public BabyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BabyVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * A null or empty URL only shows a toast and changes no state.
     */
    public void playVideo(String url, boolean isLocalPath) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(appContext, "视频为空", Toast.LENGTH_SHORT).show();
            return;
        }
        videoUrl = url;
        this.isLocalPath = isLocalPath;
        mediaController.prepare();
        startVideo(url, isLocalPath, 0);
    }

    public void pausePlayback(boolean showController) {
        videoView.pause();
        mediaController.setPlayState(BabyMediaController.PlayState.PAUSE);
        setControllerVisible(showController);
    }

    /**
     * Resumes playback and restarts the progress Timer only when completion or release has stopped
     * it.
     */
    public void startPlayback() {
        videoView.start();
        mediaController.setPlayState(BabyMediaController.PlayState.PLAY);
        scheduleHideController();
        if (progressTimer == null)
            startProgressTimer();
    }

    /**
     * Stops the Timer and pauses before stopPlayback; clearing progressEnabled and removing the
     * runnable both end the online polling loop.
     */
    public void release() {
        mediaController.setPlayState(BabyMediaController.PlayState.PAUSE);
        setControllerVisible(true);
        stopProgressTimer();
        videoView.pause();
        videoView.stopPlayback();
        progressEnabled = false;
        handler.removeCallbacks(progressRunnable);
    }

    public boolean getControllerEnabled() {
        return controllerEnabled;
    }

    public void setControllerEnabled(boolean controllerEnabled) {
        this.controllerEnabled = controllerEnabled;
    }

    /**
     * 初始化视图
     */
    private void initView(Context context) {
        appContext = context;
        // The layout is attached to this view, so the lookups below search its children; ids come
        // from two R classes.
        View.inflate(context, R.layout.super_vodeo_player_layout, this);

        videoView = (BabyVideoView) this.findViewById(com.ralvodor.wallet.R.id.video_view);
        backButton = this.findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        backButton.setVisibility(VISIBLE);

        mediaController = (BabyMediaController) this.findViewById(R.id.controller);
        loadingView = this.findViewById(R.id.progressbar);
        closeView = this.findViewById(R.id.video_close_view);
        ((TextView) closeView.findViewById(com.ralvodor.wallet.R.id.text_back)).setTextColor(ContextCompat.getColor(context, com.ralvodor.wallet.R.color.white));
        loadingImage = (ImageView) this.findViewById(com.ralvodor.wallet.R.id.iv_loading);

        // Wiring is done once here; setting click listeners also makes the close and loading views
        // clickable.
        mediaController.setControllerListener(controllerListener);
        videoView.setOnTouchListener(touchListener);
        setCloseVisible(false);
        showLoading(false);
        closeView.setOnClickListener(clickListener);
        loadingView.setOnClickListener(clickListener);
    }

    private void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * 开始播放
     */
    private void startVideo(String videoUrl, boolean isLocalPath, int restartPosition) {

        // playVideo and onReplay both pass 0, so loading stays hidden here, and for online play
        // progressRunnable may show it later.
        showLoading(restartPosition > 0);
        setCloseVisible(true);

        // 为空直接退出
        if (TextUtils.isEmpty(videoUrl)) {
            AppLogger.logError("TAG", "videoUrl should not be null", new Object[0]);
            return;
        }

        // Listeners are set before the source so they are in place when the view starts preparing.
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                AppLogger.logError("onError", "====>play on error", new Object[0]);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });

        // A local source is passed as a file path, and a remote one is parsed into a Uri.
        if (isLocalPath) {
            videoView.setVideoPath(videoUrl);
        } else {
            Uri uri = Uri.parse(videoUrl);
            videoView.setVideoURI(uri);
        }
        videoView.setVisibility(View.VISIBLE);
        startPlaying(restartPosition);
    }

    /**
     * 开始播放
     */
    private void startPlaying(int restartPosition) {
        if (progressTimer == null)
            startProgressTimer();

        // The controller hide delay is restarted with each new playback.
        scheduleHideController();
        videoView.setOnCompletionListener(completionListener);
        videoView.start();
        // The seek is issued only for a positive restart position, after start has been requested.
        if (restartPosition > 0) {
            videoView.seekTo(restartPosition);
        }
        mediaController.setPlayState(BabyMediaController.PlayState.PLAY);
    }

    private class AnimationEndAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * 更新播放进度
     */
    private void updateProgress() {
        int duration = videoView.getDuration();
        int currentPosition = videoView.getCurrentPosition();
        mediaController.setTime(currentPosition, duration);
    }

    /**
     * 更新播放进度缓冲
     */
    private void updateBuffer() {
        int duration = videoView.getDuration();
        int currentPosition = videoView.getCurrentPosition();
        int percentBuffer = videoView.getBufferPercentage();
        // The guard avoids dividing by a zero duration and skips position 0; 30000 ms of 120000 ms
        // gives 100 * 30000 / 120000 = 25 percent.
        if (duration > 0 && currentPosition > 0) {
            int percent = 100 * currentPosition / duration;

            mediaController.setProgress(percent, percentBuffer);
        }
    }

    /**
     * 显示中央loading
     */
    private void showLoading(Boolean show) {
        loadingView.setVisibility(show ? VISIBLE : GONE);
        ViewStateHelper.showLoading(loadingImage, show);
        // The background is cleared each time, so the indicator is drawn over a transparent area.
        loadingView.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * 显示控制器
     */
    private void showController() {
        // Removing the pending hide message keeps the controller on screen until a new delay is
        // scheduled.
        handler.removeMessages(hideControllerMsg);
        mediaController.setVisibility(VISIBLE);
    }

    /**
     * 启动控制器显示轮询
     */
    private void scheduleHideController() {

        // 不允许显示控制栏的状态下，不需要轮询隐藏
        if (!getControllerEnabled())
            return;

        // Removing before sending keeps at most one hide message queued, so each call restarts the
        // 4000 ms delay.
        handler.removeMessages(hideControllerMsg);
        handler.sendEmptyMessageDelayed(hideControllerMsg, 4000);
    }

    /**
     * 显示/隐藏控制器
     */
    private void setControllerVisible(boolean visible) {
        handler.removeMessages(hideControllerMsg);
        // Clearing a running animation lets the new visibility take effect at once.
        mediaController.clearAnimation();
        mediaController.setVisibility(visible ? VISIBLE : GONE);
    }


    /**
     * 更新播放进度
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressEnabled) {
                currentPosition = videoView.getCurrentPosition();
                duration = videoView.getDuration();
                // With 0 ms played the percent is 0, and if less than 5 percent is buffered the
                // loading indicator is shown; otherwise it is hidden.
                int percent = currentPosition * 100 / duration;

                bufferPercentage = videoView.getBufferPercentage();

                if (percent <= 0 && bufferPercentage < 5) {
                    handler.sendEmptyMessage(showLoadingMsg);
                } else {
                    handler.sendEmptyMessage(hideLoadingMsg);
                }

                // The runnable posts itself again every 1000 ms until progressEnabled is false or
                // release removes it.
                handler.postDelayed(progressRunnable, 1000);
            }
        }
    };


    /**
     * 启动视频进度刷新timer
     */
    private void startProgressTimer() {
        // The Timer fires at once and then every 1000 ms on its own thread, and only sends a
        // message, so the view work runs in the Handler.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(updateProgressMsg);
            }
        }, 0, 1000);
    }

    /**
     * 停止视频进度刷新timer
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }


    /**
     * 调用外部播放器
     *
     * @param videoUrl url地址
     */
    public void openExternalPlayer(String videoUrl) {
        try {
            // Online sources take their MIME type from the URL extension through MimeTypeMap;
            // local paths use the text after the last dot, so "clip.mp4" gives "video/mp4".
            if (BabyVideoPlayActivity.isOnLinePlay) {
                //调用外部播放器播放
                String extension = MimeTypeMap.getFileExtensionFromUrl(videoUrl);
                String mimeTypeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent videoClient = new Intent(Intent.ACTION_VIEW);
                videoClient.setDataAndType(Uri.parse(videoUrl), mimeTypeString);
                // The same ACTION_VIEW intent, with data and type set, is built in both branches
                // and launched through ActivityLauncher.
                ActivityLauncher.startActivity(getContext(), videoClient);
            } else {
                String[] extensions = videoUrl.split("\\."); //最后一组即为视频文件的扩展名
                Intent videoClient = new Intent(Intent.ACTION_VIEW);
                String mimeTypeString = "video/" + extensions[extensions.length - 1];
                videoClient.setDataAndType(Uri.parse(videoUrl), mimeTypeString);
                ActivityLauncher.startActivity(getContext(), videoClient);
            }
        } catch (Exception e) {

        }

    }
}
