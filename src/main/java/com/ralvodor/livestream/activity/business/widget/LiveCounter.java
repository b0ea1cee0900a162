/*
 * A countdown overlay that shows 5, 4, 3, 2, 1, 0 one number at a time and then fades out. start
 * makes the view visible, fades it in and posts tickTask. Each tick shows the current count,
 * decrements it and schedules the next tick. After the 0 the listener is told and hide(true) fades
 * the view out. hide always cancels any pending tick, and detaching from the window hides the view
 * at once.
 */
package com.ralvodor.livestream.activity.business.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvodor.livestream.R;
import com.ralvodor.util.AnimationUtil;

public class LiveCounter extends FrameLayout {

    private View countdownView;
    private int remainingSeconds;
    private TextView countText;
    private OnCountdownFinishListener listener;

    public LiveCounter(@NonNull Context context) {
        super(context);
        initView();
    }

    public LiveCounter(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveCounter(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // When a root is given, inflate attaches the layout to this view and returns the root, so
        // countdownView is the counter itself.
        countdownView = LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_count_down, this);
        countText = (TextView) countdownView.findViewById(R.id.count);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hide(false);
    }

    public void start() {
        reset();
        startAnimation(AnimationUtil.createAlphaAnimation(0, 1, 300, true, null, null));
        // Posting instead of calling run directly puts the first tick on the UI queue, after the
        // fade-in has started.
        post(tickTask);
    }

    public void hide(boolean anim) {
        // Cancelling first stops a queued tick from later calling the listener or showing the view
        // again.
        removeCallbacks(tickTask);
        // An already hidden counter is left alone, so hiding twice does not restart the fade.
        if (getVisibility() == VISIBLE) {
            if (!anim) {
                setVisibility(GONE);
            } else {
                startAnimation(AnimationUtil.createAlphaAnimation(1, 0, 300, true, null, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view goes GONE only after the fade ends, so the fade stays visible.
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }));
            }
        }
    }

    public void setOnCountdownFinishListener(OnCountdownFinishListener listener) {
        this.listener = listener;
    }

    private void reset() {
        setVisibility(VISIBLE);
        remainingSeconds = 5;
    }

    Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // The post-decrement shows the old value. With 1 left, it shows "1" and leaves 0, so
            // the next tick comes after 700 ms. That tick shows "0" and leaves -1, which ends the
            // countdown.
            countText.setText(String.valueOf(remainingSeconds--));

            if (remainingSeconds >= 0) {
                postDelayed(this, remainingSeconds == 0 ? 700 : 1000);
            } else {
                if (listener != null) {
                    listener.onFinish();
                }
                hide(true);
            }
        }
    };

    public interface OnCountdownFinishListener {
        void onFinish();
    }
}
