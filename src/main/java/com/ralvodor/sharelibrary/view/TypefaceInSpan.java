/*
 * Applies a Typeface object, instead of a family name, to the paint for both drawing and
 * measuring, along with an optional color. Because of this, spans with different fonts can sit in
 * one text.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
	 * 自定义TypefaceSpan，适用于一个控件内不同TypefaceSpan
	 * 支持ARGB COLOR
	 *
	 */
	public class TypefaceInSpan extends TypefaceSpan {
		private final String familyName;
		private Typeface typeface;
		private int color;

		public TypefaceInSpan(Typeface typeface) {
			// The base class gets an empty family name; applyStyle works from the stored Typeface
			// instead.
			super("");
			this.familyName = "";
			this.typeface = typeface;
		}

		public TypefaceInSpan(Context context) {
			this(TextFont.TypefaceUtils.getDefaultTypeface(context));
		}

        /** {@inheritDoc} */
        @Override
        public void updateDrawState(TextPaint drawState) {
           applyStyle(drawState, familyName);
        }

        /** {@inheritDoc} */
        @Override
        public void updateMeasureState(TextPaint paint) {
        	applyStyle(paint, familyName);
        	
        }
        
        public void setColor(int color){
        	this.color = color;
        }

		protected void applyStyle(TextPaint paint, String familyName) {
        	// Zero means no override, so a fully transparent black cannot be set through this
        	// span.
        	if(color!=0){
        		paint.setColor(color);
        	}
        	Typeface oldTypeface = paint.getTypeface();
        	final int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
        	Typeface tf = this.typeface;
        	if(null!=tf){
        		// Styles the previous typeface had but the new one lacks are faked: old
        		// BOLD_ITALIC (3) with a NORMAL (0) font gives 3, so both fake bold and skew are
        		// applied.
        		int fake = oldStyle & ~tf.getStyle();

        		if ((fake & Typeface.BOLD) != 0) {
        			paint.setFakeBoldText(true);
        		}

        		if ((fake & Typeface.ITALIC) != 0) {
        			paint.setTextSkewX(-0.25f);
        		}
        		paint.setTypeface(tf);
        	}
        }
    }
