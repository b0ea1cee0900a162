/*
 * Extends ExpandableListView with a pull-to-refresh header and a pull-up load-more footer.
 * onTouchEvent grows the header height or the footer bottom padding by finger travel divided by
 * 1.8. On release it calls RefreshListener and hands the size to the Scroller; computeScroll
 * applies each Scroller frame to the view that scrollTarget names. Callers end the work with
 * stopRefresh or stopLoadMore. The view is its own scroll listener: it forwards events to a
 * wrapped listener and uses the idle state for auto load and a one-time no-more toast.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ToastUtils;
import com.lantemex.ImageLoadHelper;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadListener;
import com.lantemex.listener.PauseOnScrollListener;

public class XExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private static final int    SCROLL_HEADER          = 0;                         // 处理滑动到头部的事件
                                                                                     
    private static final int    SCROLL_FOOTER          = 1;                         // 处理滑动到尾部的事件

    /**
     * Milliseconds the header or footer takes to spring back.
     */
    private static final int    SCROLL_DURATION        = 400;                       // scroll back duration

    /**
     * Bottom padding a release must pass to start load more.
     */
    private static final int    FOOTER_TRIGGER_PX      = 50;                        // 触发加载更多的底部滚动距离（px）

    // 阻力设置
    private static final float PULL_RESISTANCE        = 1.8f;                      

    private Scroller            scroller;

    private OnScrollListener    onScrollListener;
    
    private RefreshListener     refreshListener;
    
    /**
     * lastX, lastY, totalDx and totalDy belong to onInterceptTouchEvent; mLastY belongs to
     * onTouchEvent.
     */
    private float               lastY;
    
	private float               lastX;
	
	private float               totalDy,totalDx;

    /**
     * Read after both the placeholder and pull headers are added; a first visible position below
     * this count means the list is at its top.
     */
    private int                 headerCount;

    private boolean             headerPullable         = true;                       // 下拉头部刷新标志位，默认为true
    
    /**
     * Set when a pull refresh starts and cleared once the no-more toast shows, so the toast
     * appears at most once per refresh.
     */
    private boolean             pendingNoMoreToast;

    private boolean             autoLoadEnabled;

    private boolean             hasNoMore;
    
    private LinearLayout heardEmptyLayout;
    
    private  ExpandableListAdapter expandableAdapter;
    /**
	 * 获取扩展列表组
	 * @return
	 */
	public int getGroupTotal() {
		// Returns 0 while no adapter is set.
		return expandableAdapter != null ? expandableAdapter.getGroupCount() : 0;
	}

    public XExpandableListView(Context context) {
        super(context);
        initView(context);
    }

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        onScrollListener = new PauseOnScrollListener(getContext(), true, true);
        
        
        setOverScrollMode(OVER_SCROLL_NEVER); /* 去除ListView的蓝条 */
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Registers this view with the base class, so onScrollStateChanged and onScroll always
        // run; the public setOnScrollListener only replaces the forwarded listener.
        super.setOnScrollListener(this);
        onScrollListener = new PauseOnScrollListener(getContext(), true, true);
        heardEmptyLayout = new LinearLayout(context);
        // The placeholder is added before the pull header, so the pull header sits below any
        // placeholder content.
        this.addHeaderView(heardEmptyLayout);

		// 检测刷新的阈值，到达这个阈值才能去刷新，这个阈值和头部的高度有关
		refreshThreshold = DensityUtil.dip2px(context, 40.0F);
		
		maxPullHeight = DensityUtil.dip2px(context, 90.0F);

        headerView = new MyListViewHeader(context);
        headerContentView = headerView.getContentLayout();
        this.addHeaderView(headerView);
        
        footerView = new MyListViewFooter(context);

        LayoutInflater minflater = LayoutInflater.from(context);
        emptyFooterView = (LinearLayout) minflater.inflate(R.layout.bm_mylistview_nocontent_footer, null);
        headerCount = getHeaderViewsCount(); // 获取 headerview 数

    }
    
    /**
     * 填充占位view
     */
    public void setPlaceholderView(View view,int heights) {
    	// Stored as the gate checked in onTouchEvent: the header can be pulled only once its top
    	// is at least this far down.
    	placeholderHeight = heights;
    	heardEmptyLayout.removeAllViews();
    	heardEmptyLayout.addView(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, heights));
	}
    
    public void setHeaderPullable(boolean b) {
        headerPullable = b;
    }

    public int getHeaderHeight() {
        return headerView.getHeaderHeight();
    }

    public void setEmptyState(boolean bl) {
        // Does nothing until an adapter is set.
        if (getAdapter() == null) {
            return;
        }
        hasNoMore = bl;
        // True swaps the load-more footer for the no-content footer and disables loading; false
        // swaps them back. Each footer is removed before it is added, so neither can be added
        // twice.
        if (bl) {
        	if(footerView != null){
        		removeFooterView(footerView);
        	}
        	
            if (emptyFooterView != null) {
                removeFooterView(emptyFooterView);
            }
            if (emptyFooterView != null) {
                addFooterView(emptyFooterView);
            }
            setFooterEnabled(false);
        } else {
            if (emptyFooterView != null) {
                removeFooterView(emptyFooterView);
            }
            if (footerView != null) {
                removeFooterView(footerView);
            }
            if (footerView != null) {
                addFooterView(footerView);
            }
            setFooterEnabled(true);
        }
    }
    //标记footerView是否添加
    private boolean  footerEnabledFlag;
    
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The load-more footer is added only on the first call, and always before
        // super.setAdapter.
        if (!footerEnabledFlag) {
            footerEnabledFlag = true;
            addFooterView(footerView);
        }
        this.expandableAdapter = adapter;
        // An adapter with no groups hides the footer's contents.
        if (adapter != null && adapter.getGroupCount() == 0) { // 当adapter为无数据返回
        	footerView.hideRelativeContent();
        }
        super.setAdapter(adapter);
    }
    
    private boolean    headerPullEnabled             = true;
    
    public void setHeaderHidden(boolean enable) {
        headerPullEnabled = enable;
        // False makes the header contents invisible while keeping their space, and turns off pull
        // refresh; true shows them and turns it back on.
        if (!headerPullEnabled) {
            headerContentView.setVisibility(View.INVISIBLE);
        } else {
        	headerContentView.setVisibility(View.VISIBLE);
        }
	}

    public void setHeaderEnabled(boolean enable) {
        headerPullEnabled = enable;
        // Sets the same flag as setHeaderHidden, but disabling uses GONE so the contents take no
        // space.
        if (!headerPullEnabled) {
        	headerContentView.setVisibility(View.GONE);
        	headerView.getContentLayout().setVisibility(View.GONE);
        } else {
        	headerContentView.setVisibility(View.VISIBLE);
        	headerView.setVisibility(View.VISIBLE);
            headerView.getContentLayout().setVisibility(View.VISIBLE);
        }
    }

    private boolean footerEnabled;
    
    public void setFooterEnabled(boolean enable) {
        footerEnabled = enable;
        // Disabling hides the footer contents and drops tap handling. Enabling clears the loading
        // flag, resets the footer to normal and lets a tap start load more.
        if (!footerEnabled) {
            footerView.hideRelativeContent();
            footerView.setOnClickListener(null);
        } else {
            mLoadMoreing = false;
            footerView.showRelativeContent();
            footerView.setState(MyListViewFooter.STATE_NORMAL);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                	startLoadMore();
                }
            });
        }
    }
    
    public void setFooterEnabledWithStyle(boolean enable, boolean isShowLine) {
        footerEnabled = enable;
        // Same as setFooterEnabled, and also sets whether the footer line shows.
        footerView.setLineVisible(isShowLine);
        if (!footerEnabled) {
            footerView.hideRelativeContent();
            footerView.setOnClickListener(null);
        } else {
            mLoadMoreing = false;
            footerView.showRelativeContent();
            footerView.setState(MyListViewFooter.STATE_NORMAL);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLoadMore();
                }
            });
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (null != onScrollListener) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }

        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
        	int count = getCount();
        	int firstVisiblePosition = getFirstVisiblePosition();
        	int lastVisiblePosition = getLastVisiblePosition();
        	// Auto load fires when the last visible index is the last row; the footer counts as a
        	// row.
        	if( footerEnabled && autoLoadEnabled && lastVisiblePosition== count - 1) {
        		startLoadMore();
        	}
        	// --count turns count into the last index, so this tests the same last-row condition
        	// as the auto-load check.
        	if( hasNoMore && pendingNoMoreToast && firstVisiblePosition > 0 && lastVisiblePosition== --count) {
        		pendingNoMoreToast = false;
        		ToastUtils.showCenterToast(getContext(), getResources().getString(R.string.listnomore));
        	}
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored for the bottom-of-list checks in onTouchEvent.
        this.totalItemCount = totalItemCount;
        if (null != onScrollListener) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
    
    public void setAutoLoadEnabled(boolean b) {
		this.autoLoadEnabled = b;
	}

    public void setRefreshThreshold(int threshold) {
        refreshThreshold = threshold;
    }

    public void setHeaderIcon(String url) {
        if (!TextUtils.isEmpty(url) && headerView != null) {
            final ImageView iconView = (ImageView) ViewHelper.from(headerView).findView(R.id.xlistview_header_icon);
            ImageLoadHelper.loadImageWithListener(url, iconView, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        iconView.setImageBitmap(bitmap);
                        iconView.setVisibility(View.VISIBLE);
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }
    
    @Override
    public void setOnScrollListener(OnScrollListener l) {

        // Wraps the caller's listener; onScrollStateChanged and onScroll forward events to the
        // wrapper.
        onScrollListener = new PauseOnScrollListener(getContext(), true, true, l);
    }

    public void stopRefresh() {
        if (this.refreshing) {
            // Finishes 800 ms later; the runnable checks refreshing again, so extra posts do
            // nothing.
            postDelayed(stopRefreshRunnable, 800);
        }
    }

    public void stopLoadMore() {
        if (this.mLoadMoreing) {
            this.mLoadMoreing = false;
            footerView.setState(MyListViewFooter.STATE_NORMAL);
        }
    }

    public void setRefreshTimeText(String refreshtime) {
    }

    private MyListViewHeader headerView;
    private MyListViewFooter footerView;
    private int placeholderHeight;
    private LinearLayout emptyFooterView;
    private Runnable stopRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            // Marks the header done and collapses it to 0, since refreshing is now false.
            if (refreshing) {
                refreshing = false;
                headerView.setState(MyListViewHeader.STATE_DONE);
                resetHeaderHeight();
            }
        }
    };
    private ViewGroup headerContentView;
    /**
     * These defaults are replaced in initView by 40 dp and 90 dp, because field initializers run
     * before the constructor calls initView.
     */
    protected int refreshThreshold = 200;
    protected int maxPullHeight = 200;

    private boolean refreshing;

    private boolean mLoadMoreing;

    private int totalItemCount;
    /**
     * -1 means no gesture is being tracked; each ACTION_UP resets it.
     */
    private float mLastY = -1;

    // 当前回弹滚动的目标：SCROLL_HEADER 或 SCROLL_FOOTER
    private int scrollTarget;

    private void notifyScrollListener() {
        // Only a stored listener that itself implements HeaderScrollListener hears header size
        // changes.
        if (onScrollListener instanceof HeaderScrollListener) {
            ((HeaderScrollListener)onScrollListener).onHeaderScroll(this);
        }
    }

    private void updateHeaderHeight(float y) {
        // The pull is added to the current height. Example: with an 80 px threshold, a height of
        // 70 plus a pull of 15 gives 85, which is at least 80, so the state is READY.
        headerView.setHeaderHeight((int)y + headerView.getHeaderHeight());
        if (refreshThreshold <= headerView.getHeaderHeight()) {
            headerView.setState(MyListViewHeader.STATE_READY);
        } else {
            headerView.setState(MyListViewHeader.STATE_NORMAL);
        }
    }

    private void resetHeaderHeight() {
        int height = headerView.getHeaderHeight();
        if (height == 0) {
            return;
        }
        // While refreshing, a header at or below the threshold stays put, and a taller one
        // animates down to the threshold. Otherwise the header collapses to 0. Example: refreshing
        // at 150 px with an 80 px threshold starts a scroll from 150 by -70.
        if (refreshing && height <= refreshThreshold) {
            return;
        }
        int finalHeight = 0;
        if (refreshing && height > refreshThreshold) {
            finalHeight = refreshThreshold;
        }
        scrollTarget = SCROLL_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float dp) {
        // The pull is added to the bottom padding. READY and NORMAL are set only while the footer
        // is enabled and no load is running.
        int bottomMargin = footerView.getBottomPadding() + (int)dp;
        if ((footerEnabled) && !mLoadMoreing) {
            if (bottomMargin > FOOTER_TRIGGER_PX) {
                footerView.setState(MyListViewFooter.STATE_READY);
            } else {
                footerView.setState(MyListViewFooter.STATE_NORMAL);
            }
        }
        footerView.setBottomPadding(bottomMargin);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomPadding();
        // Animates the padding back to 0; a footer already at 0 needs no scroll.
        if (bottomMargin > 0) {
            scrollTarget = SCROLL_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    public void startLoadMore() {
    	footerView.setState(MyListViewFooter.STATE_LOADING);
    	// LOADING is set on every call, but onLoadMore fires only when no load is running;
    	// stopLoadMore or setFooterEnabled(true) clears the flag.
    	if (refreshListener != null && !mLoadMoreing) {
            refreshListener.onLoadMore();
        }
    	mLoadMoreing = true;
    }

    public MyListViewFooter getFooterView() {
        return footerView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds mLastY when a gesture reaches here without a down event.
        if (this.mLastY == -1.0F) {
            this.mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.mLastY = ev.getRawY();
                headerView.setState(MyListViewHeader.STATE_NORMAL);
                break;
            case MotionEvent.ACTION_UP:
                this.mLastY = -1.0F;
                // The first visible row is a header, so the release belongs to the header.
                if (getFirstVisiblePosition() <= headerCount - 1) { // 到达头部时滑动松开
                    // invoke refresh
                    if (this.headerPullEnabled && this.headerView.getHeaderHeight() > this.refreshThreshold) {
                    	
                        this.headerView.setState(MyListViewHeader.STATE_LOADING);
                        
                        if (refreshListener != null) {
                            pendingNoMoreToast = true;
                            // A release during a refresh does not call onRefresh again, but it
                            // still marks the toast as pending.
                            if (!refreshing) {
                                refreshListener.onRefresh();
                            }
                        }
                        this.refreshing = true;
                    }
                    // Every release at the top springs the header back, either to the threshold or
                    // to 0.
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == this.totalItemCount - 1) { // 到达尾部时滑动松开
                    // invoke load more.
                    if (this.footerEnabled && footerView.getBottomPadding() > 50) { // 上拉高度大于一定距离时，进行加载更多动作
                        startLoadMore();
                    }
                    // Runs on every release at the bottom, whether or not a load started.
                    resetFooterHeight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down; only 1/1.8 of it is applied to the header
                // or footer.
                float deltaY = ev.getRawY() - this.mLastY;
                float argsPullY = deltaY/PULL_RESISTANCE;
            	this.mLastY = ev.getRawY();
                // Uses the header branch when the list is at its top and either the header is open
                // or the finger moves down; moving up with a closed header scrolls the list as
                // usual.
                if (getFirstVisiblePosition() <= headerCount - 1
                        && (this.headerView.getHeaderHeight() > 0 || deltaY > 0.0F)) { // 到达头部时滑动
                	// 头部位置不低于占位高度时才允许下拉，否则保持零高度
                	if(this.headerView.getY() >= placeholderHeight && this.headerPullable){
                		// setSelection(0) keeps the list pinned to its first row while the header
                		// grows.
                		updateHeaderHeight(argsPullY);
                		setSelection(0);
                	}else{
                		// Below the placeholder gate, or with pulling off, the header is held at
                		// zero height.
                		this.headerView.setHeaderHeight(0);
                	}
                    this.notifyScrollListener();
                } else if (getLastVisiblePosition() == this.totalItemCount - 1) { // 滚动到底部
                    // The footer grows only while already open or while the finger moves up, and
                    // only when there are more than 3 rows, counting headers and footers.
                    if (this.footerView.getBottomPadding() > 0 || deltaY < 0.0F) {
                    	if(this.totalItemCount > 3){
                    		updateFooterHeight(-deltaY / PULL_RESISTANCE);
                    	}
                    }
                }
                
                break;
            default:
                break;
        }
        // Every event still goes to the base class, so normal list scrolling continues alongside
        // the header and footer changes.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame sets the header height or footer padding to its
        // current Y and requests another frame.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == SCROLL_HEADER) {
                headerView.setHeaderHeight(scroller.getCurrY());
            } else {
                footerView.setBottomPadding(scroller.getCurrY());
            }
            postInvalidate();
            notifyScrollListener();
        }
        super.computeScroll();
    }

    /**
     * Listener type that notifyScrollListener recognises for header size changes.
     */
    public interface HeaderScrollListener extends OnScrollListener {

        void onHeaderScroll(View headerView);
    }
    
    public interface RefreshListener {
    	/**
    	 * Called when a pull past the threshold is released at the top.
    	 */
    	void onRefresh();
    	/**
    	 * Called from startLoadMore: by a footer tap, a release at the bottom, or auto load on
    	 * idle.
    	 */
    	void onLoadMore();
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	
    	switch (ev.getAction()) {
    		case MotionEvent.ACTION_DOWN:
                // The totals restart at each down so each gesture is judged alone.
                totalDx = totalDy = 0; // 重新置0
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x; 
                lastY = y;
                // Once total movement on either axis passes 10 px, the list intercepts only when
                // vertical travel is at least horizontal. Example: dx 12 and dy 4 returns false,
                // leaving the gesture to the child. Before that point the base class decides.
                if (totalDy > 10.0F || totalDx > 10.0F) {
                	return !(totalDx > totalDy); // x轴移动距离大于y轴移动距离时不拦截
                }
            default:
                break;
    	}
        
        return super.onInterceptTouchEvent(ev);
    }
    
    

}
