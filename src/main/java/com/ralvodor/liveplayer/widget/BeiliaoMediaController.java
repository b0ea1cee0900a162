/*
 * Adapts a LiveStreamingExtensionView into a playback controller for a MediaPlayerControl player.
 * The player is attached through setMediaPlayer. show() makes the extension view visible,
 * refreshes the play state and starts a handler loop that feeds position, duration and buffer
 * figures into the view's LivePlayController about once per second. Seek-bar, button and key
 * listeners drive the player directly. Callbacks from the extension view (progress, start, stop,
 * back, touch) are routed back to the player or to a hosting LivePlayerActivity. dispatchTouch
 * hides the view and stops the progress loop.
 */
package com.ralvodor.liveplayer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvodor.liveplayer.R;
import com.ralvodor.liveplayer.business.LivePlayerActivity;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.bean.live.LivePlayInfoBean;
import com.ralvodor.sharelibrary.bean.live.LivePlayRepository;
import com.ralvodor.sharelibrary.livestream.LivePlayController;
import com.ralvodor.sharelibrary.livestream.LiveProgressListener;
import com.ralvodor.sharelibrary.livestream.LiveStreamEventListener;
import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;
import com.ralvodor.sharelibrary.livestream.LiveStreamingExtensionView;
import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * 基于 LiveStreamingExtensionView 的播放控制器
 */
public class BeiliaoMediaController extends FrameLayout implements LiveProgressListener,LiveStreamEventListener, IMediaController{

    private static final String LOG_TAG = "PLMediaController";

    private static final int MSG_HIDE = 1;
    private static final int MSG_PROGRESS = 2;

    /**
     * Static, so it is shared by every instance; setAnchorView(null) sets it to 0, after which
     * show() schedules no delayed hide for any controller.
     */
    private static int showTimeout = 3000;

    private MediaPlayerControl player;
    private boolean showing;
    private boolean dragging;

    private AudioManager audioManager;
    private LivePlayController playController;
    private long duration;
    private View anchorView;
    private View controlView;
    private Context context;
    private String programmeId;
    private OnShowListener onShowListener;
    private OnHideListener onHideListener;
    /**
     * The debounced seek from the latest drag step, kept so the next drag step can cancel it
     * before it runs.
     */
    private Runnable pendingSeek;

    private boolean seekWhileDragging = true;
    /**
     * Default seek stream time delay in milliseconds
     */
    private static final int SEEK_DELAY_MS = 200;

