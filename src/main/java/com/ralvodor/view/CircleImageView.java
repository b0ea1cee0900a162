/*
 * Clips the image to a circle centred in the view and, when a non-zero mask colour is set, tints
 * the area inside the circle.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a circle, with an optional colour laid over the picture.
 */
public class CircleImageView extends ImageView {

    /**
     * Reused on every draw, so onDraw creates no new Path.
     */
    private final Path clip = new Path();
    private int maskColor;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaskColor(int color) {
        maskColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        clip.reset();
        // The radius is half the shorter side, so a 200x100 view gets a circle of radius 50
        // centred at (100, 50).
        clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        if (maskColor != 0) {
            // Drawn after super.onDraw and before the restore, so the tint covers the image but
            // stays inside the circle.
            canvas.drawColor(maskColor);
        }
        canvas.restoreToCount(save);
    }
}
