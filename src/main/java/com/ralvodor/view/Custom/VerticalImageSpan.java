/*
 * An ImageSpan that can also centre its drawable on the text. draw moves the canvas by the
 * alignment (bottom, baseline, or centre for value 2) and draws the image there. getSize rewrites
 * the line's font metrics around the drawable's height so the line is tall enough for the image.
 */
package com.ralvodor.view.Custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * 自定义图片垂直对齐span
 */
public class VerticalImageSpan extends ImageSpan {

    /**
     * Alignment value 2 is treated as centring; ImageSpan's own bottom and baseline values are
     * handled in draw as well.
     */
    private int centerAlignment = 2;

    public VerticalImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public VerticalImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = this.getDrawable();
        // Saving and restoring keeps the translation from affecting later drawing on the canvas.
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // By default the drawable's bottom sits on the line's bottom.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // For baseline alignment the image is raised by the font descent.
            transY -= fm.descent;
        } else if (mVerticalAlignment == centerAlignment) {
            // Centres the image on the middle of the text's ascent-to-descent range. With y 100,
            // ascent -28 and descent 8, that middle is 90, so a 40-pixel image is drawn from 70.
            transY = (fm.descent + y + (fm.ascent + y)) / 2 - b.getBounds().bottom / 2;// 计算y方向的位移
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = this.getDrawable();
        Rect rect = d.getBounds();
        // fm is null when the caller only needs the width.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Uses a quarter of the font height, so the image's middle sits that far above the
            // baseline.
            int centerY = fontHeight / 4;
            int top = drHeight / 2 - centerY;
            // 这里使其图片和文字居中对齐
            int bottom = drHeight / 2 + centerY;
            // With a 40-pixel drawable and a font height of 32, the quarter is 8, so ascent
            // becomes -28 and descent 12. That makes the line exactly 40 tall.
            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // Returns the right edge as the width, so the bounds are expected to start at x 0.
        return rect.right;
    }
}
