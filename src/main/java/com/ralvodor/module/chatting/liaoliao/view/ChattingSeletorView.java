/*
 * Draws a row of dots as a page indicator: count dots of a fixed radius and spacing, centred on
 * the view's horizontal middle, with the dot at selectedIndex in the highlight paint.
 * setSelectedIndex redraws at once, while setCount takes effect on the next draw.
 */
package com.ralvodor.module.chatting.liaoliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.StringUtils;

/**
 * 聊聊页面指示器
 */
public class ChattingSeletorView extends View {
    private int count;
    private int selectedIndex;
    private int dotRadius;
    private int dotSpacing;
    private Paint normalPaint;
    private Paint selectedPaint;

    public ChattingSeletorView(Context context) {
        super(context);
        initView();
    }

    public ChattingSeletorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChattingSeletorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        Context context = getContext();
        selectedIndex = 0;
        dotSpacing = DensityUtil.dip2px(context, 12.0f);
        dotRadius = DensityUtil.dip2px(context, 3.0f);
        normalPaint = new Paint();
        normalPaint.setColor(StringUtils.parseColor("#e0e0e0", Color.WHITE));
        selectedPaint = new Paint();
        selectedPaint.setColor(StringUtils.parseColor("#fcaa00", Color.WHITE));
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 0) {
            int count = this.count;
            // The centre is half the view width, found with a right shift.
            int centerX = getWidth() >> 1;
            final int centerIndex = count / 2;
            int startX;
            // 以控件水平中心为基准居中排列圆点
            if (count % 2 == 0) {
                // Subtracts half the row's total width. For example, with 4 dots, a 3 px radius
                // and 12 px spacing, the offset is 2*6 + 12*1 + 6 = 30, which is half of 4*6 +
                // 3*12 = 60.
                startX = centerX - (centerIndex * (dotRadius << 1) + (dotSpacing * Math.max(0, centerIndex - 1)) + (dotSpacing >> 1));
            } else {
                // For odd counts the middle dot straddles the centre. With 3 dots the offset is 6
                // + 12 + 3 = 21, half of 3*6 + 2*12 = 42.
                startX = centerX - (centerIndex * (dotRadius << 1) + (dotSpacing * centerIndex) + dotRadius);
            }
            for (int i = 0; i < count; i++) {
                Paint pen = i == selectedIndex ? selectedPaint : normalPaint;
                // Circles are placed at y = dotRadius, so the dots touch the top edge of the view.
                canvas.drawCircle(startX + dotRadius, dotRadius, dotRadius, pen);
                startX += dotSpacing + (dotRadius << 1);
            }
        }
    }

    public void setCount(int count) {
        // Does not call invalidate, so the new count shows only on the next redraw.
        this.count = count;
    }
}
