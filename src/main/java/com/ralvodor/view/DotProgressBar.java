/*
 * Draws a row of small grey track dots with one larger orange dot whose x position follows
 * progress / max. While a listener is set and stop() has not been called, each onDraw reports the
 * dot's position to the listener and posts the next frame, so the view keeps redrawing on every
 * animation frame. setMax and setProgress clamp their inputs so the ratio used in onDraw stays
 * between 0 and 1. Nothing resets stopped, so stop() ends the frame loop for the life of the view.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dotted track with a dot moving along it as progress grows; a listener hears where the dot is
 * on every frame until stop().
 */
public class DotProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private float progress;
    private boolean stopped;
    private ProgressListener listener;

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#D8D8D8"));
        dotPaint.setColor(Color.parseColor("#FF560C"));
    }

    public void setMax(int max) {
        // A non-positive max becomes 1, so progress / max in onDraw never divides by zero.
        this.max = max <= 0 ? 1 : max;
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamped to 0..max; with max 100, an input of 130 is stored as 100 and an input of -5 as
        // 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
        // The invalidate starts the frame loop again, because onDraw only posts another frame
        // while a listener is present.
        invalidate();
    }

    public void stop() {
        stopped = true;
        // Clearing the listener as well as setting stopped means onDraw neither calls back nor
        // posts another frame.
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All sizes come from the height. With a height of 40 px the radius is 10, track dots of
        // radius 5 are drawn every 40 px from x = 10, and the big dot's centre runs from radius to
        // getWidth() - radius, so it stays inside the view.
        float radius = getHeight() / 4f;
        float cy = getHeight() / 2f;
        float width = getWidth() - 2 * radius;
        // The radius > 0 test keeps the loop from running forever when the height is 0, since the
        // step would then be 0.
        for (float x = radius; radius > 0 && x <= getWidth() - radius; x += radius * 4) {
            canvas.drawCircle(x, cy, radius / 2, trackPaint);
        }
        float ratio = progress / max;
        // For example, a 300 x 40 view has radius 10 and width 280, so a ratio of 0.5 gives dotX =
        // 150.
        float dotX = radius + width * ratio;
        canvas.drawCircle(dotX, cy, radius, dotPaint);
        if (!stopped && listener != null) {
            listener.onProgress((int) dotX, (int) cy, ratio, SystemClock.uptimeMillis());
            // Posting another frame makes onDraw run again, which is how the listener hears about
            // every frame.
            postInvalidateOnAnimation();
        }
    }

    public interface ProgressListener {
        void onProgress(int x, int y, float progress, long currentTime);
    }
}
