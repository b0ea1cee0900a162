package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round "+" button that opens the publish menu; its disc takes the kindergarten's colour.
 */
public class MenuAddView extends View {

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MenuAddView(Context context) {
        this(context, null);
    }

    public MenuAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(Color.parseColor("#FDDD33"));
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Back to the plain "+" (the close button of the menu turns it by 45 degrees). */
    public void init() {
        setRotation(0);
    }

    public void setColor(int color) {
        discPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, discPaint);
        float arm = r * 0.45f;
        crossPaint.setStrokeWidth(r * 0.12f);
        canvas.drawLine(cx - arm, cy, cx + arm, cy, crossPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, crossPaint);
    }
}
