/*
 * Builds alpha and rotate animations from their parameters, and shows, hides or stops loading
 * indicators. setLoadingVisible also adjusts the indicator's parent: it shows the parent when the
 * indicator appears, and hides it only when the indicator is its sole child. The ViewGroup variant
 * finds the indicator by id and delegates.
 */
package com.ralvodor.util;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.view.common.LoadingImageView;

public class LoadingAnimUtil {

    /**
     * Returns an unstarted animation; fillEnable keeps the end alpha after it finishes, and a null
     * interpolator or listener leaves the platform default.
     */
    public static AlphaAnimation createAlphaAnimation(float start, float end, long duration, boolean fillEnable, Interpolator interpolator, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(start, end);
        animation.setDuration(duration);
        animation.setFillAfter(fillEnable);

        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }

    /**
     * Pivot types are Animation's ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT constants; e.g.
     * RELATIVE_TO_SELF with 0.5f on both axes spins the view around its centre.
     */
    public static RotateAnimation createRotateAnimation(float start, float end, int pivotXType, float pivotXValue, int pivotYType,
                                                        float pivotYValue, long duration, boolean fillEnable, Interpolator interpolator, Animation.AnimationListener listener) {
        RotateAnimation animation = new RotateAnimation(start, end, pivotXType, pivotXValue, pivotYType,
                pivotYValue);
        animation.setDuration(duration);
        animation.setFillAfter(fillEnable);

        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }

    public static void setLoadingVisible(ImageView mImageView, boolean visibility) {

        try {
            LoadingImageView.setLoading(mImageView, visibility);
            mImageView.setVisibility((visibility) ? View.VISIBLE
                    : View.GONE);

            // The cast throws when the parent is not a ViewGroup; the catch below absorbs that
            // along with any other exception.
            ViewGroup parent = (ViewGroup) mImageView.getParent();
            if (parent != null) {
                if (visibility) {
                    if (parent.getVisibility() != View.VISIBLE) {
                        parent.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hides the parent only when the indicator is its only child, so sibling views
                    // stay visible.
                    if (parent.getChildCount() == 1 && parent.indexOfChild(mImageView) != -1) {
                        parent.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLoadingVisible(ViewGroup group, boolean visibility) {
        // The cast assumes the view with this id is an ImageView; a missing id passes null to the
        // overload.
        ImageView imageView = (ImageView) group.findViewById(R.id.iv_loading);
        setLoadingVisible(imageView, visibility);
    }


    /**
     * Uses the drawable for an ImageView and the background for any other view; nothing happens
     * when that drawable is not Animatable.
     */
    public static void stopLoadingAnimation(View v) {
        try {
            Drawable animDrawable = null;
            if (v instanceof ImageView) {
                animDrawable = ((ImageView) v).getDrawable();
            }else {
                animDrawable = v.getBackground();
            }
            if (animDrawable instanceof Animatable) {
                Animatable animatable = (Animatable) animDrawable;
                animatable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
