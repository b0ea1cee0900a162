/*
 * Handles pull-to-refresh and load-more by tracking raw vertical finger movement in onTouchEvent.
 * A pull at the top grows the refresh header's height, and a pull at the bottom grows the footer's
 * bottom padding. On release it either fires OnRefreshListener or lets a Scroller shrink them
 * back, stepped in computeScroll. The refreshing and loadingMore flags hold each callback to one
 * call until stopRefresh or stopLoadMore clears them. The footer is added in setAdapter, and
 * updateFooter swaps the no-more-data view in and out. The list stays its own scroll listener and
 * forwards calls to the caller's one.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.DensityUtil;

/**
 * Pull-to-refresh ListView: MyListViewHeader on top (pull down and release to refresh),
 * MyListViewFooter at the bottom (pull up, tap or, with auto load, reach it to load more).
 * The ListView counterpart of XExpandableListView.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * scrollTarget takes one of these values, telling computeScroll whether the Scroller drives
     * the header height or the footer padding.
     */
    private static final int SCROLL_HEADER = 0;
    private static final int SCROLL_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    private static final int FOOTER_TRIGGER_PX = 50;
    /**
     * Finger movement is divided by this: a 90 px drag grows the header or footer by 50 px.
     */
    private static final float PULL_RESISTANCE = 1.8f;

    private Scroller scroller;
    private int scrollTarget;
    private OnScrollListener onScrollListener;
    private OnRefreshListener refreshListener;

    private LinearLayout customHeaderLayout;
    private int customHeaderHeight;
    /**
     * Set from outside; while false, dragging at the top does not pull the header.
     */
    private boolean headerFullyShown = true;

    private MyListViewHeader headerView;
    private MyListViewFooter footerView;
    private View noMoreFooterView;
    private boolean footerAdded;

    private int refreshThreshold;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    private boolean autoLoadEnabled;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loadingMore;
    private int totalItemCount;
    /**
     * -1 means no touch is being tracked; it is reset on release.
     */
    private float lastY = -1;
    /**
     * Makes onLayoutReady fire once, on the first layout.
     */
    private boolean layoutReported;

    public RefreshListView(Context context) {
        super(context);
        initView(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setOverScrollMode(OVER_SCROLL_NEVER);
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Goes to super, because this class's own setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);
        // The height the header must pass for a release to refresh: 40dp, or 120 px at density 3.
        refreshThreshold = DensityUtil.dip2px(context, 40.0F);

        customHeaderLayout = new LinearLayout(context);
        // Added before the refresh header, so the custom view sits above it and both count in
        // getHeaderViewsCount.
        addHeaderView(customHeaderLayout);
        headerView = new MyListViewHeader(context);
        addHeaderView(headerView);
        footerView = new MyListViewFooter(context);
        noMoreFooterView = inflate(context, R.layout.bm_mylistview_nocontent_footer, null);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in before the adapter, so the list wraps it with the footer.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
            // Run after footerAdded is set, because updateFooter does nothing before then.
            updateFooter();
        }
        super.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // This class stays the list's own listener and passes every call on.
        onScrollListener = l;
    }

    /** A view shown above the refresh header; height in px. Pulling starts once it is fully shown. */
    public void setCustomHeader(View view, int height) {
        customHeaderHeight = height;
        customHeaderLayout.removeAllViews();
        customHeaderLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void setHeaderFullyShown(boolean shown) {
        headerFullyShown = shown;
    }

    public int getPullDistance() {
        return headerView.getHeaderHeight();
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        // Hides only the header's content, so pulling can still grow an empty header when refresh
        // is off.
        headerView.getContentLayout().setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (enable) {
            // Turning loading back on clears a pending load, so the next startLoadMore can call
            // the listener.
            loadingMore = false;
        }
        updateFooter();
    }

    /** Two switches: whether loading more is allowed and whether the footer shows at all. */
    public void setLoadMoreEnable(boolean enable, boolean showFooter) {
        setPullLoadEnable(enable);
        // Showing the footer and allowing loads are set apart, so loading can stay on with the
        // footer hidden.
        footerView.setVisibility(showFooter ? View.VISIBLE : View.GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnabled = enable;
    }

    /** True: every page is loaded; the footer says so and loading more stops. */
    public void setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        loadingMore = false;
        updateFooter();
    }

    public MyListViewFooter getFooterView() {
        return footerView;
    }

    private void updateFooter() {
        if (!footerAdded) {
            return;
        }
        // Removed first so repeated calls never stack a second copy; ListView ignores the removal
        // when the view is not there.
        removeFooterView(noMoreFooterView);
        if (pullLoadEnabled && noMoreData) {
            footerView.hideRelativeContent();
            // Added as a non-selectable row after the loading footer, whose own content is hidden.
            addFooterView(noMoreFooterView, null, false);
        } else if (pullLoadEnabled) {
            footerView.showRelativeContent();
            footerView.setState(MyListViewFooter.STATE_NORMAL);
        } else {
            footerView.hideRelativeContent();
        }
    }

    private boolean canLoadMore() {
        return pullLoadEnabled && !noMoreData;
    }

    public void startLoadMore() {
        if (!canLoadMore()) {
            return;
        }
        // The footer shows loading even when a load is already running; only the listener call is
        // guarded.
        footerView.setState(MyListViewFooter.STATE_LOADING);
        // One load at a time: a tap, an idle scroll and a pull together call the listener once.
        if (refreshListener != null && !loadingMore) {
            loadingMore = true;
            refreshListener.onLoadMore();
        }
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerView.setState(MyListViewHeader.STATE_DONE);
            // refreshing is already false here, so resetHeaderHeight collapses the header to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerView.setState(MyListViewFooter.STATE_NORMAL);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!layoutReported && onScrollListener instanceof RefreshScrollListener) {
            layoutReported = true;
            ((RefreshScrollListener) onScrollListener).onLayoutReady(this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
        // getCount includes the header and footer rows, so this fires when the footer row is in
        // view as scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && autoLoadEnabled
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept for onTouchEvent, which checks it to tell whether the last row is in view.
        this.totalItemCount = totalItemCount;
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void updateHeaderHeight(float delta) {
        // delta is signed, so dragging back up shrinks the header.
        headerView.setHeaderHeight((int) delta + headerView.getHeaderHeight());
        if (!refreshing) {
            // With a 120 px threshold, a 130 px header shows ready and a 100 px one shows normal.
            // During a refresh the loading state is left alone.
            headerView.setState(headerView.getHeaderHeight() > refreshThreshold
                    ? MyListViewHeader.STATE_READY : MyListViewHeader.STATE_NORMAL);
        }
    }

    private void resetHeaderHeight() {
        int height = headerView.getHeaderHeight();
        if (height <= 0) {
            return;
        }
        // While refreshing the header settles at the threshold, otherwise it collapses.
        if (refreshing && height <= refreshThreshold) {
            return;
        }
        // Refreshing at 200 px with a 120 px threshold animates by -80 over 400 ms; otherwise it
        // animates down to 0.
        int finalHeight = refreshing ? refreshThreshold : 0;
        scrollTarget = SCROLL_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // onTouchEvent passes the negated finger delta, so pulling up makes delta positive and
        // grows the padding.
        int bottom = footerView.getBottomPadding() + (int) delta;
        // The state is left alone while a load runs or loading is off, so a loading footer keeps
        // its look.
        if (canLoadMore() && !loadingMore) {
            footerView.setState(bottom > FOOTER_TRIGGER_PX
                    ? MyListViewFooter.STATE_READY : MyListViewFooter.STATE_NORMAL);
        }
        footerView.setBottomPadding(bottom);
    }

    private void resetFooterHeight() {
        int bottom = footerView.getBottomPadding();
        if (bottom > 0) {
            scrollTarget = SCROLL_FOOTER;
            scroller.startScroll(0, bottom, 0, -bottom, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY when a move arrives with no down recorded, so the first delta is zero rather
        // than a jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        int headerRows = getHeaderViewsCount();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pull the header when refresh is on, the header is flagged fully shown, a header
                // row is in view, the header is open or the finger moves down, and any custom
                // header has not scrolled off the top.
                if (pullRefreshEnabled && headerFullyShown && getFirstVisiblePosition() <= headerRows - 1
                        && (headerView.getHeaderHeight() > 0 || deltaY > 0)
                        && (customHeaderHeight == 0 || customHeaderLayout.getTop() >= 0)) {
                    updateHeaderHeight(deltaY / PULL_RESISTANCE);
                    // Pins the list to its first row while the header grows, so the pull does not
                    // also scroll the list.
                    setSelection(0);
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomPadding() > 0 || deltaY < 0) && totalItemCount > 3) {
                    // The footer only stretches on lists with more than 3 rows, header and footer
                    // rows included.
                    updateFooterHeight(-deltaY / PULL_RESISTANCE);
                }
                break;
            default:
                // Released.
                lastY = -1;
                // Released with the header open and a header row in view.
                if (getFirstVisiblePosition() <= headerRows - 1 && headerView.getHeaderHeight() > 0) {
                    if (pullRefreshEnabled && headerView.getHeaderHeight() > refreshThreshold) {
                        headerView.setState(MyListViewHeader.STATE_LOADING);
                        // A second release during a refresh resets the header but does not call
                        // onRefresh again.
                        if (!refreshing) {
                            refreshing = true;
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                        }
                    }
                    // Settles at the threshold while refreshing, or collapses when the pull fell
                    // short.
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // The footer must be pulled past 50 px to load; a shorter pull only springs
                    // back.
                    if (footerView.getBottomPadding() > FOOTER_TRIGGER_PX) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event still goes to ListView, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; postInvalidate schedules the next frame, and the view
        // stops at the Scroller's final value.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == SCROLL_HEADER) {
                headerView.setHeaderHeight(scroller.getCurrY());
            } else {
                footerView.setBottomPadding(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /** A scroll listener that is also told once when the list has been laid out. */
    public interface RefreshScrollListener extends OnScrollListener {
        /**
         * Receives this list itself, once it has first been laid out.
         */
        void onLayoutReady(View rootLayout);
    }
}
