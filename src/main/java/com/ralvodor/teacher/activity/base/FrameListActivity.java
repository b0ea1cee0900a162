/*
 * Builds a list screen with a title bar, a pull-to-refresh list and loading, empty and retry
 * states, all held inside one root layout. loadLayout wires these in a fixed order: title bar,
 * then the list view, then the adapter, so the list exists before the adapter is attached.
 * Subclasses supply the adapter, the right-button listener and the refresh and load-more handlers.
 * They then call the protected helpers to toggle paging and to switch between the loading, content
 * and empty views.
 */
package com.ralvodor.teacher.activity.base;

import android.view.View;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;

/**
 * describe: 列表。下拉刷新，加载更多。
 */
public abstract class FrameListActivity extends FrameBaseActivity{
	
	/**
	 * Root of the layout. Every title-bar, list and state helper below goes through it, so it must
	 * be set before any of them runs.
	 */
	protected CusRelativeLayout rootLayout;
	protected RefreshListView listView;
	protected BaseListAdapter adapter;
	
	@Override
	protected void loadLayout() {
		// getLayoutId may be overridden, but the layout it returns must contain a
		// CusRelativeLayout with id rel_parent, or the cast below and every later step fail.
		setContentView(getLayoutId());	
		rootLayout = (CusRelativeLayout) findViewById(R.id.rel_parent);
		rootLayout.setBackgroundColor(getColorById(R.color._F2F2F2));
		initTitleBar();
		initListView();
		// Must come after initListView, because setupAdapter hands the adapter to the list view
		// assigned there.
		setupAdapter();
	}
	
	/**
	 * 设置适配器。
	 */
	protected void setupAdapter() {
		adapter = createAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * 初始化标题栏
	 */
	protected void initTitleBar() {
		rootLayout.backButtonView.setVisibility(View.VISIBLE);
		rootLayout.backButtonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});
		
		View.OnClickListener commitListener = createRightButtonListener();
		// A null listener hides the right button; otherwise the button is shown and the listener
		// attached.
		rootLayout.rightMostButton.setVisibility((commitListener == null) ? View.GONE : View.VISIBLE);
		rootLayout.rightMostButton.setOnClickListener(commitListener);
	}
	
	/**
	 * 初始化{@link #listView}
	 */
	protected void initListView() {
		// The list view is not looked up by id but taken from the root layout's own field.
		listView = rootLayout.refreshListView;
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// 下拉刷新
				onPullRefresh();
			}
			
			@Override
			public void onLoadMore() {
				// 加载更多
				FrameListActivity.this.onLoadMore();
			}
		});
	}
	
	/**
	 * 点击"返回"按钮监听
	 * @param v
	 */
	protected void onBackClick(View v) {
		onBackPressed();
	}
	
	/**
	 * 是否可以下拉刷新
	 * @param enabled
	 */
	protected void setPullRefreshEnabled(boolean enabled) {
		listView.setPullRefreshEnable(enabled);
	}
	
	/**
	 * 是否可以加载更多
	 * @param enabled
	 */
	protected void setLoadMoreEnabled(boolean enabled) {
		listView.setPullLoadEnable(enabled);
	}
	
	/**
	 * 标题栏左边文本和副标题文本
	 * @param title
	 * @param subtitle
	 */
	protected void setTitleAndSubtitle(String title, String subtitle) {
		rootLayout.backTextView.setText(title);
		rootLayout.leftTextFont.setText(subtitle);
	}
	
	/**
	 * 标题栏右边按钮文字
	 * @param resId
	 */
	protected void setRightButtonText(int resId) {
		rootLayout.rightMostButton.setText(resId);
	}
	
	/**
	 * 标题栏右边按钮文字
	 * @param label
	 */
	protected void setRightButtonLabel(String label) {
		rootLayout.rightMostButton.setText(label);
	}
	
	/**
	 * 设置替代"retry"显示的文字
	 * @param alt
	 */
	protected void showEmpty(String alt) {
		rootLayout.setEmptyText(alt);
	}
	
	/**
	 * 设置"retry"的点击事件
	 * @param retryListener
	 */
	protected void showRetry(CusRelativeLayout.RetryListener retryListener) {
		rootLayout.setRetryListener(retryListener);
	}
	
	protected void showContentView() {
		rootLayout.showListView();
	}
	
	protected void showLoading() {
		rootLayout.showLoadingView();
	}
	
	protected void hideLoading() {
		rootLayout.hideLoadingView();
	}
	
	protected int getLayoutId() {
		return R.layout.activity_frame_list;
	}
	
	/**
	 * 标题栏右边按钮监听事件
	 * @return 如返回NULL,则不显示右边按钮
	 */
	protected abstract View.OnClickListener createRightButtonListener();
	
	/**
	 * 下拉刷新
	 */
	protected abstract void onPullRefresh();

	/**
	 * 加载更多
	 */
	protected abstract void onLoadMore();

	/**
	 * @return 列表适配器
	 */
	protected abstract BaseListAdapter createAdapter();
}
