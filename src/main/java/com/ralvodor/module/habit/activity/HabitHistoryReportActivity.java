/*
 * Shows a paged history of records for one habit template in one class. The class id and habit id
 * are read from intent extras straight into the presenter's public fields, and every load passes
 * those fields back to the presenter. The adapter is also given the presenter. The page field
 * decides whether a result replaces the list (page 1) or extends it. showHabitHistoryReportList
 * sorts each answer into three cases: a missing result arms retry, a result with reports fills the
 * list, and a result without reports but with a nonzero error code shows the empty tip.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvodor.bean.HabitHistoryReportBean;
import com.ralvodor.module.habit.adapter.HabitHistoryReportAdapter;
import com.ralvodor.module.habit.presenter.HabitHistoryPresenter;
import com.ralvodor.module.habit.view.HabitHistoryReportView;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;

import java.util.ArrayList;

public class HabitHistoryReportActivity extends FrameBaseActivity implements HabitHistoryReportView {
    private CusRelativeLayout parentLayout;
    private HabitHistoryReportAdapter adapter;
    private HabitHistoryPresenter presenter;
    private String templateId;
    String title;
    /**
     * Shared with the adapter and changed in place, followed by notifyDataSetChanged.
     */
    private ArrayList<HabitHistoryReportBean.HabitHistoryReportRecordBean> reports = new ArrayList<>();
    private int page = 1;
    private RelativeLayout emptyTipLayout;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_habithistory_report);
    }

    @Override
    protected void findViewById() {
        presenter = new HabitHistoryPresenter(this);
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
                page = 1;
                presenter.loadHistoryReports(false, presenter.classId, presenter.habitId, page);
            }

            @Override
            public void onLoadMore() {
                page += 1;
                presenter.loadHistoryReports(false, presenter.classId, presenter.habitId, page);
            }
        });
    }

    private void initData() {

    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        // These extras are stored on the presenter, so the presenter created in findViewById must
        // exist before this runs.
        presenter.classId = intent.getStringExtra("checkinid");
        presenter.habitId = intent.getStringExtra("HABIT_TEMPLATEID");
        title = intent.getStringExtra("infotitle");
        // When the "infotitle" extra is missing or empty, the title keeps its layout default;
        // otherwise the extra is placed before the history-record suffix.
        if (title != null && !TextUtils.isEmpty(title)) {
            parentLayout.titleTextView.setText(title + getString(R.string.habit_history_record));
        }
    }

    private void initAdapter() {
        // Both pull gestures are turned off here and this class never turns them back on, so the
        // refresh listener's callbacks are not reachable by gesture.
        parentLayout.refreshListView.setPullLoadEnable(false);
        parentLayout.refreshListView.setPullRefreshEnable(false);
        adapter = new HabitHistoryReportAdapter(this, presenter, reports);
        parentLayout.refreshListView.setAdapter(adapter);
    }

    @Override
    protected void processBiz() {
        loadIntentExtras();
        initData();
        initAdapter();
        showLoadingView();
        presenter.loadHistoryReports(false, presenter.classId, presenter.habitId, page);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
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
        // Unlike showLoadFailView, this hides the loading view before arming retry.
        parentLayout.hideLoadingView();
        parentLayout .setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                parentLayout.showLoadingView();
                page = 1;
                presenter.loadHistoryReports(false, presenter.classId, presenter.habitId, page);
            }
        });
    }

    public void showWeeklyReportList() {

    }

    @Override
    public void showHabitHistoryReportList(HabitHistoryReportBean bean) {
        // Loading is stopped first, so every outcome below, including the null case, ends the
        // spinner.
        stopLoadingView();
        if (bean == null) {
            showLoadFailView();
        } else if (bean.reports != null) {
            int size = bean.reports.size();
            // With page 1 the old rows are dropped; retry and refresh both reset page to 1 before
            // loading.
            if (page == 1) {
                reports.clear();
            }
            reports.addAll(bean.reports);
            adapter.notifyDataSetChanged();
            parentLayout.refreshListView.setVisibility(View.VISIBLE);
            // The tip reflects the combined list, so an empty later page keeps earlier rows and
            // hides the tip.
            if (reports.size() <= 0) {
                emptyTipLayout.setVisibility(View.VISIBLE);
            } else {
                emptyTipLayout.setVisibility(View.GONE);
            }
        } else if (bean.errcode != 0) {//请求失败
            emptyTipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadFailView() {
        // Retry restarts from page 1 with the ids stored on the presenter and shows the loading
        // view again.
        parentLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                parentLayout.showLoadingView();
                page = 1;
                presenter.loadHistoryReports(false, presenter.classId, presenter.habitId, page);
            }
        });
    }


}
