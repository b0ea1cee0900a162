/*
 * Clips everything a TextView draws, background included, to a rounded rectangle. draw() opens a
 * layer, fills it with an opaque rounded-rectangle mask, then opens a second layer whose paint
 * uses SRC_IN and lets TextView draw into it. The corner radius follows half the height on each
 * draw until setRadius fixes it. The last colour passed to setBackgroundColor is kept so
 * getBackgroundColor can return it.
 */
package com.ralvodor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

/**
 * 内容裁剪为圆角矩形的TextView，默认圆角半径为高度的一半
 */
public class RoundButton extends TextView {

    /**
     * True means draw() recomputes the radius from the height. XML rb_isDefault or setRadius can
     * turn it off.
     */
    private boolean isDefault = true;

    private final RectF bounds;
    private float radius;
    private final Paint contentPaint;
    private final Paint maskPaint;

    private int backgroundColor;

    public RoundButton(Context context) {
        super(context);
        this.bounds = new RectF();
        this.radius = 0;
        this.contentPaint = new Paint();
        this.maskPaint = new Paint();
        this.backgroundColor = 0;
        init(null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bounds = new RectF();
        this.radius = 0;
        this.contentPaint = new Paint();
        this.maskPaint = new Paint();
        this.backgroundColor = 0;
        init(attrs);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.bounds = new RectF();
        this.radius = 0;
        this.contentPaint = new Paint();
        this.maskPaint = new Paint();
        this.backgroundColor = 0;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RoundButton);
        isDefault = array.getBoolean(R.styleable.RoundButton_rb_isDefault, true);
        // Pixel value from getDimension. It is overwritten on each draw while isDefault stays
        // true.
        radius = array.getDimension(R.styleable.RoundButton_rb_radius, 0f);
        array.recycle();

        setGravity(Gravity.CENTER);

        contentPaint.setAntiAlias(true);
        // SRC_IN keeps the content layer's pixels only where the mask layer beneath is opaque, so
        // anything outside the rounded rectangle is dropped when the layers are composited.
        contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFFFFFFFF);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        this.isDefault = false;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        bounds.set(0, 0, w, h);

        if (isDefault) {
            // Integer division, so a height of 45 gives a radius of 22, which turns the button
            // into a pill.
            this.radius = h / 2;
        }
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, radius, radius, maskPaint);
        canvas.saveLayer(bounds, contentPaint, Canvas.ALL_SAVE_FLAG);

        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Starts at 0, so getBackgroundColor reports 0 until this method is called after
        // construction.
        this.backgroundColor = color;
        super.setBackgroundColor(color);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
