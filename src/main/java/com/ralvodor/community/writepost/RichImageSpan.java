/*
 * Draws a drawable in place of a text range, reserving 3dp on each side and 4dp below it. getSize
 * widens the span and stretches the line's font metrics to fit the drawable. draw places the
 * drawable against the line bottom. Both rely on bounds already set on the drawable.
 */
package com.ralvodor.community.writepost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

/**
 * 在文本中绘制 Drawable 的 span，左右和底部留边距
 */
public class RichImageSpan extends ReplacementSpan {

    private Context context;
    private int horizontalPadding;
    private int verticalPadding;

    private Drawable drawable;

    public RichImageSpan(Context context, Drawable placeholder) {
        this.context = context;
        this.horizontalPadding = dpToPx(context, 3f);
        this.verticalPadding = dpToPx(context, 4f);

        this.drawable = placeholder;
    }

    @Override
    public int getSize(@NonNull Paint paint,
                       CharSequence text,
                       @IntRange(from = 0) int start,
                       @IntRange(from = 0) int end,
                       @Nullable Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        if (d == null) {
            return 0;
        }

        Rect rect = d.getBounds();
        // fm is null when only the width is wanted. Otherwise the line keeps its top and extends
        // down by the drawable height plus padding, e.g. top -30, height 300 and padding 12 give
        // bottom and descent 282.
        if (fm != null) {
            fm.ascent = fm.top;
            fm.bottom = verticalPadding + (rect.height() + fm.top);
            fm.descent = fm.bottom;
        }

        return horizontalPadding * 2 + rect.width();
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     CharSequence text,
                     @IntRange(from = 0) int start,
                     @IntRange(from = 0) int end,
                     float x,
                     int top,
                     int y,
                     int bottom,
                     @NonNull Paint paint) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        canvas.save();
        // The translation puts the drawable's bottom edge verticalPadding above the line bottom.
        // Save and restore keep the shift from affecting later drawing.
        canvas.translate(
                x + horizontalPadding,
                bottom - d.getBounds().bottom - verticalPadding);
        d.draw(canvas);
        canvas.restore();
    }

    protected final Drawable getDrawable() {
        return drawable;
    }

    public final int getHorizontalPadding() {
        return horizontalPadding;
    }

    public final int getVerticalPadding() {
        return verticalPadding;
    }

    public static int dpToPx(Context c, float dp) {
        // Rounds to nearest: at density 2.75, 3dp gives 8.25 + 0.5 = 8.75, truncated to 8.
        return (int) (c.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

}
