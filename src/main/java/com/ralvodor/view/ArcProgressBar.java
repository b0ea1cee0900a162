/*
 * Draws a circular progress indicator: a full background ring, then a progress arc or a filled
 * wedge from 12 o'clock, and optionally a centred percentage label. The constructor reads colours,
 * sizes, progress, max and style once from XML attributes. setProgress and setMax change that
 * state later, and setProgress posts a redraw so it can be called off the UI thread. onDraw
 * rebuilds every shape from the fields on each pass with one shared Paint, so each step sets the
 * Paint properties it relies on.
 */
package com.ralvodor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ralvodor.teacher.R;

/**
 * 圆形进度条
 */
public class ArcProgressBar extends View {
    /**
     * 画笔对象
     */
    private Paint paint;
    /**
     * Oval that bounds the progress arc; it is reset on every draw rather than allocated again.
     */
    private RectF arcRect = new RectF();

    /**
     * 圆环的颜色
     */
    private int backgroundColor;
    private int progressColor;

    /**
     * Inset of the progress arc from the background ring on every side, in pixels.
     */
    private float padding;
    /**
     * 圆环的宽度
     */
    private float strokeWidth;

    /**
     * 圆环进度
     */
    private int progress;

    /**
     * 进度的最大值
     */
    private int max;

    /**
     * 字体的颜色
     */
    private int textColor;

    /**
     * 字体的大小
     */
    private float textSize;

    /**
     * 是否显示中间的进度
     */
    private boolean centerText;


    /**
     * Either STYLE_STROKE or STYLE_FILL; any other value draws the background ring and the text
     * but no progress.
     */
    private int style;

    public static final int	STYLE_STROKE	= 0;
    public static final int	STYLE_FILL		= 1;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        this(context , attrs , 0);
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context , attrs , defStyleAttr);
        paint = new Paint();

        // Values below are fetched by index into this styleable array, so the order of its
        // declared attributes decides which value each field receives.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs , R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        backgroundColor = mTypedArray.getColor(0 , Color.RED);
        progressColor = mTypedArray.getColor(1 ,Color.GREEN);
        strokeWidth = mTypedArray.getDimension(2 , 5);
        padding = mTypedArray.getDimension(12 , 0);
        progress = mTypedArray.getInteger(11 , 0);
        max = mTypedArray.getInteger(8 , 100);
        textColor = mTypedArray.getColor(3 ,Color.GREEN);
        textSize = mTypedArray.getDimension(4 ,20);
        centerText = mTypedArray.getBoolean(9 ,true);
        style = mTypedArray.getInt(10 ,0);


        mTypedArray.recycle();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() /2; //获取圆心的x坐标
        // Half the width serves as both x and y of the centre, and the radius subtracts half the
        // stroke so the ring's outer edge meets the view's edge: width 200 with stroke 10 gives
        // centre (100,100) and radius 95.
        int radius = (int) (centerX - strokeWidth / 2); //圆环的半径

        /**
         * 画背景圆环
         */

        paint.setColor(backgroundColor); //设置原型的颜色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);//设置空心圆环的宽度
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerX, radius, paint);//最后参数为paint画笔
        /**
         * 画进度圆环
         */
        paint.setStrokeWidth(strokeWidth);//设置空心圆环的宽度
        paint.setColor(progressColor);
        // The progress oval is the ring's circle shrunk by padding on each side; with centre 100,
        // radius 95 and padding 5 it spans 10 to 190.
        arcRect.set(centerX - radius + padding, centerX - radius + padding , centerX + radius - padding, centerX + radius - padding );
        switch (style) {
            //空心
            case STYLE_STROKE:{
                paint.setStyle(Paint.Style.STROKE);
                // Starts at 12 o'clock. The sweep uses integer math and is 0 when max is 0:
                // progress 25 of max 100 gives 90 degrees, and 1 of 400 gives 0.
                canvas.drawArc(arcRect, -90, max == 0 ? 0 : 360 * progress / max, false, paint); // 根据进度画圆弧
                break;
            }
            //实心

            case STYLE_FILL:{
                // Filled mode draws a pie wedge through the centre (useCenter true) and is skipped
                // entirely at zero progress.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);

                if (progress != 0)
                    canvas.drawArc(arcRect, -90, max == 0 ? 0 : 360 * progress / max, true, paint); // 根据进度画圆弧
                break ;
            }
            default:break ;
        }


        /**
         * 画进度百分比
         */
        if (centerText) {
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
            int percent = (int) (((float) progress / (float) max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
            // A computed 0 is shown as 1%; 1 of 3 gives 33%, while 0 of 100 gives 0, displayed as
            // 1%.
            percent = percent <= 0 ? 1 : percent;
            String txt = percent + "%";
            float textWidth = paint.measureText(txt);   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            // The baseline is y = centerX + textSize / 2, so the text sits in the middle of the ring.
            canvas.drawText(txt, centerX - textWidth / 2, centerX + textSize / 2, paint); //画出进度百分比
        }

    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // A negative max resets max to 100 and also clears the stored progress field; no redraw is
        // posted here.
        if (max < 0) {
            max = 100;
            progress = 0;

        }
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
        // Progress is clamped into 0..max before it is stored, so 150 with max 100 stores 100 and
        // -5 stores 0; postInvalidate then schedules onDraw from any thread.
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
}
