/*
 * Wraps ViewPager so that swiping with a finger can be switched on and off. Both touch handlers
 * return false without calling ViewPager while scrollEnabled is false, its initial value, so
 * swiping stays off until setScrollEnabled(true) is called.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FlexibleViewPager  extends ViewPager {

    private boolean scrollEnabled;

    public FlexibleViewPager(Context context) {
        super(context);
    }

    public FlexibleViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, the short-circuit skips the superclass, so the pager neither consumes nor
        // intercepts the touch.
        return scrollEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    /**
     * @return true if the scrolling is enabled
     */
    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    /**
     * Enables or disables scrolling with finger
     *
     * @param scrollEnabled
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
