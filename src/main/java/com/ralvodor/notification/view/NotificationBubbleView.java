/*
 * Draws a speech bubble: a translucent dark rounded rectangle over the top 82% of the padded
 * height, a downward triangular tail under it, and centred white text. onLayout computes the
 * rectangle and tail from the current size and the arrow fractions, and onDraw only paints them.
 * Because of that split, setArrowSpan and setArrowOffset take effect only at the next layout pass,
 * and setText does not invalidate.
 */
package com.ralvodor.notification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralvodor.util.DensityUtil;
import com.windin.notification.R;

public class NotificationBubbleView extends View {
    @Nullable
    Path bubblePath;
    @Nullable
    RectF bubbleRect;
    @Nullable
    Paint bubblePaint;
    TextPaint textPaint;
    int radius;
    private final float tailRatio = 0.18f;
    /**
     * Both fractions are of the view width: arrowSpan is the width of the tail's base, and
     * arrowOffset is where its left corner starts.
     */
    private float arrowSpan = 0.15f;
    private float arrowOffset = 0.12f;
    String text = "记得查看哦";

    public NotificationBubbleView(Context context) {
        super(context);
        initPaints();
    }

    public NotificationBubbleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NotificationBubbleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        Context context = getContext();
        radius = DensityUtil.dip2px(context, 4.0f);
        bubblePath = new Path();
        bubbleRect = new RectF();
        bubblePaint = new Paint();
        bubblePaint.setColor(Color.parseColor("#D9000000"));
        bubblePaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtil.spToPx(context, 14.0f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(context.getResources().getColor(R.color.white));
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int width = getWidth();
        int height = getHeight() - paddingTop - paddingBottom;
        // The rect and the tail are both shifted down by paddingTop.
        bubbleRect.set(0, paddingTop, width, height * 0.82f + paddingTop);
        // The path is reset, so each layout pass rebuilds a single triangle.
        bubblePath.reset();
        // With width 200, height 100 and no padding, the rectangle spans y 0 to 82. The tail's
        // base runs from x 24 to x 54 at y 82, and its tip is at (39, 100).
        bubblePath.moveTo(width * arrowOffset, height * 0.82f + paddingTop);
        bubblePath.lineTo(width * (arrowOffset + arrowSpan), height * 0.82f + paddingTop);
        bubblePath.lineTo((width * arrowOffset + width * (arrowOffset + arrowSpan)) / 2f, height + paddingTop);
        bubblePath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int width = getWidth();
        int height = getHeight() - paddingTop - paddingBottom;
        canvas.drawRoundRect(bubbleRect, radius, radius, bubblePaint);
        int cPX = width >> 1;
        // The text baseline is the middle of the padded area rather than the middle of the
        // rectangle. Horizontal centring relies on the paint's CENTER alignment.
        int cPY = paddingTop + (height >> 1);
        canvas.drawPath(bubblePath, bubblePaint);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        canvas.drawText(text, cPX, cPY, textPaint);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setArrowSpan(float arrowSpan) {
        this.arrowSpan = arrowSpan;
    }

    public void setArrowOffset(float arrowOffset) {
        this.arrowOffset = arrowOffset;
    }
}
