/*
 * attachToActivity moves the decor view's first child into this layout and puts this layout in its
 * place, so this layout sees every touch first. onInterceptTouchEvent claims a gesture that starts
 * in the left eighth of the screen, moves right by more than the touch slop and stays within the
 * slop vertically, unless it started on an ignored view. After that, onTouchEvent moves the
 * content with the finger. On release, the content either slides off to the right and the activity
 * finishes, or springs back to 0. dispatchDraw paints the optional shadow at the content's moving
 * left edge.
 */
package com.ralvodor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content: a rightward swipe from the left edge drags the screen away and,
 * once past a third of the width, finishes the activity (or tells the SwipeFinishListener).
 */
public class SwipeBackLayout extends FrameLayout {

    private final int touchSlop;
    private final int edgeSize;
    private final List<View> ignoredViews = new ArrayList<>();
    private final Rect hitRect = new Rect();
    private Activity activity;
    private View content;
    private GradientDrawable shadow;
    private SwipeFinishListener finishListener;
    private boolean enableGesture = true;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The edge zone is measured on the screen, not the view; a 1080 px wide screen gives a 135
        // px zone.
        edgeSize = context.getResources().getDisplayMetrics().widthPixels / 8;
        setWillNotDraw(false);
    }

    /** Moves the decor view's content inside this layout, so every touch passes here first. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // This layout must not have a parent yet, since decor.addView(this) throws if it already
        // has one.
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    /** A soft shadow along the left edge of the content while it is dragged. */
    public void setDefaultShadow() {
        shadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{0x33000000, 0x00000000});
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Touches starting on this view never start a swipe (banners, horizontal lists). */
    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    /** A scrolling list in the content whose own touches are left to it. */
    public void setScrollView(View view) {
        addIgnoredView(view);
    }

    public void setSwipeFinishListener(SwipeFinishListener listener) {
        finishListener = listener;
    }

    private boolean startsOnIgnoredView(float rawX, float rawY) {
        for (View view : ignoredViews) {
            // Only a view that is shown counts, and its visible rect is tested against the point
            // where the touch went down.
            if (view.isShown() && view.getGlobalVisibleRect(hitRect) && hitRect.contains((int) rawX, (int) rawY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || content == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is kept, because later moves are measured against it both to
                // detect the swipe and to offset the content.
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 24 px, a touch that goes down at x = 40 and moves to x = 70 with
                // 10 px of vertical drift is claimed.
                if (downX < edgeSize && ev.getRawX() - downX > touchSlop
                        && Math.abs(ev.getRawY() - downY) < touchSlop
                        && !startsOnIgnoredView(downX, downY)) {
                    dragging = true;
                    // Returning true takes the gesture from the children; its later events come to
                    // onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging || content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The max with 0 keeps the content from being dragged left of its resting place.
                content.setTranslationX(Math.max(0, ev.getRawX() - downX));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The release threshold is a third of the width; on a 1080 px layout, a drag past
                // 360 px finishes the activity.
                if (content.getTranslationX() > getWidth() / 3f) {
                    content.animate().translationX(getWidth()).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // The activity finishes only after the 200 ms slide-out animation
                            // ends.
                            finishBySwipe();
                        }
                    });
                } else {
                    content.animate().translationX(0).setDuration(200);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void finishBySwipe() {
        if (finishListener != null) {
            // A listener, if set, replaces finishing the activity entirely.
            finishListener.onSwipeFinish();
        } else if (activity != null && !activity.isFinishing()) {
            activity.finish();
            // The window transition is turned off because the screen has already slid away.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && content != null && content.getTranslationX() > 0) {
            int left = (int) content.getTranslationX();
            // The shadow is a 30 px strip just left of the content's edge, darkest next to the
            // content and fading out to the left.
            shadow.setBounds(left - 30, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }

    public interface SwipeFinishListener {
        void onSwipeFinish();
    }
}
