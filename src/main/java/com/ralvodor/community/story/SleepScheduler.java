/*
 * Provides a process-wide sleep timer with two modes. In countdown mode, startTimer reports the
 * remaining seconds once per second and runs the finish task when the count reaches its length. In
 * armed mode, set by arm, tryFinish runs the finish task instead of letting playback move on. The
 * finish task resets state, clears the custom label and calls the single finish listener.
 * startTimer and arm each reset first, so the two modes are never active together.
 */
package com.ralvodor.community.story;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.community.R;
import com.ralvodor.util.RunnableScheduler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class SleepScheduler {
    private static volatile SleepScheduler instance;

    private Timer timer;
    private boolean armed;
    private int elapsedSeconds;
    private SchedulerFinishListener finishListener;

    private String customText;
    /**
     * Copy-on-write, so the background tick loop can iterate while listeners are added or removed
     * from other threads.
     */
    private List<SchedulerTickListener> tickListeners = new CopyOnWriteArrayList<>();
    /**
     * Runs on whichever thread triggers it: the background runnable after a countdown, or the
     * caller of tryFinish when armed. Clearing the label makes getDisplayText fall back to the
     * first option.
     */
    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            reset();
            customText = null;
            if (finishListener != null) {
                finishListener.onFinished();
            }
        }
    };

    private SleepScheduler() {
    }

    public static SleepScheduler getInstance() {
        if (instance == null) {
            synchronized (SleepScheduler.class) {
                if (instance == null) {
                    instance = new SleepScheduler();
                }
            }
        }
        return instance;
    }


    public void addTickListener(SchedulerTickListener listener) {
        tickListeners.add(listener);
    }

    public void removeTickListener(SchedulerTickListener listener) {
        tickListeners.remove(listener);
    }


    public void reset() {
        armed = false;
        elapsedSeconds = 0;
        cancelTimer();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Restarts from zero on each call. seconds is the countdown length, and onTick receives
     * seconds minus the ticks counted so far.
     */
    public void startTimer(final int seconds) {
        reset();
        timer = new Timer();
        TimerTask tick = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                if (tickListeners != null) {
                    RunnableScheduler.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            for (SchedulerTickListener item : tickListeners) {
                                if (item != null) {
                                    item.onTick(seconds - elapsedSeconds);
                                }
                            }
                        }
                    });
                }

                if (elapsedSeconds >= seconds) {
                    RunnableScheduler.runInBackground(finishTask);
                }
            }
        };
        // The first tick comes after 300 ms and the rest follow every second. With seconds 3,
        // ticks at about 0.3, 1.3 and 2.3 s count 1, 2 and 3 elapsed, and the third runs the
        // finish task.
        timer.schedule(tick, 300L, 1000L);
    }

    public void arm() {
        reset();
        armed = true;
    }

    public boolean isArmed() {
        return armed;
    }


    /**
     * Returns false after running the finish task when armed, telling the caller not to advance.
     * Returns true when not armed, so the caller may move on.
     */
    public boolean tryFinish() {
        // armed: finish now instead of continuing to the next story
        boolean handled = false;
        if (armed && finishTask != null) {
            finishTask.run();
        } else if (!armed) {
            handled = true;
        }
        return handled;
    }

    public void setFinishListener(SchedulerFinishListener l) {
        this.finishListener = l;
    }

    /**
     * Leaves armed and the elapsed count unchanged; only the listener and any running countdown
     * are dropped.
     */
    public void clearFinishListener() {
        finishListener = null;
        cancelTimer();
    }

    public void setCustomText(String time) {
        customText = time;
    }

    /**
     * Null or empty custom text falls back to the first scheduler option string, which
     * SchedulerDialog then shows as selected.
     */
    public String getDisplayText(Context context) {
        String selectedTime = customText;
        if (TextUtils.isEmpty(selectedTime)) {
            selectedTime = context.getString(R.string.bm_community_story_scheduler1);
        }
        return selectedTime;
    }


    public interface SchedulerFinishListener {
        void onFinished();
    }

    public interface SchedulerTickListener {
        void onTick(int leftSeconds);
    }
}
