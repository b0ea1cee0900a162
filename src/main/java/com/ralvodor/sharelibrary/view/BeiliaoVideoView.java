/*
 * Wraps a VideoView in a FrameLayout with its own play/pause button, seek bar, time labels,
 * buffering spinner, full-screen button and first-play cover button, all inflated from one layout.
 * The host sets a URL and optionally a file size, then calls startPlayback. That call may first
 * show a mobile-data confirmation dialog before openVideo hands a local file URI or a path to the
 * VideoView. MediaPlayer callbacks and two java.util.Timer tasks post messages to one Handler,
 * which does the UI work: starting after prepare, toggling or auto-hiding the controllers,
 * refreshing progress every 500 ms, and resizing on rotation. The host forwards its pause and
 * resume through onHostPause/onHostResume and receives events through PlaybackListener.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.FileSizeUtil;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.easemob.util.NetUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放控件
 *
 */
public class BeiliaoVideoView extends FrameLayout {
    private static final String TAG = BeiliaoVideoView.class.getSimpleName();

    /**
     * Message codes handled by messageHandler; timers and listeners post these instead of touching
     * views directly.
     */
    private static final int MSG_PREPARED = 1;
    private static final int MSG_SHOW_CONTROLLER = 3;
    private static final int MSG_FULL_SCREEN = 4;
    private static final int MSG_SMALL_SCREEN = 5;
    private static final int MSG_UPDATE_PROGRESS = 6;
    private static final int MSG_HIDE_CONTROLLER = 7;
    /**
     * 提供给其他类的监听事件. 用于不在视频窗口上显示的控制.
     */
    PlaybackListener playbackListener;
    /**
     * Size in bytes shown in the no-WiFi dialogs; 0 selects the dialog text that has no size.
     */
    private long fileSize;
    private VideoView videoView;
    private MediaPlayer mediaPlayer;
    private RelativeLayout topController;
    private RelativeLayout bottomController;
    private ImageView fullScreenButton;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar seekBar;
    private ProgressBar bufferIndicator;
    private ImageView firstPlayButton;
    private ImageView playPauseButton;
    private String videoUrl;
    /**
     * Both timers are null when not running; cancelTimers stops and clears both together.
     */
    private Timer progressTimer = null;
    private Timer hideTimer = null;
    /**
     * Fallback returned by getDuration when the VideoView reports -1; resetProgress sets it to 0
     * on each open.
     */
    private int cachedDuration = -1;
    /**
     * Set by errorListener so that the completion callback that may follow an error is ignored.
     */
    private boolean hasError = false;
    // 播放状态: true: 已暂停, false: 未暂停(播放中)
    private boolean pausedByUser = false;
    /**
     * 通过反射读取的VideoView内部播放状态(mCurrentState)
     */
    private int videoState = 0;
    /**
     * 保存暂停前的视频播放位置
     **/
    private int savedPosition = 0;
    /**
     * 暂停前是否正在播放
     */
    private boolean wasPlaying = false;
    private boolean prepared = false;
    /**
     * Set by onHostPause so that a prepare finishing while the host is paused leaves the video
     * paused instead of starting it.
     */
    private boolean pauseOnPrepare = false;
    /**
     * Wraps a static flag, so declining the prompt once turns it off for every instance in the
     * process.
     */
    NoWifiPrompt noWifiPrompt;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so timer
     * threads can post here and the views change on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PREPARED:
                    // Once prepared, the spinner is hidden and the transparent background lets the
                    // video surface show; the progress timer is started before the hide timer
                    // because startProgressTimer cancels both.
                    prepared = true;
                    bufferIndicator.setVisibility(View.GONE);
                    playPauseButton.setImageResource(R.drawable.bm_icon_baby_video_pause);
                    playPauseButton.setVisibility(VISIBLE);
                    videoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    videoView.start();
                    startProgressTimer();
                    startHideTimer();
                    break;
                case MSG_SHOW_CONTROLLER:
                    // Each touch toggles the controllers, using the bottom bar's visibility as the
                    // current state.
                    if (bottomController.getVisibility() == VISIBLE) {
                        hideControllers();
                    } else {
                        showControllers();
                    }
                    break;
                case MSG_FULL_SCREEN:
                    enterFullScreen();
                    break;
                case MSG_SMALL_SCREEN:
                    exitFullScreen();
                    break;
                case MSG_UPDATE_PROGRESS:
                    // Periodic tick passes buffer 0, so updateProgress refreshes position and
                    // times but keeps the last secondary (buffer) progress.
                    updateBuffer(0);
                    break;
                case MSG_HIDE_CONTROLLER:
                    hideControllers();
                    break;
            }
        }
    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false lets the VideoView apply its default error handling after this flag
            // is set.
            hasError = true;
            bufferIndicator.setVisibility(View.GONE);
            return false;
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Treats completion as real only with no error, a known duration, and a position
            // within 1 second of the end; e.g. duration 60000 and position 58500 gives 58500 <
            // 59000, so it is ignored.
            if (hasError || mp.getDuration() == -1 || mp.getCurrentPosition() < mp.getDuration() - 1000) {
                return;
            }

            if (playbackListener != null) {
                playbackListener.onComplete();
            }

            // On completion the timers stop, the icon reverts to play and the controllers stay
            // visible; landscape also drops back to the small layout.
            cancelTimers();
            playPauseButton.setImageResource(R.drawable.bm_icon_baby_video_play);
            showControllers();

            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                exitFullScreen();
            }
        }
    };
    /**
     * 视频等待状态提醒
     * MediaPlayer.MEDIA_INFO_BUFFERING_START, MEDIA_INFO_BUFFERING_END
     * 701, 702
     */
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                // 701/702 bracket a stall: the spinner replaces the play/pause button while
                // buffering.
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    bufferIndicator.setVisibility(View.VISIBLE);
                    if (playPauseButton.getVisibility() == View.VISIBLE) {
                        playPauseButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // The spinner is hidden only if playback resumed or the user paused; the
                    // button comes back only when the controllers are showing.
                    if (videoView.isPlaying() || pausedByUser) {
                        bufferIndicator.setVisibility(View.GONE);
                        playPauseButton.setVisibility(bottomController.getVisibility() == VISIBLE ? View.VISIBLE : View.GONE);
                    }
                    break;
            }
            // Returning true marks every info event as handled, including codes not switched on.
            return true;
        }
    };
    // 加载成功会回调
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // 设置初始状态是暂停还是播放
            if (pauseOnPrepare) {
                // Clears the flag so only one prepare is held paused; later prepares start
                // normally through MSG_PREPARED.
                videoView.pause();
                pauseOnPrepare = false;
            } else {
                messageHandler.sendEmptyMessage(MSG_PREPARED);
            }

            // Only the first MediaPlayer is captured because mediaPlayer is never reset, so the
            // info and buffering listeners are attached once.
            if (mediaPlayer == null) {
                mediaPlayer = mp;
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            }
        }
    };
    /**
     * 缓冲
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Buffering updates are applied only while the progress timer runs (controllers
            // visible) and the percent is positive.
            if (progressTimer != null && percent > 0) {
                updateBuffer(percent);
            }
        }
    };
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returns false below so the touch still reaches the VideoView's own handling.
                    messageHandler.sendEmptyMessage(MSG_SHOW_CONTROLLER);
                    break;
            }
            return false;
        }
    };

    public BeiliaoVideoView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BeiliaoVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BeiliaoVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor ends here; the layout is inflated into this FrameLayout, so all child
     * lookups below are by id within it.
     */
    private void initView() {
        final Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.bm_baby_video_view, this, true);

        videoView = (VideoView) findViewById(R.id.surfaceview);
        topController = (RelativeLayout) findViewById(R.id.top_media_controller);
        bottomController = (RelativeLayout) findViewById(R.id.bottom_media_controller);
        currentTimeView = (TextView) findViewById(R.id.tv_current);
        durationView = (TextView) findViewById(R.id.tv_duration);
        fullScreenButton = (ImageView) findViewById(R.id.iv_full_screen);
        bufferIndicator = (ProgressBar) findViewById(R.id.image_buffer);

        // Tinting the spinner is wrapped so any exception is printed and the default drawable is
        // kept.
        try {
            bufferIndicator.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color._ffe100),
                    PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        playPauseButton = (ImageView) findViewById(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pausing never prompts; resuming off WiFi while the prompt is enabled goes
                // through the confirmation dialog instead of starting directly.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.bm_icon_baby_video_play);
                    pausedByUser = true;
                    if (playbackListener != null) {
                        playbackListener.onPause();
                    }
                } else {
                    if (!NetUtils.isWifiConnection(context) && noWifiPrompt != null && noWifiPrompt.isEnabled()) {
                        showNoWifiDialogForResume();
                    } else {
                        videoView.start();
                        playPauseButton.setImageResource(R.drawable.bm_icon_baby_video_pause);
                        pausedByUser = false;
                        if (playbackListener != null) {
                            playbackListener.onPlay();
                        }
                    }
                }
            }
        });

        fullScreenButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only asks the listener; the layout itself changes when an orientation change
                // reaches onConfigurationChanged, or when enterFullScreen/exitFullScreen is called
                // directly.
                int orientation = getOrientation();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (playbackListener != null) {
                        playbackListener.onRequestFullScreen();
                    }
                } else if (playbackListener != null) {
                    playbackListener.onRequestExitFullScreen();
                }
            }
        });

        seekBar = (SeekBar) findViewById(R.id.progress);

        // getThumb exists only from API 16, hence the version check before tinting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(getResources().getColor(R.color._ffe100), PorterDuff.Mode.SRC_ATOP);
            seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color._d8d8d8), PorterDuff.Mode.SRC_ATOP);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoView != null) {
                    // Progress is treated as a 0–100 percentage: progress 40 with a 200000 ms
                    // duration seeks to 80000 ms.
                    float percent = seekBar.getProgress() / 100f;
                    try {
                        videoView.seekTo((int) (videoView.getDuration() * percent));
                        if (playbackListener != null) {
                            playbackListener.onSeek(percent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        firstPlayButton = (ImageView) findViewById(R.id.image_frist_play);
        firstPlayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // With no network at all only a toast is shown; otherwise onPlay fires before
                // startPlayback, which may still stop at the no-WiFi dialog.
                if (!NetUtils.hasNetwork(context)) {
                    Toast.makeText(context, context.getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                } else {
                    if (playbackListener != null) {
                        playbackListener.onPlay();
                    }
                    startPlayback();
                }
            }
        });

        // Hidden at start, so the first touch shows the controllers.
        bottomController.setVisibility(View.GONE); //默认是隐藏
        // 用户确认播放后不再提示
        noWifiPrompt = new NoWifiPrompt();
    }

    /**
     * Called on every openVideo, before the URI is set, so callbacks are in place before preparing
     * begins.
     */
    private void setListeners() {
        videoView.setOnTouchListener(touchListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * 视频文件大小
     *
     * @param fileSize 单位：字节
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        // Silently does nothing without a URL or context.
        if (TextUtils.isEmpty(videoUrl)) return;

        Context context = getContext();
        if (context == null) return;

        // Plays directly on WiFi or once the prompt is disabled; otherwise the user must confirm
        // first.
        if (NetUtils.isWifiConnection(context) || noWifiPrompt == null || !noWifiPrompt.isEnabled()) {
            playVideo();
        } else {
            showNoWifiDialogForPlay();
        }
    }

    /**
     * 非WiFi环境下播放前提示用户，提示中展示该视频的文件大小，以及取消和播放按钮。
     * 点击取消，不播放。 点击播放，调用{@link #playVideo()}播放。
     */
    private void showNoWifiDialogForPlay() {
        final Context context = getContext();
        DialogConfirmBean bean = new DialogConfirmBean();
        // 播放弹窗里显示视频大小至少为1M
        if (fileSize > 0L && fileSize < 1024L * 1024L) {
            fileSize = 1024L * 1024L;
        }
        if (fileSize == 0L) {
            bean.mContent = context.getString(R.string.bm_tip_play_video_in_no_wifi);
        } else {
            bean.mContent = context.getString(R.string.bm_tip_play_video_in_no_wifi_2, FileSizeUtil.getInstance().formatSize(fileSize));
        }
        bean.mTitle = context.getString(R.string.tip);

        final ConfirmDialog dialog = new ConfirmDialog(context, bean);
        dialog.rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 用户选择播放，以后不再在2/3/4G环境下提醒
                if (noWifiPrompt != null) {
                    // Disabling the static flag means later plays and resumes in any instance skip
                    // the dialog.
                    noWifiPrompt.disable();
                }
                playVideo();
                dialog.dismiss();
            }
        });


        dialog.leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 用户点击取消
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 非WiFi环境下，用户从暂停恢复播放时弹窗提示。用户选择播放之后状态由暂停变成播放中。
     */
    private void showNoWifiDialogForResume() {
        final Context context = getContext();
        DialogConfirmBean bean = new DialogConfirmBean();
        // Unlike the play dialog, no 1 MiB rounding is applied here.
        if (fileSize == 0L) {
            bean.mContent = context.getString(R.string.bm_tip_play_video_in_no_wifi);
        } else {
            bean.mContent = context.getString(R.string.bm_tip_play_video_in_no_wifi_2, FileSizeUtil.getInstance().formatSize(fileSize));
        }
        bean.mTitle = context.getString(R.string.tip);
        final ConfirmDialog dialog = new ConfirmDialog(context, bean);
        dialog.rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 用户选择播放，以后不再在2/3/4G环境下提醒
                if (noWifiPrompt != null) {
                    noWifiPrompt.disable();
                }
                // Resumes the existing VideoView rather than reopening the URL, mirroring the
                // play/pause button's resume branch.
                videoView.start();
                playPauseButton.setImageResource(R.drawable.bm_icon_baby_video_pause);
                pausedByUser = false;
                if (playbackListener != null) {
                    playbackListener.onPlay();
                }
                dialog.dismiss();
            }
        });

        dialog.leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 用户点击取消
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        if (playbackListener != null) {
            playbackListener.onPlayStart();
        }
        // Hides the cover button before opening, so it is not clicked again while loading.
        firstPlayButton.setVisibility(View.GONE);
        openVideo(videoUrl);
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }

    private void openVideo(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) return;

        // The spinner shows and the button hides until MSG_PREPARED or a buffering-end event
        // restores them.
        bufferIndicator.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.INVISIBLE);
        resetProgress();
        videoView.requestFocus();
        try {
            setListeners();

            File file = new File(videoUrl);
            // An existing local file is played through a file URI; any other string is passed as a
            // path or URL.
            if (file.isFile()) {
                videoView.setVideoURI(Uri.fromFile(file));
            } else {
                videoView.setVideoPath(videoUrl);
            }
            // Calling start before prepare only records the request; the prepared listener then
            // decides between starting and holding paused.
            videoView.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getOrientation();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Rotation is routed through the handler so the resize runs as a message, landscape
            // meaning full screen.
            messageHandler.sendEmptyMessage(MSG_FULL_SCREEN);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            messageHandler.sendEmptyMessage(MSG_SMALL_SCREEN);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏状态下，响应返回键，恢复竖屏
            if (playbackListener != null) {
                playbackListener.onRequestExitFullScreen();
            }
            // Returns false after asking for exit in landscape, so the back key is not reported as
            // consumed.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    public int getCurrentPosition() {
        // Returns 0 after release has cleared the VideoView.
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    private void readVideoState() {
        try {
            // Reads VideoView's private mCurrentState by reflection; a missing field or denied
            // access is printed and videoState keeps its last value.
            Field field = VideoView.class.getDeclaredField("mCurrentState");
            field.setAccessible(true);
            videoState = field.getInt(videoView);
            Log.e(TAG, "mCurrentState: " + videoState);
            switch (videoState) {
                case -1:
                    break;
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is told first, then the icon switches to shrink and the video fills the parent.
     */
    public void enterFullScreen() {
        if (playbackListener != null) {
            playbackListener.onEnterFullScreen();
        }

        fullScreenButton.setImageResource(R.drawable.bm_icon_video_full_shrink);
        // 按钮图标变为缩小
        setVideoLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void exitFullScreen() {
        if (playbackListener != null) {
            playbackListener.onExitFullScreen();
        }

        Context context = getContext();

        fullScreenButton.setImageResource(R.drawable.bm_icon_baby_video_full_screen);
        // Small-screen height is 220 dp converted to pixels for the current density.
        setVideoLayout(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 220.0F));
    }

    public RelativeLayout getTopController() {
        return topController;
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    private void setVideoLayout(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // Full screen pins all four edges; the small size uses fixed width and height with no
        // alignment rules.
        if (width == LayoutParams.MATCH_PARENT && height == LayoutParams.MATCH_PARENT) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        videoView.setLayoutParams(layoutParams);
        videoView.requestFocus();
    }

    private void updateProgress(int pos, int duration, int progress, int buffer) {
        // Negative progress (from a -1 duration) is clamped to 0; the secondary bar changes only
        // for a positive buffer percent.
        seekBar.setProgress(progress > 0 ? progress : 0);
        if (buffer > 0) {
            seekBar.setSecondaryProgress(buffer);
        }
        currentTimeView.setText(formatTime(pos));
        durationView.setText(formatTime(duration));
    }

    // 隐藏控制面板视图
    private void hideControllers() {
        topController.setVisibility(View.GONE);
        bottomController.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.INVISIBLE);
        // Hiding also stops both timers, so progress labels freeze until the controllers are shown
        // again.
        cancelTimers();
    }

    private void showControllers() {
        cancelTimers();

        topController.setVisibility(View.VISIBLE);
        bottomController.setVisibility(View.VISIBLE);
        // The button stays hidden while the spinner is visible, and its icon follows the actual
        // playing state.
        playPauseButton.setVisibility(bufferIndicator.getVisibility() == VISIBLE ? View.GONE : View.VISIBLE);
        playPauseButton.setImageResource(videoView.isPlaying() ? R.drawable.bm_icon_baby_video_pause
                : R.drawable.bm_icon_baby_video_play);

        // startProgressTimer cancels both timers first, so the hide timer must be started after
        // it.
        startProgressTimer();
        startHideTimer();
    }

    public int getDuration() {
        // The VideoView reports -1 when the duration is unknown; then the cached value is used.
        int duration = videoView.getDuration();
        return duration == -1 ? cachedDuration : duration;
    }

    private void resetProgress() {
        cachedDuration = 0;
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        currentTimeView.setText("00:00");
        durationView.setText("00:00");
    }

    private void startProgressTimer() {
        // Also cancels the hide timer; callers restart it right after.
        cancelTimers();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // 更新视频缓冲及当前播放进度条UI
                    messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 500);
    }

    // 实现3秒钟计时器
    private void startHideTimer() {
        // Does not cancel an existing hide timer; both callers run startProgressTimer first, which
        // clears it.
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(MSG_HIDE_CONTROLLER);
            }
        }, 3000, 1);
    }

    private void cancelTimers() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    // 更新视频进度
    private void updateBuffer(int percent) {
        if (videoView == null) return;

        int position = 0;
        int duration = -1;
        try {
            position = videoView.getCurrentPosition();
            duration = getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Percentage of the duration, with 0 replaced by 1 to avoid dividing by zero; e.g. 30000
        // of 120000 ms gives 25.
        int progress = position * 100 / (duration == 0 ? 1 : duration);
        updateProgress(position, duration, progress, percent);
    }

    // 格式化时间
    private String formatTime(int timeMs) {
        // Non-positive times and times of 24 hours (86400000 ms) or more are shown as 00:00.
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }

        // Example: 3725000 ms gives 3725 s, so 5 s, 2 min, 1 h and "1:02:05"; 65000 ms gives
        // "01:05".
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        return hours > 0
                ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    // 宿主页面暂停时调用
    public void onHostPause() {
        // Records whether it was playing and where, so onHostResume can restore both; the flag
        // also covers a prepare still pending.
        pauseOnPrepare = true;
        wasPlaying = videoView.isPlaying();
        try {
            if (videoView != null) {
                videoView.pause();
                pausedByUser = true;
                savedPosition = getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // 宿主页面恢复时调用
    public void onHostResume() {
        pauseOnPrepare = false;
        try {
            if (videoView != null) {
                // Seeks back to the saved position (0 if none) and restarts only if playback was
                // running at pause time.
                videoView.seekTo(savedPosition > 0 ? savedPosition : 0);
                Log.e(TAG, "onResume:");
                if (wasPlaying) {
                    videoView.start();
                    pausedByUser = false;
                    playPauseButton.setImageResource(R.drawable.bm_icon_baby_video_pause);
                } else {
                    playPauseButton.setImageResource(R.drawable.bm_icon_baby_video_play);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        readVideoState();
    }

    /**
     * Drops the VideoView reference and stops the timers; getCurrentPosition and updateBuffer
     * check for the null reference afterwards.
     */
    public void release() {
        if (videoView != null) {
            videoView = null;
        }

        cancelTimers();
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    /**
     * The value set here is the position onHostResume seeks to.
     */
    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }

    /**
     * 视频播放监听器
     */
    public interface PlaybackListener {

        /**
         * 视频播放
         */
        void onPlayStart();

        /**
         * 移动进度条之后回调
         *
         * @param percent 进度
         */
        void onSeek(float percent);

        /**
         * 视频播放完成
         */
        void onComplete();

        /**
         * 视频继续播放
         */
        void onPlay();

        /**
         * 暂停播放
         */
        void onPause();

        /**
         * 全屏
         */
        void onRequestFullScreen();

        /**
         * 小屏
         */
        void onRequestExitFullScreen();

        /**
         * 进入全屏时调用
         */
        void onEnterFullScreen();

        /**
         * 退出全屏时调用
         */
        void onExitFullScreen();
    }

    /**
     * 4g环境下播放提醒控制。默认是true
     */
    static class NoWifiPrompt {
        /**
         * Static, so the state is shared by every NoWifiPrompt and lasts for the process lifetime.
         */
        private static boolean enabled = true;

        boolean isEnabled() {
            return enabled;
        }

        void disable() {
            enabled = false;
        }
    }
}
