/*
 * Builds a horizontal control bar in code and turns taps and seek-bar drags into
 * ControllerListener calls. The player drives what the bar shows through setTime, setProgress,
 * setPlayState and setPageType, and the values are read as percents because the seek bar's maximum
 * is 100. A completed flag, set by showComplete and cleared by reset, prepare or the next play
 * tap, makes the play button replay from zero. No listener call is made while no listener is set.
 */
package com.ralvodor.video.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtil;

import java.util.Locale;

/**
 * The control bar of {@link BabyVideoPlayer}: play/pause, elapsed and total time, a seek bar with
 * the buffered part, and the fullscreen toggle. User actions go to the {@link ControllerListener};
 * the player pushes time, progress and play state back.
 */
public class BabyMediaController extends LinearLayout {

    public enum PageType {SHRINK, EXPAND}

    public enum PlayState {PLAY, PAUSE}

    /** START and STOP bracket a drag of the seek bar; DOING carries the dragged percent. */
    public enum ProgressState {START, DOING, STOP}

    public interface ControllerListener {
        void onPlayPauseClick();

        void onFullscreenClick();

        void onProgressChanged(ProgressState state, int percent);

        void onReplay(int position);

        void onPlayEvent(int event);

        void onShowController();
    }

    private ImageView playPauseView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView fullscreenView;
    private ControllerListener listener;
    /**
     * True from showComplete until the next play-button tap, reset or prepare.
     */
    private boolean completed;

    public BabyMediaController(Context context) {
        this(context, null);
    }

    public BabyMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtil.dip2px(context, 8);
        setPadding(pad, pad, pad, pad);
        playPauseView = new ImageView(context);
        currentTimeView = new TextView(context);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        totalTimeView = new TextView(context);
        currentTimeView.setTextColor(Color.WHITE);
        totalTimeView.setTextColor(Color.WHITE);
        fullscreenView = new ImageView(context);
        addView(playPauseView);
        addView(currentTimeView);
        // Zero width with weight 1 gives the seek bar whatever width the other four views leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(totalTimeView);
        addView(fullscreenView);
        playPauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // After completion, a tap asks for a replay from position 0 instead of toggling
                // play and pause. The flag is cleared first, so the tap after that toggles
                // normally.
                if (completed) {
                    completed = false;
                    listener.onReplay(0);
                } else {
                    listener.onPlayPauseClick();
                }
            }
        });
        fullscreenView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFullscreenClick();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user report DOING, so setProgress calls from the player are
                // not sent back as seeks.
                if (fromUser && listener != null) {
                    listener.onProgressChanged(ProgressState.DOING, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onProgressChanged(ProgressState.START, bar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onProgressChanged(ProgressState.STOP, bar.getProgress());
                }
            }
        });
        // The bar starts at 00:00 / 00:00 with an empty bar, the play icon and the
        // enter-full-screen icon.
        reset();
        setPageType(PageType.SHRINK);
    }

    public void setControllerListener(ControllerListener listener) {
        this.listener = listener;
    }

    public void setPageType(PageType pageType) {
        // The icon offers the opposite of the current mode: EXPAND shows the shrink icon, SHRINK
        // the full-screen icon.
        fullscreenView.setImageResource(pageType == PageType.EXPAND ? R.drawable.bm_icon_video_full_shrink : R.drawable.bm_icon_baby_video_full_screen);
    }

    public void setPlayState(PlayState state) {
        // The icon shows the action a tap would take: PLAY shows pause, PAUSE shows play.
        playPauseView.setImageResource(state == PlayState.PLAY ? R.drawable.bm_icon_baby_video_pause : R.drawable.bm_icon_baby_video_play);
    }

    /** Back to the start: nothing played, paused. */
    public void reset() {
        completed = false;
        setTime(0, 0);
        setProgress(0, 0);
        setPlayState(PlayState.PAUSE);
    }

    /** A new playback is about to start. */
    public void prepare() {
        completed = false;
        // Unlike reset, this leaves the time labels unchanged.
        setProgress(0, 0);
        setPlayState(PlayState.PAUSE);
    }

    /** Playback reached the end: the bar is full and the play button replays. */
    public void showComplete(int duration) {
        completed = true;
        setTime(duration, duration);
        setProgress(100, 100);
        setPlayState(PlayState.PAUSE);
    }

    public void setTime(int currentMs, int durationMs) {
        currentTimeView.setText(format(currentMs));
        totalTimeView.setText(format(durationMs));
    }

    public void setProgress(int percent, int bufferPercent) {
        seekBar.setProgress(percent);
        seekBar.setSecondaryProgress(bufferPercent);
    }

    private static String format(int ms) {
        // Negative input shows 00:00. Minutes do not roll over into hours, so 125000 ms gives
        // "02:05" and 3720000 ms gives "62:00". Locale.US keeps the digits ASCII.
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
