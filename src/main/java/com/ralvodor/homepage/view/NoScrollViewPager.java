/*
 * A ViewPager whose swipe paging is off while scrollLocked is true, which is the default;
 * setCurrentItem still changes pages from code because only the two touch handlers read the flag.
 */
package com.ralvodor.homepage.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 实现不可以左右滑动的viewpager
 */
public class NoScrollViewPager extends ViewPager {
	private boolean scrollLocked = true;
	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public void setScrollLocked(boolean locked) {
		this.scrollLocked = locked;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false without calling super leaves the gesture unconsumed, so no drag starts.
		return scrollLocked ? false : super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting lets child views get every touch while the pager is locked.
		return scrollLocked ? false : super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

}
