/*
 * Clips a LinearLayout and its children to a rounded rectangle, using the same two-layer mask with
 * SRC_IN compositing. If rcl_radius is nonzero it supplies the radius in pixels; otherwise the
 * radius is 3dp scaled by screen density. With rcl_isDefault true, each draw replaces the radius
 * with half the height. bounds is only updated in onLayout, so draw depends on a layout pass
 * having run first.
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
import android.widget.LinearLayout;

import com.ralvodor.sharelibrary.R;

public class RoundedCornerLinearLayout extends LinearLayout {

    private final RectF bounds;
    private float radius;
    private final Paint contentPaint;
    private final Paint maskPaint;

    /**
     * Fixed at construction from XML; setRadius does not clear it.
     */
    private final boolean isDefault;

    public RoundedCornerLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedCornerLinearLayout(Context context) {
        this(context, null);
    }

    public RoundedCornerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.bounds = new RectF();
        this.radius = 3;
        this.contentPaint = new Paint();
        this.maskPaint = new Paint();


        final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedCornerLinearLayout);
        isDefault = array.getBoolean(R.styleable.RoundedCornerLinearLayout_rcl_isDefault, false);
        float radiusdp = array.getDimension(R.styleable.RoundedCornerLinearLayout_rcl_radius, 0f);
        array.recycle();

        contentPaint.setAntiAlias(true);
        contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFFFFFFFF);

        // A zero attribute falls back to the 3 set above, treated as dp: at density 2 the radius
        // becomes 6 px.
        if (radiusdp == 0) {
            this.radius = radius * getResources().getDisplayMetrics().density;
        }
        else{
            this.radius = radiusdp;
        }

    }

    public void setRadius(float radius) {
        // Takes dp and converts it, unlike rcl_radius, which arrives already in pixels. At density
        // 2, setRadius(4) gives 8 px. It has no visible effect while isDefault is true.
        this.radius = radius * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = getWidth();
        int h = getHeight();

        // The mask and both layers in draw use this rectangle, so a size change only reaches the
        // clip after the next layout.
        bounds.set(0, 0, w, h);
    }


    @Override
    public void draw(Canvas canvas) {
        // Integer division, so a height of 45 gives a radius of 22.
        if (isDefault) radius = getHeight() / 2;
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, radius, radius, maskPaint);
        canvas.saveLayer(bounds, contentPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }


}
