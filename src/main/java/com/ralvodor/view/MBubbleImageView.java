/*
 * Clips the image to a rounded rectangle, with a small triangle on its left when showAvatar is
 * true. The path is rebuilt on every draw, and ImageView then paints inside that clip. The Path
 * and RectF fields are reused and reset each frame rather than allocated in onDraw.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of a chat image message, drawn inside a rounded bubble; beside an avatar the bubble
 * has a small tail pointing at it.
 */
public class MBubbleImageView extends ImageView {

    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private boolean showAvatar = true;

    public MBubbleImageView(Context context) {
        super(context);
    }

    public MBubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // With an avatar, the rounded rect starts 6 dp in from the left, leaving a strip for the
        // triangle; without one, the rect fills the whole view.
        float tail = showAvatar ? 6 * density : 0;
        float radius = 8 * density;
        clip.reset();
        rect.set(tail, 0, getWidth(), getHeight());
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        if (showAvatar) {
            // At density 2, tail is 12 and top is 24, so the triangle is (0,24), (12,12), (12,36):
            // its tip touches the left edge 12 dp from the top.
            float top = 12 * density;
            clip.moveTo(0, top);
            clip.lineTo(tail, top - tail);
            clip.lineTo(tail, top + tail);
            clip.close();
        }
        // Restoring to the saved count drops the clip, so it does not affect later drawing on the
        // same canvas.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
