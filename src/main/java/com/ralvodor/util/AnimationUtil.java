/*
 * Builds a configured AlphaAnimation in one call, for fading a view from one opacity to another.
 */
package com.ralvodor.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * Ready-made view animations.
 */
public class AnimationUtil {

    /**
     * A fade from one alpha to another; interpolator and listener may be null.
     */
    public static AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha, long durationMillis,
                                                      boolean fillAfter, Interpolator interpolator,
                                                      Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(durationMillis);
        // With fillAfter true the view keeps toAlpha after the animation ends instead of returning
        // to its earlier alpha.
        animation.setFillAfter(fillAfter);
        // A null interpolator keeps the animation's default.
        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }
}
