/*
 * Shows a moving shade effect using two child views with different backgrounds. Each child is one
 * step wider than the container and positioned at its own horizontal offset. A Timer ticks every
 * 80 ms and sends a message to a Handler. The Handler advances both offsets by step, wraps any
 * offset that has reached the width back to minus the width, and requests layout. onLayout then
 * places the bars at those offsets. The Timer thread only sends messages; all offset changes run
 * on the Handler's looper thread.
 */
package com.ralvodor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvodor.teacher.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 两段背景循环向右滑动的进度条
 */
public class ShadeProcessBar extends RelativeLayout {

    /**
     * Pixels moved per tick, and also the extra width each bar has beyond the container.
     */
    private int step = 120;
    private boolean needsInit = true;

    private View firstBar;
    private View secondBar;
    private int firstOffset;
    private int secondOffset;

    private TickScheduler scheduler;

    public ShadeProcessBar(Context context) {
        super(context);
        init();
    }

    public ShadeProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadeProcessBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        firstBar = new View(getContext());
        firstBar.setBackgroundResource(R.drawable.bg_process);

        secondBar = new View(getContext());
        secondBar.setBackgroundResource(R.drawable.bg_process2);

        addView(firstBar);
        addView(secondBar);

        // The no-argument Handler binds to the looper of the thread that constructs the view.
        scheduler = new TickScheduler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int w = getMeasuredWidth();
                // With w 600 and step 120, firstOffset goes 0, 120 … 600, then jumps to -600 and
                // continues from there.
                if (firstOffset < w) {
                    firstOffset += step;
                } else {
                    firstOffset = -w;
                }
                if (secondOffset < w) {
                    secondOffset += step;
                } else {
                    secondOffset = -w;
                }
                // Positions are applied only in onLayout, so a layout pass is requested rather
                // than a plain redraw.
                requestLayout();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getMeasuredWidth();
        int barW = w + step;
        // Runs on the first layout only. The second bar is placed one bar width to the left of the
        // first so the two touch: with w 600, barW is 720, the second bar spans -720..0 and the
        // first spans 0..720.
        if (needsInit) {
            needsInit = false;
            firstOffset = 0;
            secondOffset = -barW;
        }
        // Offsets are in the view's own coordinates, measured from its left and top edges.
        firstBar.layout(firstOffset, 0, firstOffset + barW, b - t);
        secondBar.layout(secondOffset, 0, secondOffset + barW, b - t);
    }

    public void start() {
        scheduler.schedule(80);
    }

    public void stop() {
        scheduler.cancel();
    }

    private class TickScheduler {
        private Timer timer;
        private TickTask tickTask;
        private Handler handler;

        public TickScheduler(Handler handler){
            this.handler = handler;
            timer = new Timer();
        }

        /**
         * Cancels any earlier task so repeated start calls don't stack tickers. The delay of 0
         * makes the first tick immediate.
         */
        public void schedule(long interval){
            if (tickTask != null) {
                tickTask.cancel();
                tickTask = null;
            }
            tickTask = new TickTask(handler);
            timer.schedule(tickTask, 0, interval);
        }

        /**
         * Only the task is cancelled; the Timer stays alive, so start can schedule again.
         */
        public void cancel(){
            if (tickTask != null) {
                tickTask.cancel();
                tickTask = null;
            }
        }

        class TickTask extends TimerTask {
            private Handler handler;
            public TickTask(Handler handler){
                this.handler = handler;
            }
            @Override
            public void run() {
                // Runs on the Timer thread and only hands an empty message to the Handler.
                handler.obtainMessage().sendToTarget();
            }
        }

    }
}
