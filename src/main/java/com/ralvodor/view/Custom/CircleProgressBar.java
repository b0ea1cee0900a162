/*
 * Draws a circular progress indicator: a full ring in ringColor, then a stroked arc (STYLE_ARC) or
 * a filled sector (STYLE_PIE) sized by progress/max. In arc style it can also centre the number
 * followed by a percent sign, with an optional subtitle below it. Attributes are read once in the
 * constructor, and onDraw rebuilds paints, font metrics and baselines on every pass. setProgress
 * clamps the value and calls postInvalidate, so it can be called off the UI thread, and
 * startAnimation drives setProgress from 0 up to a target.
 */
package com.ralvodor.view.Custom;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ralvodor.teacher.R;

/**
 * 环形ProgressBar
 */
public class CircleProgressBar extends View {
    /**
     * 画笔对象
     */
    private Paint valuePaint = new Paint();

    /**
     * Paint for the subtitle line drawn under the value.
     */
    private Paint subtitlePaint = new Paint();

    /**
     * Paint for the percent sign, sized separately from the value so the sign can be smaller.
     */
    private Paint percentPaint = new Paint();

    /**
     * 圆环的颜色
     */
    private int ringColor;

    /**
     * 进度条颜色
     */
    private int progressColor;

    /**
     * Value Text 颜色
     */
    private int textColor;

    /**
     * Value Text 大小
     */
    private float textSize;

    /**
     * % 号大小
     */
    private float percentTextSize;

    /**
     * Subtitle Text 大小
     */
    private float subtitleTextSize;

    /**
     * Gap between the value's descent and the subtitle's ascent; it only takes effect when
     * showSubtitle is set.
     */
    private float subtitleSpacing;

    /**
     * Subtitle Text 颜色
     */
    private int subtitleColor;

    private String label;

    /**
     * 标题
     */
    private String subtitle;

    /**
     * 圆环的宽度
     */
    private float ringWidth;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;

    /**
     * 是否显示中间的进度
     */
    private boolean showValue;

    /**
     * 是否显示底部的标题
     */
    private boolean showSubtitle;

    /**
     * When true, the value paint switches to the default bold typeface.
     */
    private boolean boldValue;

    /**
     * When true, the percent paint switches to the default bold typeface.
     */
    private boolean boldPercent;
    /**
     * 进度的风格，实心或者空心
     */
    private int style;

    /**
     * Value of the style attribute for a stroked arc that starts at the top.
     */
    public static final int STYLE_ARC = 0;

    /**
     * Value of the style attribute for a filled sector that starts at the three o'clock position.
     */
    public static final int STYLE_PIE = 1;

    /**
     * The metrics, heights and baselines below are recomputed in every onDraw and are only kept as
     * fields between calls.
     */
    private Paint.FontMetrics valueFontMetrics;

    private Paint.FontMetrics subtitleFontMetrics;

    private int valueTextHeight;

    private int subtitleTextHeight;

    private int valueBaseline, subtitleBaseline;

    private static final String PERCENT_SIGN = "%";

    /**
     * Kept so a new animation or cancelAnimation can stop the one in progress.
     */
    private ValueAnimator animator;

