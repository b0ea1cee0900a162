/*
 * Shows one highlight overlay at a time through HighlightGuide and removes it when the overlay's
 * parent is tapped. Each showOverlay detaches the earlier overlay view, records the new one, shows
 * it with no animation offset or animation, and sets a click listener on the overlay view's
 * parent. removeOverlay clears that listener and takes the recorded view out of its parent.
 */
package com.ralvodor.timeline.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.timeline.holder.animation.NoOpAnimator;
import com.highlight.guide.HighlightBuilder;
import com.highlight.guide.HighlightGuide;
import com.highlight.guide.HighlightSpec;

public class OverlayGuideHelper {

    private HighlightGuide overlayHelper;
    private View.OnClickListener blockClickListener;
    private View highlightView;

    public OverlayGuideHelper(Context context) {
        // context must be an Activity, otherwise this cast throws.
        overlayHelper = new HighlightGuide((Activity) context);
        // On a tap the listener removes the overlay and then clears itself from the tapped view,
        // which stops being clickable.
        blockClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeOverlay();
                view.setOnClickListener(null);
                view.setClickable(false);
            }
        };
    }

    public static OverlayGuideHelper create(@NonNull Context activity) {
        return new OverlayGuideHelper(activity);
    }

    public OverlayGuideHelper showOverlay(@NonNull View highlightInWindow, @NonNull View highlightOnOverlay) {
        if (null != highlightView) {
            removeOverlay();
        }
        highlightView = highlightOnOverlay;
        // This second call detaches the new overlay view from any parent it still has before it is
        // shown.
        removeOverlay();
        overlayHelper.show(new HighlightBuilder().windowView(highlightInWindow).overlayView(highlightOnOverlay).offsetX(0).offsetY(0).animator(new NoOpAnimator()).build());
        ViewGroup parent = (ViewGroup) highlightOnOverlay.getParent();
        if (null != parent) {
            parent.setOnClickListener(blockClickListener);
        }
        return this;
    }

    public OverlayGuideHelper showOverlay(@NonNull HighlightSpec e) {
        if (null != highlightView) {
            removeOverlay();
        }
        highlightView = e.overlayView;
        removeOverlay();
        overlayHelper.show(e);
        ViewGroup parent = (ViewGroup) highlightView.getParent();
        if (null != parent) {
            parent.setOnClickListener(blockClickListener);
        }
        return this;
    }

    public void removeOverlay() {
        // highlightView is kept after removal, so a repeated call finds no parent and does
        // nothing.
        final ViewGroup overlay = null == highlightView ? null : (ViewGroup) highlightView.getParent();
        if (null != overlay) {
            overlay.setOnClickListener(null);
            overlay.setClickable(false);
            overlay.removeView(highlightView);
        }
    }
}
