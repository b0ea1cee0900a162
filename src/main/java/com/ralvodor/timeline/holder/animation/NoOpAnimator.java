/*
 * Satisfies the HighlightGuide animator contract while leaving the passed view's alpha and
 * visibility untouched.
 */
package com.ralvodor.timeline.holder.animation;

import android.view.View;

import com.highlight.guide.HighlightGuide;

/**
 * 不执行任何动画
 */
public class NoOpAnimator implements HighlightGuide.Animator {

    @Override
    public void animate(View holder) {

    }
}
