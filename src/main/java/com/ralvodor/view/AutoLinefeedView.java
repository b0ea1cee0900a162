/*
 * Lays children out left to right and wraps them onto a new row when the next one would reach the
 * view's width, like flowing text. onMeasure computes a box for every child and stores it in
 * mChildBounds, and onLayout places each child at its stored box, so a measure pass must run
 * first. setAdapter fills the view from a BaseAdapter and caches item views by data object for
 * reuse on later calls.
 */
package com.ralvodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.ralvodor.util.AppLogger;

import java.util.HashMap;
import java.util.Hashtable;

public class AutoLinefeedView extends RelativeLayout {

    /**
     * Child positions from the latest onMeasure, keyed by the child view and read back in
     * onLayout.
     */
    private Hashtable<View, LayoutBounds> mChildBounds = new Hashtable<View, LayoutBounds>();

    /**
     * Adapter-made views keyed by item object (using its equals and hashCode), offered back to
     * getView in later setAdapter calls.
     */
    private HashMap<Object, View> itemViews = new HashMap<Object, View>();

    private int currentTop;
    private int currentLeft;
    private int currentRight;
    private int currentBottom;

    /**
     * 上下空格
     */
    private int mHspasing = 15;


    /**
     * 左右的空格
     */
    private int wSpasing = 10;


    public AutoLinefeedView(Context context) {
        super(context);
    }


    public AutoLinefeedView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public AutoLinefeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * 每个子view定位位置
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childV = this.getChildAt(i);
            LayoutBounds bounds = mChildBounds.get(childV);
            if (bounds != null) {
                childV.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            } else {
                AppLogger.logDebug("MyLayout", "error");
            }
        }


    }


    /**
     * @param i      当前第几个
     * @param curPos 当前是本行的
     */
    public int getChildLeft(int i, int curPos) {

        // i is the position within the current row and curPos the absolute child index; the method
        // recursively adds the widths of the earlier children in the row plus wSpasing after each.
        // With widths 50 and 60 and spacing 10, row position 2 gets 50+10+60+10 = 130, and
        // position 0 is always 0.
        return i > 0 ? (getChildLeft(i - 1, curPos - 1) + this.getChildAt(curPos - 1).getMeasuredWidth() + wSpasing) : 0;
    }


    /**
     * 测量出每个子view的位置
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // RelativeLayout's measure runs first so every child has a measured size before positions
        // are summed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int fristPos = 0;
        int rowBottom = 0;
        //初始化各坐标
        currentLeft = 0;
        currentRight = 0;
        currentTop = 0;
        currentBottom = 0;
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LayoutBounds bounds = new LayoutBounds();
            View childV = this.getChildAt(i);
            //每个子view的显示
            currentLeft = getChildLeft(i - fristPos, i);
            currentRight = currentLeft + childV.getMeasuredWidth();


            // A child whose right edge reaches the available width starts a new row; i - i is 0,
            // so its left becomes 0.
            if (currentRight >= measuredWidth) {

                currentLeft = getChildLeft(i - i, i);
                currentRight = currentLeft + childV.getMeasuredWidth();
                // The row starts below the tallest child of the previous row.
                currentTop = rowBottom + mHspasing;    //加上行距
                fristPos = i;
            }

            currentBottom = currentTop + childV.getMeasuredHeight();
            // Keeps the lowest bottom seen so far, which sets the next row's top.
            rowBottom = Math.max(rowBottom, currentBottom);
            bounds.left = currentLeft;
            bounds.top = currentTop;
            bounds.right = currentRight;
            bounds.bottom = currentBottom;
            mChildBounds.put(childV, bounds);


        }

        // The view's height is the bottom of the last child placed; with no children it is 0.
        int selfHeight = currentBottom;
        this.setMeasuredDimension(measuredWidth, selfHeight);


    }


    private class LayoutBounds {

        int left;
        int top;
        int right;
        int bottom;

    }

    /**
     * 垂直间距
     */
    public void setVerticalSpacing(int mHspasing) {
        // Spacing changes take effect at the next measure pass, since no layout is requested here.
        this.mHspasing = mHspasing;
    }

    /**
     * 水平间距
     */
    public void setHorizontalSpacing(int wSpasing) {
        this.wSpasing = wSpasing;
    }

    public void setSpacing(int mHspasing, int wSpasing) {
        this.wSpasing = wSpasing;
        this.mHspasing = mHspasing;
    }

    public void setAdapter(BaseAdapter adapter) {
        // Children are detached without triggering layout, so cached views lose their parent and
        // can be reused; a single requestLayout follows once all are added.
        removeAllViewsInLayout();
        View view;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            if (itemViews.containsKey(o) && itemViews.get(o).getParent() == null) {
                view = adapter.getView(i, itemViews.get(o), this);
            } else {
                view = adapter.getView(i, null, this);
                itemViews.put(o, view);
            }
            addViewInLayout(view, i, view.getLayoutParams(), true);
        }
        requestLayout();
    }
}