    /**
     * Both shorter constructors chain to the three-argument one, so attributes are always read
     * there.
     */
    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The TypedArray must be recycled once every value is read, as is done at the end.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        ringColor = typedArray.getColor(R.styleable.CircleProgressBar_ringColor, Color.RED);
        progressColor = typedArray.getColor(R.styleable.CircleProgressBar_progressColor, Color.GREEN);
        textColor = typedArray.getColor(R.styleable.CircleProgressBar_textColor, Color.GREEN);
        // The fallback dimensions in these calls are raw pixels, not dp.
        textSize = typedArray.getDimension(R.styleable.CircleProgressBar_textSize, 15f);
        percentTextSize = typedArray.getDimension(R.styleable.CircleProgressBar_percentSize, 14f);
        subtitleTextSize = typedArray.getDimension(R.styleable.CircleProgressBar_subtitleTextSize, 15f);
        subtitleSpacing = typedArray.getDimension(R.styleable.CircleProgressBar_subtitleSpacing, 0);
        subtitleColor = typedArray.getColor(R.styleable.CircleProgressBar_subtitleTextColor, Color.GREEN);
        label = typedArray.getString(R.styleable.CircleProgressBar_valueString);
        subtitle = typedArray.getString(R.styleable.CircleProgressBar_subtitle);
        ringWidth = typedArray.getDimension(R.styleable.CircleProgressBar_ringWidth, 5);
        // The maximum defaults to 100, so a progress value reads directly as a percentage.
        max = typedArray.getInteger(R.styleable.CircleProgressBar_maxValue, 100);
        showValue = typedArray.getBoolean(R.styleable.CircleProgressBar_showValue, true);
        showSubtitle = typedArray.getBoolean(R.styleable.CircleProgressBar_showSubtitle, false);
        boldValue = typedArray.getBoolean(R.styleable.CircleProgressBar_boldValue, false);
        boldPercent = typedArray.getBoolean(R.styleable.CircleProgressBar_boldPercent, false);
        style = typedArray.getInt(R.styleable.CircleProgressBar_style, STYLE_ARC);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // getWidth is used for both the x and y of the centre, so the ring assumes a square view.
        int centre = getWidth() / 2; //获取圆心的x坐标
        // Half the stroke is subtracted so the stroke stays inside the view; width 200 and
        // ringWidth 10 give centre 100 and radius 95, so the outer edge lands at 100.
        int radius = (int) (centre - ringWidth / 2); //圆环的半径

        valuePaint.setColor(ringColor); //设置圆环的颜色
        valuePaint.setStyle(Paint.Style.STROKE); //设置空心
        valuePaint.setStrokeWidth(ringWidth); //设置圆环的宽度
        valuePaint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(centre, centre, radius, valuePaint); //画出圆环

        // A stroke width of 0 is set before text is drawn with the same paint that just stroked
        // the ring.
        valuePaint.setStrokeWidth(0);
        valuePaint.setColor(textColor);
        valuePaint.setTextSize(textSize);
        if (boldValue)
            valuePaint.setTypeface(Typeface.DEFAULT_BOLD);

        percentPaint.setStrokeWidth(0);
        percentPaint.setColor(textColor);
        percentPaint.setTextSize(percentTextSize);
        if (boldPercent)
            percentPaint.setTypeface(Typeface.DEFAULT_BOLD);
        percentPaint.setAntiAlias(true);  //消除锯齿

        // The value's width is measured so the number and the percent sign can be centred together
        // as one run.
        float valueTextWidth = valuePaint.measureText("" + progress);

        valueFontMetrics = valuePaint.getFontMetrics();
        valueTextHeight = (int) (valueFontMetrics.descent - valueFontMetrics.ascent);

        subtitlePaint.setStrokeWidth(0);
        subtitlePaint.setColor(subtitleColor);
        subtitlePaint.setTextSize(subtitleTextSize);
        subtitlePaint.setAntiAlias(true);
        subtitleFontMetrics = subtitlePaint.getFontMetrics();
        subtitleTextHeight = (int) (subtitleFontMetrics.descent - subtitleFontMetrics.ascent);
        // Concatenating with an empty string turns a null subtitle into the text "null" for
        // measuring.
        float subtitleTextWidth = subtitlePaint.measureText(subtitle + "");
        float percentTextWidth = percentPaint.measureText(PERCENT_SIGN);

