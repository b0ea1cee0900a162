/*
 * Plays one video URL from the launching intent in a full-screen PLVideoView, as either a live
 * stream or playback depending on the liveStreaming extra. The static starters build that intent.
 * initData reads the extras, applies player options, wires the player listeners and attaches the
 * media controller, and it relies on the views bound in initViews. Player callbacks choose between
 * showing a toast and reconnecting. A reconnect goes through scheduleRetry, which queues one
 * delayed message that the main-thread handler turns into a fresh setVideoPath and start. The
 * isPaused flag, kept by onResume and onPause, suppresses both toasts and retries while the
 * activity is in the background.
 */
package com.ralvodor.liveplayer.business;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvodor.liveplayer.R;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.liveplayer.widget.BeiliaoMediaController;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.util.ActivityLauncher;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;

public class LivePlayerActivity extends ModuleBaseActivity {

    private static final String TAG = "LivePlayerActivity";
    /**
     * Message code for the delayed reconnect; scheduleRetry clears every pending message before
     * queuing it, so it leaves at most one outstanding.
     */
    private static final int MSG_RETRY = 1;

    protected BeiliaoMediaController mediaController;

    private PLVideoView videoView;
    private View loadingView;
    private View notFoundView;

    private Toast toast = null;
    private String videoPath = null;
    /**
     * Index cycled by onClickSwitchScreen through 0..4; the view's ratio is set to 2 in initData
     * independently of this field.
     */
    private int aspectRatioMode = 1;
    /**
     * Starts true and is only cleared in onResume, so toasts and retries requested before the
     * first resume are dropped.
     */
    private boolean isPaused = true;
    private View coverView = null;
    /**
     * 1 means live and 0 means playback, matching the starters; read by configureOptions, the
     * controller constructor and the error and completion listeners.
     */
    private int liveStreaming = 1;
    /**
     * Passed to the player as the "mediacodec" option; initData overwrites it from the intent, and
     * one error branch forces it to 0.
     */
    private int mediaCodec = 1;

    /**
     * Opens the player in live mode; the launched activity reads these same extra keys in
     * initData.
     */
    public static void startInLive(Context context, String videoPath) {

        Intent intent = new Intent(context, LivePlayerActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("liveStreaming", 1);

        ActivityLauncher.startActivity(context, intent);
    }

    public static void startInPlayback(Context context, String videoPath) {
        Intent intent = new Intent(context, LivePlayerActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("liveStreaming", 0);

        ActivityLauncher.startActivity(context, intent);
    }


    @Override
    protected boolean isTransparentBarEnabled() {
        return true;
    }

    @Override
    protected void initParams() {
        // Keeps the display awake for the whole time this window is shown, not only while video is
        // playing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.bm_live_player_activity);
        // Re-applies the immersive flags on every system UI visibility change, so revealed bars
        // are hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                handleNotificationIntent();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            handleNotificationIntent();
        }
    }

    private void handleNotificationIntent() {
        // Sticky immersive mode lets a swipe show the navigation bar only temporarily, and LAYOUT
        // flags keep the content laid out as if the bar were absent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleNotificationIntent();
    }

    @Override
    protected void initViews() {
        videoView = (PLVideoView) findViewById(R.id.VideoView);

        coverView = (ImageView) findViewById(R.id.CoverView);
        videoView.setCoverView(coverView);
        loadingView = findViewById(R.id.LoadingView);
        notFoundView = findViewById(R.id.tv_tips_404);
        videoView.setBufferingIndicator(loadingView);
        // Loading is shown from the start and stays until hideLoading runs or the player's
        // buffering indicator hides it.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        videoPath = getIntent().getStringExtra("videoPath");
        liveStreaming = getIntent().getIntExtra("liveStreaming", 1);
        // Defaults to 0 here, not the field's 1, and the starters never put this extra, so a
        // normal launch uses 0.
        mediaCodec = getIntent().getIntExtra("mediaCodec", 0);
        // Options are set before setVideoPath so they apply to the first open of the stream.
        configureOptions(mediaCodec);

        // Set some listeners
        videoView.setOnInfoListener(infoListener);
        videoView.setOnVideoSizeChangedListener(videoSizeListener);
        videoView.setOnBufferingUpdateListener(bufferingListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnSeekCompleteListener(seekListener);
        videoView.setOnErrorListener(errorListener);

        videoView.setVideoPath(videoPath);
        videoView.setDisplayAspectRatio(2);


        // The starters do not put this extra, so for their launches getStringExtra yields null.
        String programmeId = getIntent().getStringExtra("programmeId");

        mediaController = new BeiliaoMediaController(this, programmeId, liveStreaming == 1);

        videoView.setMediaController(mediaController);
        FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.container_streaming);
        // The controller is added into the layout's container_streaming frame rather than floating
        // over the video view.
        frameLayout1.addView(mediaController);
        mediaController.show();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Resumes playback directly, without the retry path, whenever a path is known.
        if (!TextUtils.isEmpty(videoPath)) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the reference makes the next showToast create a new toast without cancelling
        // the old one.
        toast = null;
        isPaused = true;
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaController != null) {
            mediaController.release();
        }
        // Controller resources are released before playback stops.
        videoView.stopPlayback();
    }

