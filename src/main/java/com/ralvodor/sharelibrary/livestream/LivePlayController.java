/*
 * Builds its row in code, left to right: the state glyph, elapsed time, a weighted seek bar and
 * the duration. The player pushes values in through setPlaying and setProgress. User drags come
 * back out through the listener as onStart, onProgressChanged and onStop. Locking disables the bar
 * and stops setProgress from moving the thumb, while the buffer mark still updates.
 */
package com.ralvodor.sharelibrary.livestream;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Bottom bar of a recorded live stream: play state, elapsed time, a seek bar and the duration.
 * Dragging the bar reports to the LiveProgressListener as a fraction of the whole; while locked
 * the bar ignores touches.
 */
public class LivePlayController extends LinearLayout {

    private final TextView stateView;
    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar seekBar;
    private LiveProgressListener progressListener;
    private boolean locked;

    public LivePlayController(Context context) {
        this(context, null);
    }

    public LivePlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        stateView = addText();
        positionView = addText();
        seekBar = new SeekBar(context);
        // With a maximum of 100, progress doubles as a percentage, so dividing by 100f gives the
        // fraction: a thumb at 25 reports 0.25.
        seekBar.setMax(100);
        // Zero width with weight 1, so the bar takes whatever room the three text views leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        durationView = addText();
        // Starts in the paused state, showing the play glyph.
        setPlaying(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser filters out the changes setProgress makes, so only real drags reach the
                // listener.
                if (fromUser && progressListener != null) {
                    progressListener.onProgressChanged(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (progressListener != null) {
                    progressListener.onStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (progressListener != null) {
                    progressListener.onStop();
                }
            }
        });
    }

    private TextView addText() {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(12);
        // Padding is in raw pixels, not dp.
        text.setPadding(12, 0, 12, 0);
        addView(text);
        return text;
    }

    public void setProgressListener(LiveProgressListener listener) {
        progressListener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // A disabled SeekBar ignores touches, so no start, change or stop callbacks fire while
        // locked.
        seekBar.setEnabled(!locked);
    }

    public void setPlaying(boolean playing) {
        stateView.setText(playing ? "❚❚" : "▶");
    }

    /**
     * position and duration in ms; progress and buffer are percentages of the whole (played and
     * buffered).
     */
    public void setProgress(long position, long duration, int progress, int buffer) {
        positionView.setText(format(position));
        durationView.setText(format(duration));
        // While locked the thumb stays where it is; the buffered (secondary) progress below still
        // moves.
        if (!locked) {
            seekBar.setProgress(progress);
        }
        seekBar.setSecondaryProgress(buffer);
    }

    private static String format(long ms) {
        // Negative input clamps to zero. Minutes do not wrap into hours: 125000 ms gives 125 s,
        // shown as "02:05", and 3725 s shows as "62:05".
        long seconds = Math.max(0, ms / 1000);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
