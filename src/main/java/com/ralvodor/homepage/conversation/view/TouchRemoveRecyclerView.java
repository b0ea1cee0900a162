/*
 * A RecyclerView that lets a ConversationViewHolder row be dragged sideways to reveal its delete
 * button, then snaps the row open or closed. onTouchEvent picks the row on ACTION_DOWN and moves
 * its container on ACTION_MOVE, keeping it between 0 and the button width. On ACTION_UP it either
 * reports a click or starts a 200 ms Scroller settle. computeScroll drives that settle and turns
 * the closing and opening states into closed and opened. swipeState, contentView,
 * deleteButtonWidth and deletePosition are shared by these calls, so one row is tracked at a time.
 * Events not consumed early still go to RecyclerView, so the list can scroll vertically.
 */
package com.ralvodor.homepage.conversation.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ralvodor.homepage.conversation.item.ConversationViewHolder;
import com.ralvodor.homepage.conversation.item.ItemRemoveListener;

/**
 * 滑动删除的RecyclerView
 */

public class TouchRemoveRecyclerView extends RecyclerView {

    private Context context;
    private Scroller scroller;
    //是否发生了水平滑动，用于区分点击
    private boolean isMoved;

    private VelocityTracker velocityTracker;
    /**
     * These hold the previous event's coordinates, not only those of ACTION_DOWN. They are updated
     * at the end of each onTouchEvent, so each ACTION_MOVE gets the delta since the last event.
     */
    private int downX;
    private int downY;
    private RelativeLayout contentView;
    private TextView deleteButton;
    /**
     * This is read from the button on ACTION_DOWN. It is the largest scrollX a row may reach.
     */
    private int deleteButtonWidth;
    //0:已关闭 1:正在关闭 2:正在打开 3:已打开
    private int swipeState;
    /**
     * Set when ACTION_UP starts a settle, so that computeScroll updates swipeState once, after the
     * Scroller finishes.
     */
    private boolean isSettling;
    /**
     * Registered on the adapter in setAdapter, so setAdapterDataObserver must be called before
     * setAdapter to take effect.
     */
    RecyclerView.AdapterDataObserver adapterDataObserver;


    /**
     * 列表是否正在被拖动滚动，拖动时不触发点击
     */
    private boolean isDragging;
    private View itemView;
    /**
     * 当前操作的item位置
     */
    private int deletePosition;

    public TouchRemoveRecyclerView(Context context) {
        this(context, null);
    }

