/*
 * Lists weekly habit reports for a kindergarten, one page at a time. A WeeklyReportPresenter
 * receives this activity as its WeeklyReportView and is called with the kindergarten id and a page
 * number. It replies through showWeeklyReportList, stopLoadingView and setReTryView. The page
 * field is shared by the refresh, load-more and retry paths: refresh and retry reset it to 1,
 * load-more raises it, and showWeeklyReportList reads it when the reply arrives to choose between
 * replacing and appending rows.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvodor.bean.WeeklyReportBean;
import com.ralvodor.module.habit.adapter.WeeklyReportAdapter;
import com.ralvodor.module.habit.presenter.WeeklyReportPresenter;
import com.ralvodor.module.habit.view.WeeklyReportView;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 习惯周报
 *
 */
public class WeeklyReportActivity extends FrameBaseActivity implements WeeklyReportView {
    private WeeklyReportPresenter presenter;

    private CusRelativeLayout parentLayout;
    private RelativeLayout emptyTipLayout;

    private WeeklyReportAdapter adapter;
    private List<WeeklyReportBean.WeeklyReport> reportList = new ArrayList<>();

    private String kindergartenId;

    /**
     * 1-based page of the most recent request; showWeeklyReportList reads it when the reply
     * arrives.
     */
    private int page = 1;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_good_habit_weekly_report);
    }

    @Override
    protected void findViewById() {
        presenter = new WeeklyReportPresenter(this);

        parentLayout = (CusRelativeLayout) mFindViewById(R.id.rel_parent);
        emptyTipLayout = (RelativeLayout) mFindViewById(R.id.rel_empty_tip);

        parentLayout.backButtonView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        parentLayout.backButtonView.setOnClickListener(this);
        parentLayout.refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down always restarts from page 1, so the reply replaces the list.
                page = 1;
                presenter.loadReports(false, kindergartenId, page);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request. For example, after page 1 is shown a pull-up asks for
                // page 2, and its rows are appended.
                page++;
                presenter.loadReports(false, kindergartenId, page);
            }
        });
    }

    @Override
    protected void processBiz() {
        loadIntentData();
        initTitle();
        initListView();

        showLoadingView();
        presenter.loadReports(false, kindergartenId, page);
    }

    @Override
    public void refresh(Object... objects) {
    }

    private void initTitle() {
        parentLayout.titleTextView.setText(R.string.good_habit_report_forms);
    }

    private void loadIntentData() {
        Intent _data = getIntent();
        kindergartenId = _data.getStringExtra("kindergartenid");
    }

    private void initListView() {
        // Load-more starts off; showWeeklyReportList turns it on after a page that returned rows.
        parentLayout.refreshListView.setPullLoadEnable(false);
        parentLayout.refreshListView.setPullRefreshEnable(true);

        adapter = new WeeklyReportAdapter(this, reportList);
        parentLayout.refreshListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
        }
    }

    @Override
    public void showWeeklyReportList(List<WeeklyReportBean.WeeklyReport> list) {
        // A null reply changes nothing on screen.
        if (list != null) {
            int size = list.size();

            // Page 1 replaces the whole list; any later page appends to it.
            if (page == 1) {
                reportList.clear();
            }
            reportList.addAll(list);
            adapter.notifyDataSetChanged();
            parentLayout.refreshListView.setVisibility(View.VISIBLE);
            // Load-more stays on while a page returns rows. For example, a page 3 with 0 items
            // turns it off, but a short page with 2 items keeps it on.
            parentLayout.refreshListView.setPullLoadEnable(size != 0);

            // The empty tip depends on the total rows gathered so far, not on this page alone, so
            // an empty later page keeps earlier rows visible.
            if (reportList.size() <= 0) {
                emptyTipLayout.setVisibility(View.VISIBLE);
            } else {
                emptyTipLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showLoadingView() {
        parentLayout.hideList();
        parentLayout.showLoadingView();
    }

    @Override
    public void stopLoadingView() {
        parentLayout.hideLoadingView();
        parentLayout.showListView();
        parentLayout.refreshListView.stopRefresh();
        parentLayout.refreshListView.stopLoadMore();
    }

    @Override
    public void setReTryView() {
        parentLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                parentLayout.showLoadingView();
                // Retry restarts from page 1 so the list is rebuilt from the beginning.
                page = 1;
                presenter.loadReports(false, kindergartenId, page);
            }
        });
    }
}
