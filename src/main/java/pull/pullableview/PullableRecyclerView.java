/*
 * RecyclerView that tells the pull framework whether it sits at its top or bottom edge, for linear
 * and staggered grid layout managers. Construction installs a LinearLayoutManager subclass whose
 * scroll methods catch exceptions and report no movement. Until setGlowFixApplied(true) is called,
 * each draw first invokes RecyclerView's invalidateGlows through ReflectUtil. A threshold lets the
 * top count as reached while the first visible position is at or below it, and each edge check is
 * gated by its own enabled flag.
 */
package pull.pullableview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.ralvodor.util.ReflectUtil;

import pull.Pullable;

/**
 * RecyclerView implements Pullable
 */
public class PullableRecyclerView extends RecyclerView implements Pullable {
    // 是否允许顶部拉动
    private boolean topEnabled = true;
    // 是否允许底部拉动
    private boolean bottomEnabled = true;

    private boolean glowFixApplied = false;

    /**
     * Highest first visible position that still counts as the top; 0 by default.
     */
    private int threshold;

    public PullableRecyclerView(Context context) {
        super(context);
        initLayoutManager(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutManager(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayoutManager(context);
    }

    private void initLayoutManager(Context context) {
        FixecLinearLayoutManager layoutManager = new FixecLinearLayoutManager(context);
        // Each constructor sets this manager, so the view has one without any being declared; a
        // later setLayoutManager call replaces it.
        super.setLayoutManager(layoutManager);
    }

    @Override
    public void draw(Canvas c) {
        // The reflective call repeats on every draw while the flag is false; only
        // setGlowFixApplied changes the flag.
        if (!glowFixApplied) {
            // 通过反射调用RecyclerView的invalidateGlows
            ReflectUtil.invoke(RecyclerView.class.getName(), "invalidateGlows", this);
        }
        super.draw(c);
    }

    @Override
    public boolean isAtTop() {
        return topEnabled && isTopReached();
    }

    @Override
    public boolean isAtBottom() {
        return bottomEnabled && isBottomReached();
    }

    @Override
    public void setBottomEnabled(boolean enabled) {
        this.bottomEnabled = enabled;
    }

    @Override
    public void setTopEnabled(boolean enabled) {
        this.topEnabled = enabled;
    }

    public boolean isTopReached() {
        int count = getItemCount();
        int i = getFirstVisibleItem();
        final View child = getChildAt(0);
        // With threshold 2, first visible position 1 and the first child's top at 0, this is true.
        // At position 3, or with that top at -5, it is false. An empty or adapterless view counts
        // as at top.
        return count == 0 || i <= threshold && (child != null && child.getTop() >= 0);
    }

    public boolean isBottomReached() {
        int count = getItemCount();
        int i = getLastVisibleItem();
        // getChildAt takes a visible-child index, so the adapter position is offset by the first
        // visible position.
        final int childIndex = i - getFirstVisibleItem();
        final View child = getChildAt(childIndex);
        // The last adapter item must be visible with its bottom inside the measured height.
        return count == 0 || i == count - 1 && (child != null && child.getBottom() <= getMeasuredHeight());
    }

    public int getFirstVisibleItem() {
        int firstVisibleItem = -1;
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
            if (layoutManager instanceof LinearLayoutManager) {
                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // A staggered grid reports one first position per span, and the smallest is used,
                // so {3, 1, 2} gives 1. Other layout managers, or none, leave -1.
                int[] firstVisibleItems = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                if (firstVisibleItems != null && firstVisibleItems.length != 0) {
                    for (int i = 0; i < firstVisibleItems.length; i++) {
                        if (firstVisibleItem == -1 || firstVisibleItem > firstVisibleItems[i]) {
                            firstVisibleItem = firstVisibleItems[i];
                        }
                    }
                }
            }
        }
        return firstVisibleItem;
    }

    public int getLastVisibleItem() {
        int lastVisibleItem = -1;
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Takes the largest of the per-span last positions, so {7, 9, 8} gives 9.
                int[] visibleItems = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                if (visibleItems != null && visibleItems.length != 0) {
                    for (int i = 0; i < visibleItems.length; i++) {
                        if (lastVisibleItem == -1 || lastVisibleItem < visibleItems[i]) {
                            lastVisibleItem = visibleItems[i];
                        }
                    }
                }
            }
        }
        return lastVisibleItem;
    }

    public int getItemCount() {
        RecyclerView.Adapter adapter = getAdapter();
        // Returns 0 when there is no adapter, which both edge checks treat as reached.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setGlowFixApplied(boolean isFixed) {
        this.glowFixApplied = isFixed;
    }

    public boolean isGlowFixApplied(){
        return glowFixApplied;
    }

    public static class FixecLinearLayoutManager extends LinearLayoutManager {

        public FixecLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            // Any exception thrown while scrolling is printed and the scroll reports 0 pixels
            // consumed, so that step is dropped instead of propagating.
            int result = 0;
            try {
                result = super.scrollVerticallyBy(dy, recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            // Horizontal scrolling is handled the same way.
            int result = 0;
            try {
                result = super.scrollHorizontallyBy(dx, recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
