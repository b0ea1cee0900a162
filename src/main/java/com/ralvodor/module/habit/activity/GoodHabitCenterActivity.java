/*
 * Shows a kindergarten's list of habits under a header that holds a circular progress bar and an
 * "about" link, with a title-bar button that opens the report. The kindergarten id comes from the
 * "kindergartenid" intent extra and is used for every load, for the adapter and for opening the
 * report. The presenter fills the screen through showHabitListData and setCircleProgressBar, and
 * arms retry through setReTryView. Pull-to-refresh reloads the whole list; there is no paging, so
 * load-more does nothing.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.view.View;

import com.ralvodor.bean.GoodHaabitCenterBean;
import com.ralvodor.module.habit.adapter.GoodHabitAdapter;
import com.ralvodor.module.habit.presenter.HabitCenterPresenter;
import com.ralvodor.module.habit.view.GoodHabitCenterView;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.Custom.CircleProgressBar;
import com.ralvodor.sharelibrary.view.TextFont;

import java.util.ArrayList;
import java.util.List;

public class GoodHabitCenterActivity extends FrameBaseActivity implements GoodHabitCenterView{
    private CusRelativeLayout parentLayout;
    private GoodHabitAdapter adapter;
    private View headerView;
    private CircleProgressBar progressBar;
    private TextFont aboutText;
    private HabitCenterPresenter presenter;
    private String kindergartenId;
    /**
     * Backing list shared with the adapter; it is replaced in place by showHabitListData.
     */
    private List<GoodHaabitCenterBean.HabitBean> habits = new ArrayList<>();
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_good_habit_center);
    }

    @Override
    protected void findViewById() {
      presenter =new HabitCenterPresenter(this);
      parentLayout = (CusRelativeLayout) mFindViewById(R.id.rel_parent);
      parentLayout.backButtonView.setVisibility(View.VISIBLE);
      parentLayout.rightMostButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
       parentLayout.backButtonView.setOnClickListener(this);
       parentLayout.rightMostButton.setOnClickListener(this);
       parentLayout.refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener(){

           @Override
           public void onRefresh() {
               presenter.loadHabits(false,kindergartenId);
           }

           @Override
           public void onLoadMore() {

           }
       });
    }

    @Override
    protected void processBiz() {
        initTitle();
        // The id has to be read before initList, because the adapter is built with the id's
        // current value; reversing these calls would give the adapter null.
        loadKindergartenId();
        initList();
        showLoadingView();
        presenter.loadHabits(false,kindergartenId);
    }
    private void initTitle(){
        parentLayout.titleTextView.setText(R.string.title_good_habit);
        parentLayout.rightMostButton.setText(R.string.good_habit_report_forms);
    }

    private void loadKindergartenId() {
        Intent intent = getIntent();
        kindergartenId = intent.getStringExtra("kindergartenid");
    }

    private void initList(){
        parentLayout.refreshListView.setPullLoadEnable(false);
        parentLayout.refreshListView.setPullRefreshEnable(true);
        // The header is inflated without a parent and attached to the list before the adapter is
        // set, so it scrolls with the rows.
        headerView = View.inflate(this,R.layout.activity_good_habit_center_header,null);
        progressBar = (CircleProgressBar) mFindViewById(headerView, com.ralvodor.wallet.R.id.progressBar);
        aboutText = (TextFont) mFindViewById(headerView,R.id.tf_about);
        aboutText.setOnClickListener(this);
        parentLayout.refreshListView.addHeaderView(headerView);
        adapter = new GoodHabitAdapter(this,habits,kindergartenId);
        parentLayout.refreshListView.setAdapter(adapter);

    }
    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.tf_about:
                presenter.openDescUrl(this);
                // The analytics event is sent after the description page is requested, for both
                // this case and the report button below.
                UmengUtils.onEvent(this,getString(R.string.event_habit_instructions_admin));
                break;
            case com.ralvodor.wallet.R.id.btn_right_most:
                presenter.openReport(this,kindergartenId);
                UmengUtils.onEvent(this,getString(R.string.event_habit_report_admin));
                break;
        }
    }

    @Override
    public void showHabitListData(List<GoodHaabitCenterBean.HabitBean> datas) {
        // A null or empty result leaves the previous habits on screen, so the list is never
        // cleared to nothing by a reload.
        if(datas!= null && datas.size()>0){
            habits.clear();
            habits.addAll(datas);
            adapter.notifyDataSetChanged();
            // The list is shown again here because showLoadingView hid it.
            parentLayout.refreshListView.setVisibility(View.VISIBLE);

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
        parentLayout.refreshListView.stopRefresh();
        parentLayout.refreshListView.stopLoadMore();
        parentLayout.showListView();
    }

    @Override
    public void setReTryView() {
        parentLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                parentLayout.showLoadingView();
                // Retry reloads the same kindergarten; the loading view is shown again before the
                // request goes out.
                presenter.loadHabits(false,kindergartenId);
            }
        });
    }

    @Override
    public void setCircleProgressBar(int total, int works) {
        // A total of zero is skipped, which keeps the division below from running with a zero
        // divisor; a negative works count is skipped too.
        if(total>0 && works>=0){
            // The ratio is turned into a whole percentage, rounded down. For example, total 8 and
            // works 3 give 3/8 = 0.375, then 37.5, then a step of 37 out of a maximum of 100.
            int step = (int) Math.floor((works/(float)total)*100);
            progressBar.setMax(100);
            progressBar.startAnimation(step);
        }
    }

}
