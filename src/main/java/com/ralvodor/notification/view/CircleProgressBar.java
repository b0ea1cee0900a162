/*
 * Draws a circular progress ring. A grey full circle sits under an arc that starts at twelve
 * o'clock and sweeps clockwise in proportion to progress from 0 to 100, with optional bold text
 * centred inside and a smaller percent sign under it. setProgress clamps the value and redraws.
 * animateToProgress runs a one-second animator from 0 that feeds setProgress on each frame.
 * setText does not invalidate, so new text only shows on the next redraw.
 */
package com.ralvodor.notification.view;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.StringUtils;
import com.windin.notification.R;

public class CircleProgressBar extends View {
    private static final String PERCENT_SIGN = "%";
    private Paint paint;
    private int progress;
    private float strokeWidth;
    private int backgroundColor;
    private int progressColor;
    private RectF arcRect;
    private String text;
    private float textSize;
    private float percentTextSize;
    private int textColor;
    private int textHeight;
    private ValueAnimator animator;

    public CircleProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        Context context = getContext();
        paint = new Paint();
        strokeWidth = DensityUtil.dip2px(context, 3.0f);
        backgroundColor = StringUtils.parseColor("#b2b3b4", Color.GRAY);
        progressColor = context.getResources().getColor(R.color._ffe100);
        textColor = context.getResources().getColor(R.color._333333);
        textSize = DensityUtil.spToPx(context, 14.0f);
        percentTextSize = DensityUtil.spToPx(context, 10.0f);
        arcRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int size = getWidth();
        // Both the centre and the radius come from the width alone. The radius is inset by half
        // the stroke so the ring's outer edge touches the view edge.
        final int r = (int) (size / 2 - strokeWidth / 2);
        // 背景圆环
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2, size / 2, r, paint);
        // 进度圆环
        paint.setColor(progressColor);
        arcRect.set(size / 2 - r, size / 2 - r, size / 2 + r, size / 2 + r);
        // The sweep uses integer arithmetic. Progress 50 gives 180 degrees, and progress 33 gives
        // 11880/100 = 118 degrees, not 118.8.
        canvas.drawArc(arcRect, 270f, 360 * progress / 100, false, paint);
        // 百分比文字
        if (TextUtils.isEmpty(text)) {
            return;
        }
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        float textWidth = paint.measureText(text);
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        textHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
        // The number's baseline sits at the vertical centre, and the percent sign's baseline is
        // one small-font line height lower.
        float ty = getHeight() / 2;
        canvas.drawText(text, size / 2 - textWidth / 2, ty, paint);
        // 百分号
        paint.setTextSize(percentTextSize);
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        ty += metrics.descent - metrics.ascent;
        textWidth = paint.measureText(PERCENT_SIGN);
        canvas.drawText(PERCENT_SIGN, size / 2 - textWidth / 2, ty, paint);
    }

    /**
     * Clamps into 0..100, so 150 becomes 100 and -5 becomes 0, then always requests a redraw.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        if (progress <= 100) {
            this.progress = progress;
        }
        invalidate();
    }

    public void animateToProgress(int progress) {
        // Cancelling first stops two animators from writing progress at the same time.
        cancelAnimation();
        // Always starts from 0, not from the current progress. A target outside 0..100 is clamped
        // on each frame by setProgress.
        animator = ValueAnimator.ofObject(new IntEvaluator(), 0, progress);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setProgress(value);
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public void setText(String text) {
        this.text = text;
    }
}
