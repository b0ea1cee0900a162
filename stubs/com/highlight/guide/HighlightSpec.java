/*
 * Stand-in for the overlay-guide library (see HighlightGuide): what to show and where.
 */
package com.highlight.guide;

import android.view.View;

public class HighlightSpec {
    public View windowView;
    public View overlayView;
    public int offsetX;
    public int offsetY;
    public HighlightGuide.Animator animator;
}