    public void onClickSwitchScreen(View v) {
        // Cycles the index, for example 1 -> 2 -> 3 -> 4 -> 0 -> 1.
        aspectRatioMode = (aspectRatioMode + 1) % 5;
        videoView.setDisplayAspectRatio(aspectRatioMode);

        // The toast is chosen from the value the view reports back, not from the field.
        switch (videoView.getDisplayAspectRatio()) {
            case 0: {
                showToast("Origin mode");

            }
            break;

            case 1: {
                showToast("Fit parent !");

            }
            break;

            case 2: {
                showToast("Paved parent !");

            }
            break;

            case 3: {
                showToast("16 : 9 !");

            }
            break;

            case 4: {
                showToast("4 : 3 !");

            }
            break;

            default:
                break;
        }
    }


    public void setLiveStreaming(boolean active) {
        liveStreaming = active ? 1 : 0;
        // Options are rebuilt because configureOptions reads liveStreaming, keeping the current
        // codec choice.
        configureOptions(mediaCodec);
    }

    public void setWaiting(boolean waiting) {

    }


    private PLMediaPlayer.OnInfoListener infoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
            Log.d(TAG, "onInfo: " + what + ", " + extra);
            // Info events are only logged; returning false leaves them unhandled.
            return false;
        }
    };

    private PLMediaPlayer.OnErrorListener errorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            // Set by branches that should reconnect; all other branches end with the loading and
            // not-found views hidden.
            boolean isNeedReconnect = false;
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            switch (errorCode) {
                case -2:
                    showToast("Invalid URL !");
                    break;
                case -875574520:
                    // The not-found view appears only in live mode, but both modes reconnect.
                    if (liveStreaming == 1) {
                        showNotFound();
                    }
                    isNeedReconnect = true;
                    break;
                case -111:
                    showToast("Connection refused !");
                    break;
                case -110:
                    showToast("Connection timeout !");
                    isNeedReconnect = true;
                    break;
                case -541478725:
                    showToast("Empty playlist !");
                    break;
                case -11:
                    showToast("Stream disconnected !");
                    isNeedReconnect = true;
                    break;
                case -5:
                    showToast("Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case -825242872:
                    showToast("Unauthorized Error !");
                    break;
                case -2001:
                    showToast("Prepare timeout !");
                    isNeedReconnect = true;
                    break;
                case -2002:
                    isNeedReconnect = true;
                    break;
                case -1:
                    break;
                case -2003:
                    // switch the codec option to 0 and reconnect
                    mediaCodec = 0;
                    // Options are rebuilt before the retry so the reopened stream uses the new
                    // codec value.
                    configureOptions(mediaCodec);
                    isNeedReconnect = true;
                    break;
                default:
                    showToast("unknown error !");
                    break;
            }
            // Reconnecting leaves the loading view visible; otherwise loading is hidden because no
            // further attempt follows.
            if (isNeedReconnect) {
                scheduleRetry();
            } else {
                hideLoading();
            }
            // Returning true marks every error as handled by this listener.
            return true;
        }
    };

    private PLMediaPlayer.OnCompletionListener completionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            Log.d(TAG, "Play Completed !");
            // Playback ends with a toast, while the end of a live stream is treated like an
            // interruption and reconnects.
            if (liveStreaming != 1) {
                showToast(getString(R.string.bm_live_player_play_completed));
            } else {
                scheduleRetry();
            }
        }
    };


    private PLMediaPlayer.OnBufferingUpdateListener bufferingListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent);
            // Any buffering progress means data arrived, so a not-found message shown earlier is
            // removed.
            hideNotFound();
        }
    };


    private PLMediaPlayer.OnSeekCompleteListener seekListener = new PLMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(PLMediaPlayer plMediaPlayer) {
            Log.d(TAG, "onSeekComplete !");
        }
    };


    private PLMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height, int sar, int den) {
            Log.d(TAG, "onVideoSizeChanged: width = " + width + ", height = " + height + ", sar = " + sar + ", den = " + den);
        }
    };

    private void configureOptions(int mediaCodec) {
        AVOptions options = new AVOptions();
        // Both timeouts are 10 * 1000 = 10000 in the library's units.
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("get-av-frame-timeout", 10 * 1000);
        // 128 * 1024 = 131072 bytes probed.
        options.setInteger("probesize", 128 * 1024);
        options.setInteger("live-streaming", liveStreaming);
        if (liveStreaming == 1) {
            // Delay optimization is requested only for live streams and is omitted entirely for
            // playback.
            options.setInteger("delay-optimization", 1);
        }
        options.setInteger("mediacodec", mediaCodec);
        // With start-on-prepared at 0 the player waits for an explicit start call, which onResume
        // and the retry handler make.
        options.setInteger("start-on-prepared", 0);
        // A new AVOptions object is built on each call, so no earlier setting survives a rebuild.
        videoView.setAVOptions(options);
    }

    private void showNotFound() {
        notFoundView.setVisibility(View.VISIBLE);
    }

    private void showToast(final String message) {
        // While paused, messages are discarded rather than queued for later.
        if (!isPaused) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The previous toast is cancelled so rapid messages replace each other instead
                    // of stacking.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(LivePlayerActivity.this, message, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }

    /**
     * Bound to the main looper, so retries run on the UI thread and may touch views.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A retry arriving while paused is dropped and not re-queued; after resume, onResume's
            // start call resumes playback instead.
            if (msg.what == MSG_RETRY && !isPaused) {
                if (!ConfigUtil.isNetworkAvailable(LivePlayerActivity.this)) {
                    // Without network the retry re-queues itself, polling every 500 ms until the
                    // network is back or the activity pauses.
                    scheduleRetry();
                } else {
                    if (!TextUtils.isEmpty(videoPath) && videoView != null) {
                        // Setting the path again reopens the stream with the current options
                        // before starting.
                        videoView.setVideoPath(videoPath);
                        videoView.start();
                    }
                }
            }
        }
    };

    private void scheduleRetry() {
        loadingView.setVisibility(View.VISIBLE);

        // Clearing every pending message collapses a burst of errors into a single retry.
        handler.removeCallbacksAndMessages(null);
        // The reconnect fires 500 ms later on the main thread.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_RETRY), 500);
    }

    private void hideLoading() {
        hideNotFound();
        loadingView.setVisibility(View.GONE);
    }

    private void hideNotFound() {
        notFoundView.setVisibility(View.GONE);
    }

    public void tryPlayVideo(String videoPath) {
        // The new path is played through the retry path, so it starts after 500 ms, and only if
        // not paused and with network available.
        this.videoPath = videoPath;
        scheduleRetry();

    }
}
