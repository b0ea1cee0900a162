/*
 * Inflates the top section of a chat list item into this RelativeLayout. At each layout pass it
 * logs how many measure passes came before it.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;

public class ListItemTopView extends RelativeLayout {
	public ListItemTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(
				R.layout.class_chat_list_item_top, this, true);
	}

	public ListItemTopView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Counts onMeasure calls since the last layout. Example: two measures followed by a layout log
	 * 2, then the count resets to 0.
	 */
	int measureCount = 0;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureCount++;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		AppLogger.logError("ListItem", "ListItem=====>" + measureCount);

		measureCount = 0;
	}
}
