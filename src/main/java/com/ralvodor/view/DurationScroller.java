/*
 * A Scroller whose two startScroll overloads both discard any duration they are passed and animate
 * for the duration field instead, so every scroll runs for the same length of time.
 */
package com.ralvodor.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
	private int duration = 500;//默认的滑动时间

	public DurationScroller(Context context) {
		super(context);
	}

	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Ignore received duration, use fixed one instead
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Ignore received duration, use fixed one instead
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	/**
	 * Takes effect from the next startScroll call; a scroll already running keeps the duration it
	 * started with.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

}
