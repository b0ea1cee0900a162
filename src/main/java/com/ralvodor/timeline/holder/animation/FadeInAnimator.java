/*
 * Fades a guide view from fully transparent to opaque over a configurable duration, 150 ms by
 * default, after a 50 ms start delay.
 */
package com.ralvodor.timeline.holder.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import android.view.View;

import com.highlight.guide.HighlightGuide;

public class FadeInAnimator implements HighlightGuide.Animator {
    private int duration = 150;

    public FadeInAnimator() {
    }

    public FadeInAnimator(int duration) {
        this.duration = duration;
    }

    @Override
    public void animate(final View holder) {
        // Alpha is set to zero before the delay, so the view stays hidden during those 50 ms
        // instead of showing at full opacity.
        holder.setAlpha(0f);

        ValueAnimator va = ObjectAnimator.ofFloat(0f, 1f);
        va.setDuration(this.duration);
        va.setStartDelay(50);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alphaAnimatedValue = (Float) animation.getAnimatedValue();
                holder.setAlpha(alphaAnimatedValue);
            }
        });
        va.start();
    }
}
