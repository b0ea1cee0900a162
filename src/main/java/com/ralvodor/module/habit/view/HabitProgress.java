/*
 * Custom view that draws a horizontal rounded progress bar with an optional icon riding along it.
 * Setters store the progress, colors and icon bitmap, then request a redraw. onDraw recomputes
 * every rectangle from the current width on each pass, so no layout callback is needed. Geometry
 * is fixed in dp at construction: 10dp side padding, a bar spanning y 5dp to 15dp, and a 20dp-tall
 * icon.
 */
package com.ralvodor.module.habit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ralvodor.wallet.R;

/**
 * 习惯进度条
 */
public class HabitProgress extends View {

    //最外部包着的圆角矩形
    Paint bgPaint;
    private RectF backgroundRect;

    //用来绘制进度条颜色（比如绿色）
    Paint progressPaint;
    private RectF progressRect;

    //进度条边框
    Paint strokePaint;
    private RectF strokeRect;

    private BitmapDrawable iconDrawable;    //进度条上的示意图标
    private int horizontalPadding;          //更外层的进度条距离左右两边的边距
    private int barHeight;                  //图标的高度
    private int barTop, barBottom;

    /**
     * Fraction of the bar to fill, used as given: 0 draws an empty fill and 1 reaches the right
     * padding edge.
     */
    private float progress; //进度

    public HabitProgress(Context context) {
        this(context, null);
    }

    public HabitProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HabitProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint();
        strokePaint = new Paint();
        progressPaint = new Paint();

        horizontalPadding = dpToPx(10);
        barHeight = dpToPx(20);
        barTop = dpToPx(5);
        barBottom = dpToPx(15);
        backgroundRect = new RectF();
        strokeRect = new RectF();
        progressRect = new RectF();

        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(R.color._f8f8f8));

        progressPaint.setAntiAlias(true);
        progressPaint.setColor(getResources().getColor(com.ralvodor.teacher.R.color._87da77));

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(com.ralvodor.teacher.R.color._efeeec));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpToPx(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rangeFrom = horizontalPadding;
        int rangeTo = getWidth() - rangeFrom;
        // Worked example at density 1 with a width of 300px: the range runs from 10 to 290 and
        // barWidth is 280, so progress 0.5 ends the fill at 10 + 140 = 150.
        int barWidth = getWidth() - horizontalPadding * 2;

        backgroundRect.set(rangeFrom, barTop, rangeTo, barBottom);
        // The outline is grown by one pixel on every side so the 1dp stroke sits just outside the
        // filled area.
        strokeRect.set(rangeFrom - 1, barTop - 1, rangeTo + 1, barBottom + 1);
        progressRect.set(rangeFrom, barTop, rangeFrom + barWidth * progress, barBottom);

        // The corner radius reuses barTop, 5dp, which is half the 10dp bar height, so the ends are
        // fully round. Order matters: background first, fill over it, outline last so nothing
        // covers the border.
        canvas.drawRoundRect(backgroundRect, barTop, barTop, bgPaint);                          //画背景
        canvas.drawRoundRect(progressRect, barTop, barTop, progressPaint);   //画进度
        canvas.drawRoundRect(strokeRect, barTop, barTop, strokePaint);                                //画边框
        if (iconDrawable != null) {
            iconDrawable.setBounds((int) (barWidth * progress), 0, (int) (rangeFrom + rangeFrom + barWidth * progress), barHeight);
            iconDrawable.draw(canvas);                                      //画指示图标
        }
    }

    /** 设置进度条（画进度 ） */
    public void setProgress(float progress) {
        // postInvalidate schedules onDraw and, unlike invalidate, may be called off the UI thread.
        this.progress = progress;
        postInvalidate();
    }

    /** 设置进度条颜色 */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        postInvalidate();
    }

    /** 设置进度条背景颜色 */
    public void setBarBackgroundColor(int color) {
        bgPaint.setColor(color);
        postInvalidate();
    }

    /** 设置进度圆点上的图标 */
    public void setIconBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            iconDrawable = null;
        } else {
            iconDrawable = new BitmapDrawable(getResources(), bitmap);
        }
        postInvalidate();
    }

    /** 设置进度条信息 */
    public void setProgressData(float progress, int progressColor, int bgColor, Bitmap iconBitmap) {
        this.progress = progress;
        progressPaint.setColor(progressColor);
        bgPaint.setColor(bgColor);
        // There is no postInvalidate here because setIconBitmap ends with one, which redraws with
        // every value set above.
        setIconBitmap(iconBitmap);
    }

    private int dpToPx(float dp) {
        // The int cast truncates the result; at density 1.5, 1dp gives 1px and 10dp gives 15px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }
}
