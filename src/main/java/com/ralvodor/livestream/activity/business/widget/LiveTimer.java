package com.ralvodor.livestream.activity.business.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.livestream.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * An elapsed-time bar with a blinking dot. The calendar starts with its hour, minute, second and
 * millisecond fields zeroed. While the bar runs, timeUpdater shows HH:MM:SS and then adds 500 ms
 * every 500 ms, so the clock moves one second for every two runs. blinkTask toggles the dot every
 * 500 ms. stop cancels both tasks and leaves the dot visible. setTime and getTimeMillis let a
 * caller save and restore the calendar's value.
 */
public class LiveTimer extends LinearLayout {

    private View timerView;
    private Calendar calendar;
    private TextView timeText;
    private View circleView;
    private boolean running = false;

    public LiveTimer(Context context) {
        super(context);
        initView();
    }

    public LiveTimer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveTimer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        timerView = LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_timer_bar, this);
        timeText = (TextView) timerView.findViewById(R.id.time);
        circleView = timerView.findViewById(R.id.circle);
        calendar = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field, so the hours shown here and in the formatted text
        // run from 0 to 11.
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public String getTimeText() {
        return String.format(Locale.CHINA, "%02d:%02d:%02d", calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    public long getTimeMillis() {
        // Returns the calendar's epoch time, not an elapsed duration. Passing it back to setTime
        // restores the same display.
        return calendar.getTime().getTime();
    }

    public void setTime(long time) {
        // A value of 0 means reset to the zeroed fields used in initView, not the epoch instant.
        if (time == 0) {
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } else {
            calendar.setTimeInMillis(time);
        }
        setTimeText(String.format(Locale.CHINA, "%02d:%02d:%02d", calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
    }

    private void setTimeText(String time) {
        timeText.setText(time);
    }

    public void start() {
        // The running flag stops a second start from queuing a duplicate updater. Detaching
        // cancels the tasks but leaves running true, so start does nothing again until stop is
        // called.
        if (!running) {
            running = true;
            post(timeUpdater);
            startBlink();
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(timeUpdater);
        removeCallbacks(blinkTask);
        // Posting makes the dot visible on the UI queue, so it ends visible whatever blink phase
        // it stopped in.
        post(new Runnable() {
            @Override
            public void run() {
                if (circleView != null) {
                    circleView.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void startBlink() {
        // This is not guarded, so each call starts another toggling chain.
        postDelayed(blinkTask, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(timeUpdater);
        removeCallbacks(blinkTask);
    }

    Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            setTimeText(String.format(Locale.CHINA, "%02d:%02d:%02d", calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
            // The text is formatted before the time advances, so the first run shows 00:00:00.
            calendar.add(Calendar.MILLISECOND, 500);
            postDelayed(this, 500);
        }
    };
    Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            if (circleView != null) {
                circleView.setVisibility(circleView.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
            }
            postDelayed(this, 500);
        }
    };
}
