package com.ralvodor.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvodor.teacher.R;

public class TextViewCorner extends TextView {

	protected GradientDrawable background;

	public TextViewCorner(Context context) {
		super(context);
		background = new GradientDrawable();
		initBackground();
	}

	public TextViewCorner(Context context, AttributeSet attrs) {
		super(context, attrs);
		background = new GradientDrawable();
		initBackground();
	}

	public TextViewCorner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		background = new GradientDrawable();
		initBackground();
	}

	/**
	 * 初始化背景，圆角样式由background_text_view_with_corners统一定义
	 */
	private void initBackground() {

		// setBackgroundResource then replaces the GradientDrawable as the displayed background,
		// so the field is pointed at the displayed drawable when it is a GradientDrawable.
		setBackground(background);
		setBackgroundResource(R.drawable.background_text_view_with_corners);
		if (getBackground() instanceof GradientDrawable) {
			background = (GradientDrawable) getBackground().mutate();
		}
	}

	/**
	 * 设置矩形背景色
	 * 
	 * @param color
	 */
	@Override
	public void setBackgroundColor(int color) {
		// The null check is needed because the super constructor can call this before the field is
		// assigned. Only the field drawable is recoloured; super is never called.
		if (background != null) {
			background.setColor(color);
		}
	}

}
