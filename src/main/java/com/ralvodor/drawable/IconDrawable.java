package com.ralvodor.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A flat background that fills its bounds with one color, and with another while pressed (or
 * selected). The shape may be scaled down around its centre and its corners rounded by a ratio of
 * the shorter side.
 */
public class IconDrawable extends Drawable {

    private final int normalColor;
    private final int pressedColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float scale = 1f;
    private float cornerRatio = 0f;
    private boolean pressed;
    private int alpha = 255;

    public IconDrawable(int normalColor, int pressedColor) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        paint.setStyle(Paint.Style.FILL);
    }

    /** The part of the bounds the shape covers, 1 for all of it. */
    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    /** The corner radius as a part of the shorter side; .5 makes round ends. */
    public void setCornerRatio(float cornerRatio) {
        this.cornerRatio = cornerRatio;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float w = getBounds().width() * scale;
        float h = getBounds().height() * scale;
        rect.set(getBounds().exactCenterX() - w / 2, getBounds().exactCenterY() - h / 2,
                getBounds().exactCenterX() + w / 2, getBounds().exactCenterY() + h / 2);
        int color = pressed ? pressedColor : normalColor;
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        float radius = Math.min(w, h) * cornerRatio;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean now = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed || s == android.R.attr.state_selected) {
                now = true;
            }
        }
        if (now != pressed) {
            pressed = now;
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
