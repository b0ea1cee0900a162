package com.ralvodor.timeline.holder.animation;

import com.e.a.c.d;
import com.e.a.c.h;

/**
 * 不执行任何动画
 */
public class NoOpAnimator implements d {

    /**
     * Leaves the holder as it is, so items appear without animation.
     */
    @Override
    public void a(h holder) {

    }
}
