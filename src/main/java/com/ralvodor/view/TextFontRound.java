package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.ralvodor.sharelibrary.view.TextFont;

/**
 * Icon-font TextView (a badge or tag) whose background corners are rounded to a share of its
 * height: 0.5 makes the ends half circles.
 */
public class TextFontRound extends TextFont {

    private float roundRatio = 0.5f;

    public TextFontRound(Context context) {
        super(context);
    }

    public TextFontRound(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundRatio(float ratio) {
        roundRatio = ratio;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Before super.draw, which draws the background first.
        Drawable bg = getBackground();
        if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg.mutate()).setCornerRadius(getHeight() * roundRatio);
        }
        super.draw(canvas);
    }
}
