/*
 * Shows a running clock label with a blinking dot, driven by two Runnables posted on the view's
 * own message queue. A Calendar holds the displayed time. start() posts a tick that writes the
 * time and adds 500 ms every 500 ms, plus a blink that toggles the dot on the same period. stop()
 * and detaching remove both posts, and setTime() replaces the held time and redraws once.
 */
package com.ralvodor.sharelibrary.livestream;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

import java.util.Calendar;
import java.util.Locale;

public class LiveTimer extends LinearLayout {

    private View              rootView;
    private TextView          timeText;
    private Calendar          calendar;
    private View              circleView;
    /**
     * Guards start() so the tick and blink loops are posted only once until stop() clears it.
     */
    private boolean           running = false;

    public LiveTimer(Context context) {
        super(context);
        init();
    }

    public LiveTimer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveTimer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_timer_bar, this);
        timeText = (TextView) rootView.findViewById(R.id.time);
        circleView = rootView.findViewById(R.id.circle);

        // Clearing HOUR and the smaller fields keeps the current date and AM/PM, so the label
        // starts at 00:00:00.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public String getFormattedTime() {
        // HOUR is the 12-hour field, so the first part ranges from 00 to 11.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    public long getTimeMillis(){
        // Returns the Calendar's absolute epoch milliseconds, date included, not the elapsed time
        // shown.
        return calendar.getTime().getTime();
    }

    public void setTime(long time) {
        // Zero resets the shown fields to 00:00:00. Any other value is taken as epoch milliseconds
        // in the default time zone, so 3,600,000 shows 01:00:00 only under UTC.
        if (time == 0) {
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } else {
            calendar.setTimeInMillis(time);
        }

        setTimeText(String.format(Locale.CHINA, "%02d:%02d:%02d", calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)));
    }

    private void setTimeText(String str) {
        timeText.setText(str);
    }

    public void start() {
        if (!running) {
            running = true;
            post(timeTickRunnable);
            startBlink();
        }
    }

    public void stop() {
        // After both loops are removed, the posted runnable makes the dot visible, so a stop
        // during the hidden phase still leaves the dot showing.
        running = false;
        removeCallbacks(timeTickRunnable);
        removeCallbacks(blinkRunnable);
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
        // The first toggle comes 500 ms after start, and blinkRunnable then reposts itself.
        postDelayed(blinkRunnable, 500);
    }

    Runnable timeTickRunnable = new Runnable() {
        @Override
        public void run() {
            setTimeText(String.format(Locale.CHINA, "%02d:%02d:%02d", calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND)));
            // 每次+500
            calendar.add(Calendar.MILLISECOND, 500);
            // The text is written before the add, so the label lags the Calendar by 500 ms and
            // changes one second on every second tick.
            postDelayed(this, 500);
        }
    };
	
	Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (circleView != null) {
                circleView.setVisibility(circleView.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
            }
            postDelayed(this, 500);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending posts so neither runnable keeps rescheduling on a detached view.
        removeCallbacks(timeTickRunnable);
        removeCallbacks(blinkRunnable);
    }
}
