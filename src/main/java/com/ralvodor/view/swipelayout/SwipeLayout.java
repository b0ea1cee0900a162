/*
 * ViewDragHelper drives drags of the surface view. onInterceptTouchEvent and onTouchEvent feed it
 * touches, and computeScroll keeps its settle animations running. The surface can only move left,
 * by at most the bottom view's width. Each move notifies listeners of the new offset, and
 * dispatchStatus then compares the current status with lastStatus to fire start-open, start-close,
 * open or close. onLayout pins the bottom view to the right edge and keeps a slid surface where it
 * was across relayouts.
 */
package com.ralvodor.view.swipelayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose top view (the last child, the "surface") slides left to uncover the view under it
 * (the first child, the "bottom", e.g. a delete button). Listeners hear the opening, closing,
 * every move and the release.
 */
public class SwipeLayout extends FrameLayout {

    public enum Status {
        Open, Close, Middle
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    /**
     * Starts as Close, matching a surface at left 0.
     */
    private Status lastStatus = Status.Close;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the surface can be captured, so the bottom view is never dragged.
                return child == getSurfaceView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // With a drag distance of 200, a left of -250 becomes -200 and a left of 30
                // becomes 0.
                return Math.max(-getDragDistance(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // The helper uses this range to decide whether a horizontal drag can capture the
                // surface; with no bottom view it is 0.
                return getDragDistance();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Listeners are called from a copy of the list, so a listener may add or remove
                // listeners during the callback.
                for (SwipeListener l : new ArrayList<>(listeners)) {
                    l.onUpdate(SwipeLayout.this, left, top);
                }
                dispatchStatus(dx);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener l : new ArrayList<>(listeners)) {
                    l.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                // Any leftward fling opens and any rightward fling closes. With no fling, the row
                // opens past half the distance; with a distance of 200 and a release at left -120,
                // 120 > 100, so it opens.
                boolean open = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > getDragDistance() / 2);
                dragHelper.settleCapturedViewAt(open ? -getDragDistance() : 0, 0);
                // The invalidate starts the computeScroll loop that carries the settle through.
                invalidate();
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public View getSurfaceView() {
        // The last child is the surface because it is drawn on top; with no children this returns
        // null.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        // With fewer than two children the drag distance is 0, so the surface cannot move.
        return bottom == null ? 0 : bottom.getWidth();
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null || surface.getLeft() == 0) {
            return Status.Close;
        }
        // Only a left of exactly -distance counts as Open; anything between 0 and that is Middle.
        return surface.getLeft() == -getDragDistance() ? Status.Open : Status.Middle;
    }

    private void dispatchStatus(int dx) {
        Status status = getOpenStatus();
        for (SwipeListener l : new ArrayList<>(listeners)) {
            // Start-open fires only when leaving Close toward the left, and start-close only when
            // leaving Open toward the right. A jump straight from Close to Open fires onOpen
            // without onStartOpen.
            if (status == Status.Middle && lastStatus == Status.Close && dx < 0) {
                l.onStartOpen(this);
            } else if (status == Status.Middle && lastStatus == Status.Open && dx > 0) {
                l.onStartClose(this);
            } else if (status == Status.Open && lastStatus != Status.Open) {
                l.onOpen(this);
            } else if (status == Status.Close && lastStatus != Status.Close) {
                l.onClose(this);
            }
        }
        // Updated after all listeners have been told, so each listener sees the same transition.
        lastStatus = status;
    }

    public void open() {
        View surface = getSurfaceView();
        // smoothSlideViewTo returns true when the surface still has to move; the posted invalidate
        // then drives computeScroll.
        if (surface != null && dragHelper.smoothSlideViewTo(surface, -getDragDistance(), 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void close() {
        View surface = getSurfaceView();
        if (surface != null && dragHelper.smoothSlideViewTo(surface, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The surface's left is saved before super.onLayout puts the children back at their normal
        // positions. For example, an open surface at -200 is reset to 0 and then offset back by
        // -200.
        int surfaceLeft = getSurfaceView() == null ? 0 : getSurfaceView().getLeft();
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            // The bottom view sits at the right edge, under the surface.
            int w = bottomView.getMeasuredWidth();
            // The bottom view is placed flush with the right edge at its measured size, with its
            // top at 0.
            bottomView.layout(getWidth() - w, 0, getWidth(), bottomView.getMeasuredHeight());
        }
        View surface = getSurfaceView();
        if (surface != null && surfaceLeft != 0) {
            surface.offsetLeftAndRight(surfaceLeft - surface.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call advances the settle by one step and posts the next frame until the helper
        // reports that it is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
