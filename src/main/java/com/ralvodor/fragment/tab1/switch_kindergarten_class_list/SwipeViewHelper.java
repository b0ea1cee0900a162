/*
 * Wraps an activity's whole content view in a FrameLayout and calls a listener once when the user
 * drags rightward from the left edge. The edge strip is one eighth of the screen width;
 * onInterceptTouchEvent records where each touch starts and takes over the gesture once a move
 * from that strip passes the system touch slop horizontally while staying within it vertically.
 * onTouchEvent then fires the listener at most once per gesture, guarded by swipeEnabled, which is
 * re-armed on ACTION_UP.
 */
package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralvodor.view.SwipeBackLayout;

public class SwipeViewHelper extends FrameLayout {

    private static final String TAG = SwipeBackLayout.class.getSimpleName();

    private View parentView;

    private int touchSlop;

    private int downX;

    private int downY;

    private boolean swipeEnabled = true;

    private int lastX;

    private SwipeListener listener;

    /**
     * Width in pixels of the left strip a swipe must start in; for example, a screen 1080 pixels
     * wide gives 135.
     */
    public int edgeSize;

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    public SwipeViewHelper(Context context) {
        this(context, null);
    }

    public SwipeViewHelper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeViewHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs ,defStyleAttr);
        ViewConfiguration config = ViewConfiguration.get(context);
        // touchSlop is the scaled distance the platform uses to tell a drag from a tap.
        touchSlop = config.getScaledTouchSlop();
        edgeSize = (int) (getScreenSize(context)[0] * 1.0F / 8.0F);
    }

    /**
     * Returns the default display's width and height in pixels, in that order.
     */
    public int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Takes the decor view's first child out, adds it to this layout and adds this layout back to
     * the decor, so every touch on the activity's content passes through this view first.
     */
    public void attachToActivity(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowBackground});
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        setParentView(decorChild);
        decor.addView(this);
    }

    private void setParentView(View parentView) {
        this.parentView = (View) parentView.getParent();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with edgeSize 135 and touchSlop 16, a touch starting at x 100 that
                // reaches x 120 with under 16 pixels of vertical drift is intercepted; one
                // starting at x 200 never is.
                if (downX < edgeSize && (int) ev.getRawX() - downX > touchSlop && Math.abs(
                        (int) ev.getRawY() - downY) < touchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int thisX = (int) event.getRawX();
                lastX = thisX;
                boolean passedSlop = false;
                // A gesture that began outside the strip disables firing until the finger lifts.
                if (downX > edgeSize) {
                    swipeEnabled = false;
                } else {
                    if (swipeEnabled) {
                        if (thisX - downX > touchSlop && Math.abs((int) event.getRawY() - downY) < touchSlop) {
                            passedSlop = true;
                        }
                    }
                }
                // swipeEnabled is cleared after the listener runs, so further moves in the same
                // gesture do not fire it again.
                if (thisX - downX >= 0 && swipeEnabled && passedSlop) {
                    if (listener != null) {
                        listener.onSwipe();
                        swipeEnabled = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                swipeEnabled = true;
                break;
        }
        // Always returns true, consuming every event this view receives.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public static abstract class SwipeListener {
        public abstract void onSwipe();
    }
}
