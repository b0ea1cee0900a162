/*
 * Hosts the daily message-monitor list in a pull-to-refresh layout and acts as the view for
 * DailyMonitorPresenterImpl. Pull-down triggers presenter.refresh and pull-up triggers
 * presenter.loadMore. The presenter delivers the whole accumulated list through showList each
 * time, and the activity rebinds the adapter with it. Loading, error, empty and retry states are
 * drawn on the surrounding CusRelativeLayout.
 */
package com.ralvodor.module.messagemonitor.dailymonitorlist;

import android.view.View;

import com.ralvodor.module.messagemonitor.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.messagemonitor.DailyMessageMonitorBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.tracker.trackdata.TrackPageName;
import com.ralvodor.util.ClickUtil;

import java.util.List;

import pull.pullableview.RefreshLayout;

/**
 * 每日消息监控的列表
 */

@TrackPageName
public class DailyMonitorListActivity extends ModuleBaseActivity implements DailyMonitorContract.DailyMonitorView {

    private RefreshLayout refreshLayout;
    private DailyMonitorAdapter adapter;
    private CusRelativeLayout parentLayout;
    /**
     * Assigned only in initData; the refresh and retry callbacks dereference it, so they must not
     * fire before initData has run.
     */
    private DailyMonitorPresenterImpl presenter;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_messagemonitor_activity_daily_monitor);
    }

    @Override
    protected void initViews() {
        parentLayout = (CusRelativeLayout) findViewById(R.id.rel_parent);
        refreshLayout = (RefreshLayout) findViewById(R.id.listView);

        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setLoadMoreEnabled(true);
        adapter = new DailyMonitorAdapter(this);
        refreshLayout.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
    }

    @Override
    protected void initData() {
        // The presenter reads the kindergarten, group and today filters from this activity's
        // intent in start.
        presenter = new DailyMonitorPresenterImpl(this, this, getIntent());
        presenter.start();
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void showList(List<DailyMessageMonitorBean.ItemsBean> items, boolean reachEnd) {
        // An empty result sets the empty text but still falls through, so the adapter is cleared
        // and the refresh state is still ended.
        if (ClickUtil.isEmpty(items)) {
            showEmptyView();
        }

        // Both indicators are finished because showList does not know whether a refresh or a
        // load-more produced the result.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // When true, further pull-up loading stops.
        refreshLayout.setNoMoreData(reachEnd);

        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadingView() {
        parentLayout.showLoadingView();
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void stopLoadingView() {
        parentLayout.hideLoadingView();
        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetryView() {
        // Only registers the retry action, which reloads from the first page; it does not change
        // visibility itself.
        parentLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                presenter.refresh();
            }
        });
    }

    @Override
    public void showErrorView(String error) {
        // The error text takes the empty-text slot and the list is hidden until stopLoadingView
        // makes it visible again.
        parentLayout.setEmptyText(error);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        parentLayout.setEmptyText("暂无相关内容");
    }

    @Override
    public void setTitle(String title) {
        parentLayout.titleTextView.setText(title);
    }
}
