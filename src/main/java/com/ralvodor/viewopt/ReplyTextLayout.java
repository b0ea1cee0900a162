/*
 * Horizontal icon-and-label row built from an inflated layout whose first two children become the
 * icon and the label. The setters then update those two views.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.teacher.R;

public class ReplyTextLayout extends LinearLayout {
	private ImageView icon;
	private TextView label;

	public ReplyTextLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReplyTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.replytextgroup_item, this,
				true);
		// Must run after inflation, because the views are taken by child index rather than by id.
		// A layout with other views in the first two child positions would break the casts.
		findViews(context);
	}

	public void findViews(Context context) {
		icon = (ImageView) this.getChildAt(0);
		label = (TextView) this.getChildAt(1);
	}

	public void setIconAndText(int id, String text) {
		icon.setImageResource(id);
		label.setText(text);
	}

	public void setIconAndTextRes(int id, int textId) {
		setIconAndText(id, getContext().getString(textId));
	}

	/**
	 * Only labelSize is applied, through TextView.setTextSize, which treats it as scaled pixels.
	 */
	public void setLabelSize(float size, float labelSize) {
		label.setTextSize(labelSize);
	}

	public void setIconAndTextColor(int id, int color) {
		icon.setImageResource(id);
		label.setTextColor(color);
	}

	public void setIcon(int id) {
		icon.setImageResource(id);
	}

	public void setIconResource(int id) {
		icon.setImageResource(id);
	}

	public void setIconTint(ColorStateList color) {

	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setTextColor(int color) {
		label.setTextColor(color);
	}

	public void setTextColorList(ColorStateList color) {
		label.setTextColor(color);
	}

	/**
	 * The label takes the second argument, and the first is not used.
	 */
	public void setTextColors(ColorStateList color, ColorStateList iconColor) {
		label.setTextColor(iconColor);
	}

	public ImageView getIcon() {
		return icon;
	}

	public TextView getLabel() {
		return label;
	}
}
