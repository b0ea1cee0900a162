/*
 * Shows a white square outline of a given pixel size at a given offset inside a FrameLayout. It
 * shrinks the square from 130% to full size around its centre over 200 ms and hides it one second
 * later. Each show call first cancels the pending hide and the running animation, so repeated
 * calls restart the whole cycle.
 */
package com.ralvodor.livestream.activity.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

public class LiveFocuser extends View {

    private Paint paint;
    private ScaleAnimation scaleAnimation;
    private int size = 0;
    private int strokeWidth = 2;

    /**
     * Posted by show with a 1000 ms delay and removed at the start of every show, so an older
     * pending hide cannot cut a newer square short.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public LiveFocuser(Context context) {
        super(context);
        init(null, 0);
    }

    public LiveFocuser(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public LiveFocuser(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(null, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        this.paint = new Paint();
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // One density-independent pixel rounded to whole pixels: density 1.5 gives (int) 2.0 = 2,
        // and density 3 gives (int) 3.5 = 3.
        strokeWidth = (int) (1 * scale + 0.5f);
        scaleAnimation = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
    }

    public void show(int x, int y, int size) {
        this.removeCallbacks(this.hideTask);
        this.scaleAnimation.cancel();
        this.size = size;
        // The cast requires the parent to be a FrameLayout; the left and top margins place the
        // square's top-left corner at (x, y).
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        params.setMargins(x, y, 0, 0);
        params.width = this.size;
        params.height = this.size;
        this.setVisibility(View.VISIBLE);
        requestLayout();

        // reset clears the cancelled animation's state before it is started again from the 1.3
        // scale.
        scaleAnimation.reset();
        startAnimation(scaleAnimation);

        this.postDelayed(this.hideTask, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The outline uses size from show, not the view's measured width, so it matches the value
        // the caller passed.
        Rect rect = new Rect(0, 0, size, size);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.strokeWidth);
        canvas.drawRect(rect, paint);
        canvas.restore();
        super.onDraw(canvas);
    }
}
