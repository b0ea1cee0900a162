/*
 * Draws a focus marker bitmap centered on a given point and steps it through focusing, success and
 * idle states. startFocus records the point, enters the focusing state and repaints; drawing in
 * that state paints the marker and restarts a two-second timer. A tick of that timer switches to
 * success, which paints the same marker without touching the timer, and when the timer ends the
 * state returns to idle, where nothing is painted. Every method swallows any Throwable, so
 * failures leave the view silently unchanged.
 */
package com.ralvodor.video.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.ralvodor.teacher.R;

public class CameraFocusRectView extends View {

    /**
     * 聚焦状态
     */
    private final static int STATE_IDLE = 0;
    private final static int STATE_FOCUSING = 1;
    private final static int STATE_SUCCESS = 2;

    /**
     * 当前状态
     */
    private int state = STATE_IDLE;

    /**
     * 聚焦点坐标
     */
    private int focusX = 0;
    private int focusY = 0;

    /**
     * 聚焦位图
     */
    private Bitmap focusBitmap = null;

    /**
     * 绘制聚焦矩行尺寸
     */
    private int rectHalfSize = 50;

    /**
     * 聚焦完成后，隐藏效果的前延时
     */
    private CountDownTimer hideTimer = null;

    public CameraFocusRectView(Context context) {
        super(context);

        //加载位图资源
        loadFocusBitmap();
    }

    public CameraFocusRectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //加载位图资源
        loadFocusBitmap();
    }

    public CameraFocusRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //加载位图资源
        loadFocusBitmap();
    }

    /**
     * 加载聚焦图资源
     */
    private void loadFocusBitmap() {
        try {
            focusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bl_videorecord_focus_rect);
            // E.g. a 150 px wide bitmap gives a half size of 50, so it is drawn into a 100 by 100
            // square. If decoding fails, the bitmap stays null, the half size keeps its default of
            // 50 and later draws fail inside their catch blocks.
            rectHalfSize = focusBitmap.getWidth() / 3;

        } catch (Throwable ex) {
        }
    }

    /**
     * 开始聚焦效果
     *
     * @param x 聚焦x坐标
     * @param y 聚焦y坐标
     */
    public void startFocus(int x, int y) {
        try {
            //取消隐藏延时
            cancelHideTimer();

            //设置聚焦效果
            focusX = x;
            focusY = y;
            state = STATE_FOCUSING;
            this.invalidate();
        } catch (Throwable ex) {
        }
    }

    /**
     * 清除聚焦效果
     */
    public void clearFocusRect() {
        try {
            // Goes idle at once but leaves any running hide timer alone.
            state = STATE_IDLE;
            this.invalidate();
        } catch (Throwable ex) {
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            switch (state) {
                case STATE_FOCUSING:
                    drawFocusing(canvas, focusX, focusY);
                    break;
                case STATE_SUCCESS:
                    drawSuccess(canvas, focusX, focusY);
                    break;
            }

            // The marker is painted before super.draw, so a background set on this view would
            // cover it; in the idle state only super.draw runs.
            super.draw(canvas);
        } catch (Throwable ex) {
        }
    }

    /**
     * 绘制聚焦效果
     *
     * @param canvas 画布
     * @param x      绘制x坐标
     * @param y      绘制y坐标
     */
    private void drawFocusing(Canvas canvas, int x, int y) {
        // Each repaint while focusing restarts the hide timer, so repeated redraws postpone the
        // success and idle steps.
        try {
            Paint paint = new Paint();
            Rect rcBitmap = new Rect(
                    x - rectHalfSize, y - rectHalfSize,
                    x + rectHalfSize, y + rectHalfSize);
            // A null source rect scales the whole bitmap into the square centered on the point.
            canvas.drawBitmap(focusBitmap, null, rcBitmap, paint);

            //延时后隐藏
            startHideTimer();
        } catch (Throwable ex) {
        }
    }

    /**
     * 显示聚焦完成
     *
     * @param canvas 画布
     * @param x      绘制x坐标
     * @param y      绘制y坐标
     */
    private void drawSuccess(Canvas canvas, int x, int y) {
        // Same square as drawFocusing but leaves the timer running, so the sequence can reach
        // idle.
        try {
            Paint paint = new Paint();
            Rect rcBitmap = new Rect(
                    x - rectHalfSize, y - rectHalfSize,
                    x + rectHalfSize, y + rectHalfSize);
            canvas.drawBitmap(focusBitmap, null, rcBitmap, paint);
        } catch (Throwable ex) {
        }
    }

    /**
     * 聚焦完成效果
     */
    private void showSuccess() {
        try {
            state = STATE_SUCCESS;
            this.invalidate();
        } catch (Throwable ex) {
        }
    }

    /**
     * 聚焦隐藏效果
     */
    private void hideFocus() {
        try {
            state = STATE_IDLE;
            this.invalidate();
        } catch (Throwable ex) {
        }
    }

    /**
     * 开始延时隐藏效果
     */
    private void startHideTimer() {
        try {
            // Cancelling first makes start() begin a fresh two-second countdown.
            cancelHideTimer();

            // Created once and reused for every later focus.
            if (hideTimer == null) {
                // Two seconds in total with a tick every second; onFinish returns the view to
                // idle.
                hideTimer = new CountDownTimer(2000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Whole seconds remaining, truncated: 1500 ms gives 1 and triggers
                        // success, 800 ms gives 0 and does nothing.
                        int sec = (int) (millisUntilFinished / 1000L);
                        if (sec == 1) {
                            showSuccess();
                        }
                    }

                    @Override
                    public void onFinish() {
                        hideFocus();
                    }
                };
            }

            hideTimer.start();
        } catch (Throwable ex) {
        }
    }

    /**
     * 取消延时隐藏效果
     */
    private void cancelHideTimer() {
        try {
            // Nothing to cancel before the first focusing draw.
            if (hideTimer != null) {
                hideTimer.cancel();
            }
        } catch (Throwable ex) {
        }
    }
}