    public TouchRemoveRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchRemoveRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        scroller = new Scroller(context, new LinearInterpolator());
        // One tracker serves every gesture; it is cleared after each ACTION_UP, recycled on
        // detach and obtained again on attach.
        velocityTracker = VelocityTracker.obtain();
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        velocityTracker.addMovement(e);
        int x = (int) e.getX();
        int y = (int) e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //遍历ChildView，找出点中的item
                if (swipeState == 0) {
                    View child = findChildViewUnder(x, y);
                    if (null == child) {
                        // Returning false on ACTION_DOWN means this view gets no further events of
                        // the gesture.
                        return false;
                    }
                    ViewHolder viewHolder = getChildViewHolder(child);
                    if (viewHolder instanceof ConversationViewHolder) {
                        ConversationViewHolder myHolder = (ConversationViewHolder) viewHolder;
                        contentView = myHolder.container;
                        deletePosition = myHolder.getAdapterPosition();
                        deleteButton = myHolder.deleteText;
                        deleteButtonWidth = deleteButton.getWidth();
                        // The listener reads deletePosition and contentView when it is clicked,
                        // not the values they held at this ACTION_DOWN.
                        deleteButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeListener.onItemDelete(deletePosition);
                                //复位item的滑动状态
                                contentView.scrollTo(0, 0);
                                swipeState = 0;
                            }
                        });
                    } else {
                        return false;
                    }
                } else if (swipeState == 3) {
                    // Tapping while a row is open closes it. startScroll takes a distance, so from
                    // scrollX 120 with a width of 120 the row ends at 0. The state becomes closed
                    // at once, without isSettling, and returning false drops the rest of the
                    // gesture.
                    scroller.startScroll(contentView.getScrollX(), 0, -deleteButtonWidth, 0, 200);
                    invalidate();
                    swipeState = 0;
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaX is positive when the finger moves left. That raises scrollX and slides
                // the content left to uncover the button.
                int deltaX = downX - x;
                int deltaY = downY - y;
                int currentScrollX = contentView.getScrollX();
                //判断是否是水平滑动
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    isMoved = true;
                    // This clamps the row to 0..deleteButtonWidth. With width 120, scrollX 100 and
                    // deltaX 30, the sum 130 is at least 120, so the row is pinned at 120 and the
                    // event is consumed.
                    if (currentScrollX + deltaX <= 0) {
                        contentView.scrollTo(0, 0);
                        return true;
                    } else if (currentScrollX + deltaX >= deleteButtonWidth) {
                        contentView.scrollTo(deleteButtonWidth, 0);
                        return true;
                    }
                    contentView.scrollBy(deltaX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                //判断是否点击
                if (!isMoved && !isDragging && removeListener != null) {
                    View child = findChildViewUnder(x, y);
                    if (null == child) {
                        return false;
                    }
                    if (contentView != null) {
                        contentView.scrollTo(0, 0);
                        swipeState = 0;
                    }
                    //遍历ChildView，找出点中的item
                    ViewHolder viewHolder = getChildViewHolder(child);
                    if (viewHolder instanceof ConversationViewHolder) {
                            ConversationViewHolder myHolder = (ConversationViewHolder) viewHolder;
                            contentView = myHolder.container;
                            deletePosition = myHolder.getAdapterPosition();
                            removeListener.onItemClick(contentView, deletePosition);
                    }
                }
                isMoved = false;

                //计算X方向加速结束的item应该滚动到的位置
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();
                int scrollX = contentView.getScrollX();
                int finalX;
                // A fast horizontal fling decides the direction. For example, xVelocity -500 opens
                // the row by width - scrollX, and +500 closes it by -scrollX.
                if (Math.abs(xVelocity) > 200 && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    if (xVelocity <= -200) {
                        finalX = deleteButtonWidth - scrollX;
                        swipeState = 2;
                    } else if (xVelocity > 200) {
                        finalX = -scrollX;
                        swipeState = 1;
                    } else {
                        finalX = 0;
                    }
                } else {
                    // A slow release snaps by the halfway rule. With width 120 and scrollX 70, 70
                    // ≥ 60, so the row opens by the remaining 50.
                    if (scrollX >= deleteButtonWidth / 2) {
                        finalX = deleteButtonWidth - scrollX;
                        swipeState = 2;
                    } else if (scrollX < deleteButtonWidth / 2) {
                        finalX = -scrollX;
                        swipeState = 1;
                    } else {
                        finalX = 0;
                    }
                }

                //fling
                scroller.startScroll(scrollX, 0, finalX, 0, 200);
                isSettling = true;
                invalidate();
                // The tracker is shared by all gestures, so its samples are cleared after each
                // release.
                velocityTracker.clear();
                break;
        }
        downX = x;
        downY = y;
        return super.onTouchEvent(e);
    }

    /**
     * This runs during drawing after invalidate. While the Scroller is active it moves the tracked
     * row and asks for another frame.
     */
    @Override
    public void computeScroll() {
        //判断Scroller是否执行完毕：
        if (scroller.computeScrollOffset()) {
            //通知View重绘-invalidate()->onDraw()->computeScroll()
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        } else if (isSettling) {
            isSettling = false;
            //滚动结束后更新swipeState
            if (swipeState == 1) {
                swipeState = 0;
            }
            if (swipeState == 2) {
                swipeState = 3;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tracker is recycled on detach, so a view attached again needs a new one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        velocityTracker.recycle();
        velocityTracker = null;
        super.onDetachedFromWindow();
    }


    private ItemRemoveListener removeListener;

    public void setOnItemRemoveListener(ItemRemoveListener listener) {
        this.removeListener = listener;
    }

    public void setAdapterDataObserver(AdapterDataObserver observer) {
        this.adapterDataObserver = observer;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // This is true only while the user drags the list. ACTION_UP then skips the click path.
        isDragging = (state == RecyclerView.SCROLL_STATE_DRAGGING);
    }
}
