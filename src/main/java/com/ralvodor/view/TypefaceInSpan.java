/*
 * A span that puts a given Typeface, and optionally a text colour, on the paint for both measuring
 * and drawing; a null typeface leaves the font unchanged.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class TypefaceInSpan extends TypefaceSpan {

	private Typeface typeface;
	private final String familyName = "";
	private int textColor;

	public TypefaceInSpan(Typeface typeface) {
		super("");
		this.typeface = typeface;
	}

	public TypefaceInSpan(Context context) {
		this(com.ralvodor.sharelibrary.view.TextFont.TypefaceUtils.getDefaultTypeface(context));
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		applyStyle(tp, familyName);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyStyle(paint, familyName);
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	protected void applyStyle(TextPaint paint, String familyName) {

		// 0 means no colour was set, so fully transparent black cannot be chosen.
		if (textColor != 0) {
			paint.setColor(textColor);
		}

		Typeface oldStyle = paint.getTypeface();

		Typeface newStyle = this.typeface;

		if (newStyle != null) {
			// Styles the old paint had but the new typeface lacks are faked: an old BOLD_ITALIC
			// with a new ITALIC gives fake 1, so bold is synthesized.
			int fake = (oldStyle == null ? Typeface.NORMAL : oldStyle.getStyle()) & ~newStyle.getStyle();
			if ((fake & Typeface.BOLD) != 0) {
				paint.setFakeBoldText(true);
			}

			if ((fake & Typeface.ITALIC) != 0) {
				paint.setTextSkewX(-0.25f);
			}

			paint.setTypeface(newStyle);
		}

	}

}