        if (showSubtitle) {
            // The value, the spacing and the subtitle form one block centred vertically. Ascent is
            // negative, so subtracting it moves from the block top down to the value's baseline.
            // For example, height 200 and a block of 40 + 8 + 20 = 68 put the block top at 66.
            int totalHeight = (int) Math.ceil(valueTextHeight + subtitleSpacing + subtitleTextHeight);
            valueBaseline = (int) (this.getHeight() / 2 - totalHeight / 2 - valueFontMetrics.ascent);
            subtitleBaseline = (int) (valueBaseline + valueFontMetrics.descent + subtitleSpacing - subtitleFontMetrics.ascent);
        } else {
            // Without a subtitle, the value's baseline is placed so its ascent-to-descent box is
            // centred on the view's middle.
            valueBaseline = (int) (this.getHeight() / 2 + valueTextHeight / 2 - valueFontMetrics.bottom);
        }

        // Text is drawn only in arc style; the pie style would cover it.
        if (showValue && style == STYLE_ARC) {
            //画进度百分比
            float totalWidth = valueTextWidth + percentTextWidth;
            // The run starts half its total width left of centre, and the percent sign follows at
            // the value's width. With centre 100, value width 30 and sign width 14, the value
            // starts at 78 and the sign at 108.
            canvas.drawText("" + progress, centre - totalWidth / 2.0f, valueBaseline, valuePaint); //画出进度百分比
            canvas.drawText(PERCENT_SIGN, centre - totalWidth / 2.0f + valueTextWidth, valueBaseline, percentPaint); //画出百分号

            if (showSubtitle) {
                //画出 subtitle
                canvas.drawText(subtitle, centre - subtitleTextWidth / 2.0f, subtitleBaseline, subtitlePaint); //画出 Subtitle
            }
        }

        valuePaint.setStrokeWidth(ringWidth); //设置圆环的宽度
        valuePaint.setColor(progressColor);  //设置进度的颜色
        // The oval passes through the middle of the ring's stroke, so the arc overlaps the ring
        // exactly.
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限

        switch (style) {
            case STYLE_ARC:
                valuePaint.setStyle(Paint.Style.STROKE);
                valuePaint.setDither(true);                 //防抖动
                valuePaint.setStrokeJoin(Paint.Join.BEVEL);   //设置图形结合处的形状
                // When max is 0 or progress is above max, a zero sweep is drawn instead, which
                // avoids dividing by zero.
                if (max == 0 || progress > max) {
                    canvas.drawArc(oval, 270, 0, false, valuePaint);  //根据进度画圆弧
                } else {
                    // Start angle 270 is the top, and the sweep is in whole degrees from integer
                    // division: progress 25 of 100 gives 90.
                    canvas.drawArc(oval, 270, 360 * progress / max, false, valuePaint);  //根据进度画圆弧
                }

                break;
            case STYLE_PIE:
                valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0 && max != 0) {
                    // useCenter true closes the arc to the centre, making a sector; nothing is
                    // drawn for zero progress or a zero max.
                    canvas.drawArc(oval, 0, 360 * progress / max, true, valuePaint);  //根据进度画圆弧
                }
                break;
        }
    }

    /**
     * Synchronized on the same lock as setProgress and setMax, so the pair are read consistently.
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Negative values are rejected; zero is accepted and makes both styles draw no progress.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        // Out-of-range input is clamped: -5 becomes 0, and 150 with max 100 becomes 100.
        // postInvalidate then schedules a redraw from any thread.
        if (progress < 0) {
            progress = 0;
        }

        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public int getRingColor() {
        return ringColor;
    }

    /**
     * This setter and the ones after it only store the value, which is used on the next draw.
     */
    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRingWidth() {
        return ringWidth;
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
    }

    /**
     * Cancels any earlier animation, then animates from 0 to the target over 1000 ms with
     * ease-in-out. Each frame goes through setProgress, so values are clamped to max.
     */
    public void startAnimation(int progress) {
        cancelAnimation();
        animator = ValueAnimator.ofObject(new IntEvaluator(), 0, progress);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                int val = (Integer) anim.getAnimatedValue();
                setProgress(val);
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Only a running animator is cancelled, and the reference is kept.
     */
    public void cancelAnimation() {
        if (animator == null)
            return;
        if (animator.isRunning())
            animator.cancel();
    }
}
