/*
 * Stand-in for the overlay-guide library the app ships under a changed name (no registry serves
 * it): shows a view over the activity, placed at another view's place on screen, with an
 * animator. The app reaches it as com.highlight.guide, com.guide.overlay and com.widget.popup.
 */
package com.highlight.guide;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HighlightGuide {

    /** Animates an overlay view as it is shown. */
    public interface Animator {
        void animate(View overlay);
    }

    private final Activity activity;
    private FrameLayout container;

    public HighlightGuide(Activity activity) {
        this.activity = activity;
    }

    /**
     * Puts spec.overlayView in a full-screen layer over the activity, its top left at
     * spec.windowView's top left on screen plus the offsets.
     */
    public void show(HighlightSpec spec) {
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        if (container == null) {
            container = new FrameLayout(activity);
        }
        if (container.getParent() == null) {
            content.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (spec.overlayView.getParent() instanceof ViewGroup) {
            ((ViewGroup) spec.overlayView.getParent()).removeView(spec.overlayView);
        }
        Rect anchor = new Rect();
        if (spec.windowView != null) {
            spec.windowView.getGlobalVisibleRect(anchor);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = anchor.left + spec.offsetX;
        params.topMargin = anchor.top + spec.offsetY;
        container.addView(spec.overlayView, params);
        container.setClickable(true);
        if (spec.animator != null) {
            spec.animator.animate(spec.overlayView);
        }
    }
}