    /**
     * Runs on the thread that constructs the controller; the handler carries both the progress
     * loop and the debounced seek runnables.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case MSG_PROGRESS:
                    // updateProgress returns 0 when there is no player or a drag is in progress,
                    // so the next tick then waits a full 1000 ms.
                    pos = updateProgress();
                    if (!dragging && isControlVisible()) {
                        msg = obtainMessage(MSG_PROGRESS);
                        // Aligns ticks to whole seconds of playback: at position 2350 ms the next
                        // update comes 650 ms later, at 3000 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePlayState();
                    }
                    break;
            }
        }
    };

    private OnClickListener playPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            show(showTimeout);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Set first so updateProgress stops overwriting the bar while the thumb is held.
            dragging = true;
            // One hour keeps the controls visible for the length of any realistic drag;
            // onStopTrackingTouch restores the normal timeout.
            show(3600000);
            handler.removeMessages(MSG_PROGRESS);
            if (seekWhileDragging) {
                // Mutes the music stream during scrubbing so rapid seeks are not heard;
                // onStopTrackingTouch unmutes it regardless of this flag.
                BeiliaoMediaController.this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                // this is a programmatic change, ignore
                return;
            }
            // The seek bar works on a 0 to 1000 scale: with duration 120000 ms, progress 250 maps
            // to 30000 ms.
            final long newPos = (duration * progress) / 1000L;
            String timeText = formatTime(newPos);
            if (seekWhileDragging) {
                // Each drag step cancels the previous pending seek and schedules a new one, so
                // only a position held for SEEK_DELAY_MS actually reaches the player.
                handler.removeCallbacks(pendingSeek);
                pendingSeek = new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the runnable runs rather than when it is scheduled, since
                        // the player may be replaced in between.
                        if (player == null) {
                            return;
                        }
                        player.seekTo(newPos);
                    }
                };
                handler.postDelayed(pendingSeek, SEEK_DELAY_MS);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // With live seeking off, the only seek happens here on release, using the same 0 to
            // 1000 scale as onProgressChanged.
            if (!seekWhileDragging && player != null) {
                long newPosition;
                newPosition = (duration * seekBar.getProgress()) / 1000L;
                player.seekTo(newPosition);
            }

            show(showTimeout);
            handler.removeMessages(MSG_PROGRESS);
            BeiliaoMediaController.this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            dragging = false;
            // Restarts the progress loop one second after release, giving the seek time to take
            // effect before the bar is refreshed.
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);

        }
    };

    private OnClickListener rewindListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player == null) {
                return;
            }
            long pos;
            pos = player.getCurrentPosition();
            // Jumps back 5 seconds: from 12000 ms the player is asked to seek to 7000 ms.
            pos -= 5000;
            player.seekTo(pos);
            updateProgress();

            show(showTimeout);
        }
    };

    private OnClickListener forwardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player == null) {
                return;
            }
            long pos;

            pos = player.getCurrentPosition();
            // Jumps forward 15 seconds: from 12000 ms the player is asked to seek to 27000 ms.
            pos += 15000;
            player.seekTo(pos);
            updateProgress();

            show(showTimeout);
        }
    };

    public BeiliaoMediaController(Context context) {
        super(context);
        initView(context);
    }

    public BeiliaoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Only this constructor sets programmeId before initView, so only it reaches createControlView
     * with an id; useFastForward is not read.
     */
    public BeiliaoMediaController(Context context, String programmeId, boolean useFastForward) {
        super(context);
        this.programmeId = programmeId;
        initView(context);
    }

    private boolean initView(Context context) {
        this.context = context;
        // Takes the audio service from the application context so the stored AudioManager does not
        // hold the passed context.
        this.audioManager = (AudioManager) this.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.controlView = createControlView();
        this.addView(this.controlView);
        return true;
    }

