/*
 * Draws a thin horizontal progress track with a round thumb, centred vertically. setProgress
 * stores a fraction and requests a redraw, and onDraw derives the filled length from that fraction
 * and the view width.
 */
package com.ralvodor.community.story;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.StringUtils;

public class StoryPlayerProgressBar extends View {
    Paint backgroundPaint, progressPaint;

    public StoryPlayerProgressBar(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        Context context = getContext();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(StringUtils.parseColor("#30a8a8a8"));
        progressPaint = new Paint();
        progressPaint.setColor(StringUtils.parseColor("#ffae00"));
        // Bar thickness and thumb radius are 2 dp and 4 dp, converted to pixels once here.
        barHeight = DensityUtil.dip2px(context, 2);
        thumbRadius = DensityUtil.dip2px(context, 4);
    }

    public StoryPlayerProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public StoryPlayerProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Expected as a fraction from 0 to 1; setProgress does not clamp it.
     */
    float progress;

    int barHeight, thumbRadius;

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(), height = getHeight();
        // The track length leaves out the thumb diameter so the circle never crosses either edge.
        // Width 300, thumbRadius 8 and progress 0.5 give progressWidth 142 and a thumb centred at
        // 150.
        int progressWidth = (int) ((width - (thumbRadius << 1)) * progress);

        // The unfilled part runs from the fill end to the full width and the filled part from 0;
        // both span barHeight around the vertical middle.
        canvas.drawRect(progressWidth, (height - barHeight) >> 1, width, (height + barHeight) >> 1, backgroundPaint);
        canvas.drawRect(0, (height - barHeight) >> 1, progressWidth, (height + barHeight) >> 1, progressPaint);
        canvas.drawCircle(progressWidth + thumbRadius, height >> 1, thumbRadius, progressPaint);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by an EXACTLY spec built from the thumb diameter;
        // the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(getContext(), thumbRadius << 1), MeasureSpec.EXACTLY));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
