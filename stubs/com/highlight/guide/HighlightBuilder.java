/*
 * Stand-in for the overlay-guide library (see HighlightGuide): builds a HighlightSpec.
 */
package com.highlight.guide;

import android.view.View;

public class HighlightBuilder {

    private final HighlightSpec spec = new HighlightSpec();

    public HighlightBuilder windowView(View view) {
        spec.windowView = view;
        return this;
    }

    public HighlightBuilder overlayView(View view) {
        spec.overlayView = view;
        return this;
    }

    public HighlightBuilder offsetX(int x) {
        spec.offsetX = x;
        return this;
    }

    public HighlightBuilder offsetY(int y) {
        spec.offsetY = y;
        return this;
    }

    public HighlightBuilder animator(HighlightGuide.Animator animator) {
        spec.animator = animator;
        return this;
    }

    public HighlightSpec build() {
        return spec;
    }
}
