/*
 * Renders the characters a span covers as a badge: the inherited ImageSpan draw paints the
 * background drawable, then the same characters are drawn centred over it. The createBadge factory
 * builds an 18dp rounded square with white 10sp text.
 */
package com.ralvodor.view.Custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

import com.ralvodor.util.DensityUtil;

public class BadgeImageSpan extends ImageSpan {

    private final int textColor;
    private final int textSize;

    /**
     * The 0 passed to super is ImageSpan.ALIGN_BOTTOM, so the drawable sits on the bottom of the
     * line.
     */
    public BadgeImageSpan(Drawable b, int color, final int size) {
        super(b, 0);
        this.textColor = color;
        this.textSize = size;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start,
                     int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);

        paint.setColor(textColor);
        paint.setTextSize(textSize);

        paint.setTextAlign(Paint.Align.CENTER);
        // x is the span's left edge, so adding half the drawable width gives its centre; with
        // CENTER alignment the text is centred there. For example, x 40 and width 54 give 67.
        int xRec = (int) (x + getDrawable().getBounds().width() / 2);
        // y is the line baseline, and the text is raised 5 pixels above it.
        canvas.drawText(text.subSequence(start, end).toString(), xRec, y - 5, paint);

    }

    public static BadgeImageSpan createBadge(Context mContext, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(DensityUtil.dip2px(mContext, 6.0F));
        // Bounds must be set because ImageSpan draws and sizes the span from them.
        background.setBounds(0, 0, DensityUtil.dip2px(mContext, 18.0F), DensityUtil.dip2px(mContext, 18.0F));
        return new BadgeImageSpan(background, Color.WHITE, DensityUtil.spToPx(mContext, 10.0F));
    }
}
