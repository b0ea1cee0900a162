/*
 * Draws a filled right triangle in the top-right corner of the view, like a corner ribbon, with
 * optional text rotated 45 degrees across it. onLayout rebuilds the triangle from the current
 * size. onDraw fills it and, when text is set, draws the text rotated about the view centre after
 * a small shift. setText redraws only when the value actually changes.
 */
package com.ralvodor.notification.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralvodor.util.DensityUtil;
import com.windin.notification.R;

public class PinView extends View {
    Path path;
    Paint paint;
    TextPaint textPaint;
    String text;

    public PinView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        Context context = getContext();
        path = new Path();
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color._ffe100));
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtil.spToPx(context, 14.0f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(context.getResources().getColor(R.color._333333));
        textPaint.setAntiAlias(true);
    }

    public PinView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int cPX = width >> 1;
        int cPY = height >> 1;
        canvas.drawPath(path, paint);
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // save and restore keep the translation and rotation from leaking into later drawing on
        // the same canvas.
        canvas.save();
        // For a height of 64, the text moves 4 px right and 4 px up, then rotates about the centre
        // so it lies along the diagonal toward the filled corner.
        canvas.translate(height >> 4, -(height >> 4));
        canvas.rotate(45f, cPX, cPY);//旋转画布，角度
        canvas.drawText(text, cPX, cPY, textPaint);
        canvas.restore();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        // The path is cleared first, so each layout holds only the current triangle.
        path.reset();
        // The corners (0,0), (w,0) and (w,h) fill the area above the diagonal from top-left to
        // bottom-right.
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.close();
    }

    public void setText(String text) {
        // TextUtils.equals treats two nulls as equal, so setting the same value again, null
        // included, causes no redraw.
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            invalidate();
        }
    }
}
