/*
 * Draws a circular progress ring. onDraw first paints the full ring in roundColor. In stroke style
 * with showText set, it then writes the remaining value (max - progress) with a fixed unit label
 * below it. Last it paints progressColor over progress/max of the circle, as an arc or a filled
 * wedge depending on style. setProgress clamps its input to 0..max and posts a redraw, so other
 * threads may call it; the max and progress accessors share the view's monitor. The colour and
 * size setters only store values, which appear at the next redraw.
 */
package com.ralvodor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtil;

/**
 * 圆环进度条，中间显示剩余数值(max - progress)和单位文字
 */
public class RoundProgressBar extends View {

    /**
     * 画中间参数的paint
     */
    private Paint textPaint = new Paint();
    /**
     * 画单位文字的paint
     */
    private Paint unitPaint = new Paint();

    private FontMetrics numberMetrics;
    private FontMetrics unitMetrics;
    private int numberOffset;
    private int unitOffset;
    private int numberY;
    private int unitGap;

    /**
     * 圆环的颜色
     */
    private int roundColor;

    /**
     * 圆环进度的颜色
     */
    private int progressColor;

    /**
     * 中间数字的颜色
     */
    private int textColor;

    /**
     * 中间数字的字体大小
     */
    private float textSize;

    /**
     * 中间单位文字的字体大小
     */
    private float unitTextSize;

    /**
     * 中间单位文字的颜色
     */
    private int unitColor;

    /**
     * 中间的单位的内容
     */
    private String unitText;

    /**
     * 圆环的宽度
     */
    private float roundWidth;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;

    /**
     * 是否显示中间的数字
     */
    private boolean showText;

    /**
     * 进度的显示样式
     */
    private int style;


    /**
     * 线圆
     */
    public static final int STYLE_STROKE = 0;

    /**
     * 实心圆
     */
    public static final int STYLE_FILL = 1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by position within the RoundProgressBar styleable, so these indices
        // must match that styleable's declaration order. The dimension defaults 15 and 5 are raw
        // pixels.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);
        // 获取自定义属性和默认值
        roundColor = mTypedArray.getColor(0, Color.RED);
        progressColor = mTypedArray.getColor(1,
                Color.GREEN);
        textColor = mTypedArray.getColor(3, Color.GREEN);
        textSize =
                mTypedArray.getDimension(4, 15);
        unitTextSize =
                mTypedArray.getDimension(6, 15);
        unitColor = mTypedArray.getColor(5, Color.GREEN);
        unitText =
                mTypedArray.getString(7);
        roundWidth = mTypedArray.getDimension(2, 5);
        max = mTypedArray.getInteger(8, 100);
        showText = mTypedArray.getBoolean(9, true);
        // 0 is STYLE_STROKE and 1 is STYLE_FILL. Any other value draws only the background ring,
        // because the text also requires stroke style.
        style = mTypedArray.getInt(10, 0);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The width alone sets the centre on both axes, so the circle sits in the top-left square
        // of the view.
        int centre = getWidth() / 2;

        /**
         * 画最外层的大圆环
         */
        //计算半径时要让画笔在内部(因为画笔宽度一般都在设定边线的中间向两侧线条扩展)

        int radius = (int) (centre - roundWidth / 2);
        // The radius is pulled in by half the stroke so the ring stays inside the view. With a
        // width of 200 and roundWidth 10, centre is 100 and radius is 95, and the stroke spans 90
        // to 100 from the centre.
        textPaint.setColor(roundColor); // 设置圆环的颜色
        textPaint.setStyle(Paint.Style.STROKE); // 设置空心
        textPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        textPaint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, textPaint); // 画出圆环
        Log.e("log", centre + "");

        /**
         * 画中间的数字
         */
        textPaint.setStrokeWidth(0);
        textPaint.setColor(textColor);

        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体

        // The remaining amount is shown: max 100 with progress 30 displays 70.
        int percent = (int) ((float) max - progress);
        float textWidth = textPaint.measureText(percent + "");// 测量字体宽度

        numberMetrics = textPaint.getFontMetrics();
        // Half the font's ascent-to-descent height. With ascent -28 and descent 7, ceil gives 35,
        // and 35/2 truncates to 17.
        numberOffset = (int) (Math.ceil(numberMetrics.descent - numberMetrics.ascent) / 2);

        /**
         * 画单位文字
         */
        unitPaint.setStrokeWidth(0);
        unitPaint.setColor(unitColor);

        unitPaint.setTextSize(unitTextSize);
        unitPaint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
        unitPaint.setAntiAlias(true);

        // The number's baseline sits at a fixed 63dp from the top, whatever size the view has.
        numberY = DensityUtil.dip2px(getContext(), 63);
        unitGap = DensityUtil.dip2px(getContext(), 13);

        float unitWidth = unitPaint.measureText("分钟");// 测量字体宽度

        unitMetrics = unitPaint.getFontMetrics();
        unitOffset = (int) (Math.ceil(unitMetrics.descent - unitMetrics.ascent) / 2);

        // The unit baseline is the number's baseline, plus half the number height, plus a 13dp
        // gap, minus half the unit height. At density 3 with offsets 17 and 10, that is 189 + 17 +
        // 39 - 10 = 235 px.
        if (showText && style == STYLE_STROKE) {
            canvas.drawText(percent + "", centre - textWidth / 2, numberY, textPaint); // 画剩余数值

            canvas.drawText("分钟", centre - unitWidth / 2, numberY + numberOffset + unitGap - unitOffset, unitPaint); // 画单位文字
        }

        /**
         * 画圆弧 ，画圆环的进度
         */
        // 设置进度是实心还是空心
        textPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        textPaint.setColor(progressColor); // 设置进度的颜色
        // The oval uses the same radius as the background ring, so the progress arc lies on top of
        // it.
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

        switch (style) {
            case STYLE_STROKE: {
                textPaint.setStyle(Paint.Style.STROKE);
                // Starts at 270 degrees (the top) and sweeps clockwise. The sweep uses integer
                // math with the multiply first: progress 25 of max 100 gives 9000/100 = 90
                // degrees.
                if (max != 0)
                    canvas.drawArc(oval, 270, 360 * progress / max, false,
                            textPaint); // 根据进度画圆弧
                else
                    canvas.drawArc(oval, 270, 0, false,
                            textPaint); // 根据进度画圆弧
                break;
            }
            case STYLE_FILL: {
                // Fill style draws a pie wedge from 0 degrees (the right-hand side) with the
                // centre included, instead of an arc from the top.
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The progress != 0 check skips an empty arc; max of 0 is skipped too, which avoids
                // an integer division by zero.
                if (progress != 0 && max != 0)
                    canvas.drawArc(oval, 0, 360 * progress / max, true, textPaint); // 根据进度画圆弧
                break;
            }
            default:
                break;
        }


    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // A max of 0 is accepted; onDraw checks for it before dividing.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        // Progress is not re-clamped here and no redraw is requested, so a lower max shows only
        // after the next setProgress or redraw.
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        // Clamped into 0..max: with max 100, 150 becomes 100 and -5 becomes 0. postInvalidate lets
        // the call come from a non-UI thread.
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

    public int getRoundColor() {
        return roundColor;
    }

    /**
     * Stored only; no redraw is requested, so the change shows at the next draw.
     */
    public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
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

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
