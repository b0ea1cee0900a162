/*
 * Clips a LinearLayout to a rounded rectangle with a white mask layer and an SRC_IN content layer.
 * It reads no XML attributes. The radius is half the current height, recomputed on every draw,
 * until setRadius sets a fixed pixel value. Children are centred by gravity.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class RoundedCornerLinearLayout_3 extends LinearLayout {

    private final RectF bounds;
    private float radius;
    private final Paint contentPaint;
    private final Paint maskPaint;

    /**
     * Cleared only by setRadius; once cleared, height changes no longer affect the radius.
     */
    private boolean isDefault = true;

    public RoundedCornerLinearLayout_3(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bounds = new RectF();
        this.radius = 0;
        this.contentPaint = new Paint();
        this.maskPaint = new Paint();
        init();
    }

    public RoundedCornerLinearLayout_3(Context context) {
        super(context);
        this.bounds = new RectF();
        this.radius = 0;
        this.contentPaint = new Paint();
        this.maskPaint = new Paint();
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);

        contentPaint.setAntiAlias(true);
        contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFFFFFFFF);
    }

    public void setRadius(float radius) {
        // Raw pixels, with no density conversion.
        this.radius = radius;
        this.isDefault = false;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();


        // Recomputed on each draw so the clip tracks the current size without depending on
        // onLayout.
        bounds.set(0, 0, w, h);

        if (isDefault) {
            this.radius = h / 2;
        }
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, radius, radius, maskPaint);
        canvas.saveLayer(bounds, contentPaint, Canvas.ALL_SAVE_FLAG);

        super.draw(canvas);
        canvas.restore();

    }
}
