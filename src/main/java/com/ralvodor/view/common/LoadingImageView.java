/*
 * A single static helper that turns an ImageView's loading animation on or off. If the drawable is
 * an AnimationDrawable, its frames are started or stopped; otherwise a view animation that spins
 * the image about its centre is started or cleared. A null view is ignored.
 */
package com.ralvodor.view.common;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Runs or stops the loading animation of an ImageView: a frame animation when its drawable is
 * one, else an endless spin.
 */
public class LoadingImageView {

    public static void setLoading(ImageView view, boolean loading) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        // A frame-animation drawable takes precedence, and no spin is added in that case.
        if (drawable instanceof AnimationDrawable) {
            if (loading) {
                ((AnimationDrawable) drawable).start();
            } else {
                ((AnimationDrawable) drawable).stop();
            }
            return;
        }
        if (loading) {
            // Checking for an existing animation avoids restarting the spin on repeated calls; any
            // animation already set on the view also leaves things as they are.
            if (view.getAnimation() == null) {
                // The 0.5 relative pivots put the rotation at the view's centre. Each turn takes
                // 800 ms, the linear interpolator keeps the speed steady, and the spin repeats
                // without end.
                RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                spin.setDuration(800);
                spin.setRepeatCount(Animation.INFINITE);
                spin.setInterpolator(new LinearInterpolator());
                view.startAnimation(spin);
            }
        } else {
            // Removes whatever view animation is set, not only the spin.
            view.clearAnimation();
        }
    }
}
