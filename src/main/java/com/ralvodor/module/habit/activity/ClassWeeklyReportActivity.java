/*
 * Shows a paged list of weekly reports for the check-in id taken from the launching intent.
 * processBiz reads the id, sets up the title and list, shows the loading state and asks the
 * presenter for page 1. The presenter answers through the view callbacks: showWeeklyReportList,
 * stopLoadingView and setReTryView. The page field is shared by every load path: pull-to-refresh
 * and retry reset it to 1, load-more increments it, and showWeeklyReportList replaces the list on
 * page 1 and appends on any later page.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvodor.bean.ClassWeeklyReportBean;
import com.ralvodor.module.habit.adapter.ClassWeeklyReportAdapter;
import com.ralvodor.module.habit.presenter.ClassWeeklyReportPresenter;
import com.ralvodor.module.habit.view.ClassWeeklyReportView;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ClassWeeklyReportActivity extends FrameBaseActivity implements ClassWeeklyReportView{
    private CusRelativeLayout parentLayout;
    private ClassWeeklyReportAdapter adapter;
    private ClassWeeklyReportPresenter presenter;
    /**
     * Read from the "checkinid" extra and passed unchanged to every load; it is null if the intent
     * lacks that extra.
     */
    private String checkinId;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and then
     * announced with notifyDataSetChanged.
     */
    private List<ClassWeeklyReportBean.ClassWeeklyReport> reports = new ArrayList<>();
    /**
     * One-based page number of the most recent request; showWeeklyReportList reads it to decide
     * between replacing and appending.
     */
    private int page = 1;
    private RelativeLayout emptyTipLayout;
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_good_habit_weekly_report);
    }

    @Override
    protected void findViewById() {
        presenter = new ClassWeeklyReportPresenter(this);
        parentLayout = (CusRelativeLayout) mFindViewById(R.id.rel_parent);
        emptyTipLayout = (RelativeLayout)mFindViewById(R.id.rel_empty_tip);
         parentLayout.backButtonView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        parentLayout.backButtonView.setOnClickListener(this);
        parentLayout.refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener(){

            @Override
            public void onRefresh() {
                page = 1;
                presenter.loadWeeklyReports(false,checkinId,page);
            }

            @Override
            public void onLoadMore() {
                page+=1;
                presenter.loadWeeklyReports(false,checkinId,page);
            }
        });
    }

    private void initTitle(){
        parentLayout.titleTextView.setText(R.string.good_habit_report_forms);
    }
    private void loadCheckinId(){
        Intent intent = getIntent();
        checkinId = intent.getStringExtra("checkinid");
    }
    private void initAdapter(){
        // Load-more starts off and is switched on only once a page arrives with at least one
        // report.
        parentLayout.refreshListView.setPullLoadEnable(false);
        parentLayout.refreshListView.setPullRefreshEnable(true);
        adapter = new ClassWeeklyReportAdapter(this,reports);
        parentLayout.refreshListView.setAdapter(adapter);
    }
    @Override
    protected void processBiz() {
        loadCheckinId();
        initTitle();
        initAdapter();
        showLoadingView();
        presenter.loadWeeklyReports(false,checkinId,page);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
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
        // Retry goes back to page 1, so the list is rebuilt from the first page rather than
        // continuing from the page that failed.
        parentLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                parentLayout.showLoadingView();
                page =1;
                presenter.loadWeeklyReports(false,checkinId,page);
            }
        });
    }

    @Override
    public void showWeeklyReportList(List<ClassWeeklyReportBean.ClassWeeklyReport> datas) {
        // A null result changes nothing: the list, the load-more switch and the empty tip all keep
        // their previous state.
        if(datas!=null){
            int size = datas.size();
            // For example, after a pull refresh page is 1 and the old rows are dropped, while a
            // load-more on page 3 appends to what is already shown.
            if(page == 1){
                reports.clear();
            }
            reports.addAll(datas);
            adapter.notifyDataSetChanged();
            parentLayout.refreshListView.setVisibility(View.VISIBLE);
            // An empty page turns load-more off. For example, if page 4 returns 0 reports, the
            // list stops offering more until a later non-empty page switches it back on.
            parentLayout.refreshListView.setPullLoadEnable(size == 0?false:true);
            // The tip depends on the combined list, so an empty later page keeps earlier rows
            // visible and the tip hidden.
            if(reports.size()<=0){
                emptyTipLayout.setVisibility(View.VISIBLE);
            }else{
                emptyTipLayout.setVisibility(View.GONE);
            }
        }
    }

}