    /**
     * Builds the extension view, wires its data source and event callbacks back to this
     * controller, and keeps its LivePlayController for later progress and state updates.
     */
    protected View createControlView() {
        final LiveStreamingExtensionView extensionView = new LiveStreamingExtensionView(getContext());
        extensionView.setCoverUrl(programmeId);
        extensionView.setLiveApi(new LivePlayRepository() {
            @Override
            public void loadProgramme(final String programmeId, final RequestCallback<LivePlayInfoBean.DataBean.ProgrammeBean> callback) {
                // Wraps the caller's callback: results are forwarded first, then applied to this
                // view and to the hosting activity.
                super.loadProgramme(programmeId, new SimpleRequestCallback<LivePlayInfoBean.DataBean.ProgrammeBean>() {
                    @Override
                    public void onSuccess(LivePlayInfoBean.DataBean.ProgrammeBean value) {
                        super.onSuccess(value);
                        if (callback != null) {
                            callback.onSuccess(value);
                        }
                        // A null programme yields false for all three flags, which hides the
                        // controller and skips the activity update.
                        boolean isLive = value != null && value.isLiveStreaming();
                        boolean isWaiting = value != null && value.isWaiting();
                        boolean isPlayback = value != null && value.isPlayback();
                        if (extensionView != null) {
                            // The player controls are shown only for playback programmes, not for
                            // live or waiting ones.
                            extensionView.setControllerVisible(isPlayback);
                        }
                        // The programme's play URL and live/waiting flags reach the activity only
                        // when this controller was created with a LivePlayerActivity context.
                        if (value != null && context instanceof LivePlayerActivity) {
                            ((LivePlayerActivity) context).tryPlayVideo(value.playUrl);
                            ((LivePlayerActivity) context).setLiveStreaming(isLive);
                            ((LivePlayerActivity) context).setWaiting(isWaiting);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        super.onError(errorCode, message);
                        if (callback != null) {
                            callback.onError(errorCode, message);
                        }
                    }
                });
            }
        });
        extensionView.hide();
        extensionView.setSource(this);
        extensionView.setEventListener(this);
        final View closeBackView = extensionView.findViewById(R.id.tv_close);
        // Turns the close control into an icon-only back button by clearing its background and
        // text and setting a left drawable.
        if (closeBackView instanceof TextView) {
            TextView textView = ((TextView) closeBackView);
            textView.setBackgroundDrawable(null);
            textView.setText("");
            textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bm_live_stream_icon_create_back), null, null, null);
        }
        extensionView.setAutoScroll(false);
        playController = extensionView.getMediaController();
        return extensionView;
    }

    public void setSeekWhileDragging(boolean seekWhileDragging) {
        this.seekWhileDragging = seekWhileDragging;
    }

    /**
     * Hides the play controller by alpha, not visibility, when the player reports it cannot pause.
     */
    private void dimPlayController() {
        try {
            if (playController != null && player != null && !player.canPause()) {
                playController.setAlpha(0.0f);
            }
        } catch (IncompatibleClassChangeError ex) {
            // We were given an old version of the interface, that doesn't have
            // the canPause/canSeekXYZ methods. This is OK, it just means we
            // assume the media can be paused and seeked, and so we don't disable
            // the buttons.
        }
    }

    public void setControlsLocked(boolean locked) {
        // Only unlocking is applied; passing true leaves the lock state unchanged.
        if (!locked) {
            if (playController != null) {
                playController.setLocked(false);
            }
        }
    }

    /**
     * Clears all queued progress and hide messages and any pending seek, so none of them runs
     * after the controller is dropped.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnShowListener {
        void onShow();
    }

    public interface OnHideListener {
        void onHide();
    }

    /**
     * Takes the nested listener types above.
     */
    public void setOnShowListener(OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    public void setOnHideListener(OnHideListener onHideListener) {
        this.onHideListener = onHideListener;
    }

    /**
     * Pushes the current position, duration, percentage and buffer level into the play controller,
     * and caches duration for the seek-bar math.
     */
    private long updateProgress() {
        if (player == null || dragging) {
            return 0;
        }

        long position = player.getCurrentPosition();
        duration = player.getDuration();
        if (playController != null) {
            long pos = 0;
            // Guards against division by zero before the duration is known: position 30000 of
            // 120000 gives 25, and duration 0 gives 0.
            if (duration > 0) {
                pos = 100L * position / duration;
            }
            int percent = player.getBufferPercentage();
            playController.setProgress(position, duration, (int) pos, percent);
        }

        return position;
    }

    /**
     * Truncates to whole seconds and shows hours only when nonzero: 3725000 ms gives 01:02:05,
     * 65000 ms gives 01:05.
     */
    private static String formatTime(long timeMs) {
        int minutes, seconds, hours;
        int total_seconds = (int) (timeMs / 1000);
        seconds = total_seconds % 60;
        minutes = (total_seconds / 60) % 60;
        hours = total_seconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds).toString() : String.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so it does not reach views behind the controller, and restarts the
        // hide timeout.
        show(showTimeout);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(showTimeout);
        // Returns false so the trackball event keeps propagating after the controls are shown.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int keyCode = event.getKeyCode();
        // Ignoring auto-repeat stops a held play/pause key from toggling repeatedly.
        final boolean noRepeat = event.getRepeatCount() == 0;
        if (noRepeat && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE)) {
            // Toggles only on key down, while the show and focus below run on both the down and
            // the up event.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                togglePlayPause();
            }
            show(showTimeout);
            if (playController != null) {
                playController.requestFocus();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            // Stop only pauses; the position is kept.
            if (player != null && player.isPlaying()) {
                player.pause();
                updatePlayState();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
        } else {
            show(showTimeout);
            // Any other key keeps the controls visible and then goes to normal dispatch, whose
            // result is returned.
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    private void updatePlayState() {
        if (playController == null || player == null) {
            return;
        }

        // Mirrors the player's real state into the controller rather than assuming a toggle
        // succeeded.
        if (player.isPlaying()) {
            playController.setPlaying(true);
        } else {
            playController.setPlaying(false);
        }
    }

    private void togglePlayPause() {
        if (player == null) {
            return;
        }

        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayState();
    }

    public void setAnchorView(View view) {
        anchorView = view;
        if (anchorView == null) {
            showTimeout = 0;
        }
    }

    /**
     * Replaces the controlled player and immediately syncs the play/pause display with it.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePlayState();
    }

    //显示view
    public void show() {
        show(showTimeout);
    }

    /**
     * The visibility setup, the system-UI reset and the onShow callback run only on a
     * hidden-to-visible change; later calls just refresh state and restart the timeout.
     */
    public void show(int timeout) {
        if (!isControlVisible()) {
            // Clearing system UI flags needs the anchor to be attached to a window, which a
            // non-null window token indicates.
            if (anchorView != null && anchorView.getWindowToken() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    anchorView.setSystemUiVisibility(0);
                }
            }
            dimPlayController();
            controlView.setVisibility(View.VISIBLE);
            showing = true;
            if (onShowListener != null) {
                onShowListener.onShow();
            }
        }

        updatePlayState();
        // Starts or advances the progress loop; ticks re-arm themselves only while visible and not
        // dragging.
        handler.sendEmptyMessage(MSG_PROGRESS);

        // A zero timeout keeps the controls visible with no delayed hide; a nonzero one replaces
        // any earlier pending hide.
        if (timeout != 0) {
            handler.removeMessages(MSG_HIDE);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE), timeout);
        }
    }

    /**
     * Reports the flag kept by show and dispatchTouch, whereas isControlVisible reads the view's
     * actual visibility.
     */
    public boolean isShowing(){
        return showing;
    }

    private boolean isControlVisible(){
        return controlView != null && controlView.getVisibility() == VISIBLE;
    }

    public void hide() {

    }


    @Override
    public void setEnabled(boolean enabled) {
        if(playController != null){
            // Disabling hides the controls by alpha; dimPlayController below can still zero the
            // alpha for a player that cannot pause.
            playController.setAlpha(enabled ? 1 : 0);
        }
        dimPlayController();
        super.setEnabled(enabled);
    }

    @Override
    public void onStart() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onProgressChanged(float progress) {
        if (player != null) {
            // Here progress is a fraction of the duration: 0.25 of 120000 ms seeks to 30000 ms.
            player.seekTo((long) (player.getDuration() * progress));
        }
    }

    @Override
    public void onShare(LiveStreamShareType type) {

    }

    @Override
    public void onBack() {
        // Only a LivePlayerActivity host is finished; with any other context nothing happens.
        if(context instanceof  LivePlayerActivity) {
            ((LivePlayerActivity) context).finish();
        }

    }

    @Override
    public void setFullScreen(boolean fullScreen) {
    }

    @Override
    public void dispatchTouch(MotionEvent event) {
        // Acts only when the view is visible, so repeated touches notify the hide listener once.
        if (isControlVisible()) {
            if (anchorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            }
            try {
                controlView.setVisibility(View.GONE);
                // Stops the progress loop so it does not keep polling the player while hidden.
                handler.removeMessages(MSG_PROGRESS);
            } catch (IllegalArgumentException ex) {
                Log.d(LOG_TAG, "MediaController already removed");
            }
            showing = false;
            if (onHideListener != null) {
                onHideListener.onHide();
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onSeek(float seek) {
        // Always returns false.
        return false;
    }
}
