/*
 * Shows the monitoring center for one kindergarten, whose id is read from the launching intent. A
 * header shows the name, today's and total counts, and a list shows its group chats. The header
 * rows and list items open the daily or full monitor list, or a group's monitor screen, forwarding
 * the same kindergarten id. MonitorCenterPresenterImpl fetches the data and calls back into the
 * View2 methods here, which write into the header view, the adapter and the title bar's loading,
 * empty and retry states. The title bar's right button opens a help link only after a successful
 * load has supplied one.
 */
package com.ralvodor.module.messagemonitor.monitorcenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.module.messagemonitor.R;
import com.ralvodor.module.messagemonitor.dailymonitorlist.DailyMonitorListActivity;
import com.ralvodor.module.messagemonitor.groupmonitor.GroupMonitorActivity;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.messagemonitor.MonitorCenterBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.tracker.trackdata.TrackPageName;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ProtocolRouter;

import java.util.List;

import pull.pullableview.RefreshLayout;

/**
 * 敏感词监控中心
 */
@TrackPageName
public class MonitorCenterActivity extends ModuleBaseActivity implements GroupChatAdapter.OnItemClickListener, MonitorCenterContract.View2 {

    private CusRelativeLayout titleBar;

    private RefreshLayout refreshLayout;
    private GroupChatAdapter adapter;
    private RelativeLayout dailyMonitorLayout;
    private RelativeLayout totalMonitorLayout;
    /**
     * This stays null until the presenter calls setHelpLink after a response with errcode 0. Until
     * then the help button does nothing.
     */
    private String helpLink;
    private MonitorCenterPresenterImpl presenter;
    /**
     * Read once in initData. It defaults to 0 when the intent has no "kindergartenid" extra. It is
     * reused for retries and for every screen opened from here.
     */
    private int kindergartenId;

    private View emptyView;
    private View headerView;


    @Override
    protected void initParams() {
        setContentView(R.layout.bm_messagemonitor_activity_monitor_center);
    }

    @Override
    protected void initViews() {
        titleBar = (CusRelativeLayout) findViewById(R.id.rel_parent);
        refreshLayout = (RefreshLayout) findViewById(R.id.listView);

        titleBar.titleTextView.setText(R.string.bm_message_monitor_monitor_center_title);
        titleBar.rightMostButton.setText(R.string.bm_message_monitor_group_monitor_help);
        titleBar.rightMostButton.setVisibility(View.VISIBLE);
    }

    private void initHeaderAndList() {
        // The header is inflated with no parent and only added to the list at addHeaderView below.
        headerView = View.inflate(MonitorCenterActivity.this, R.layout.bm_messagemonitor_layout_monitor_center_header, null);
        // Passing the list's RecyclerView with attachToRoot false gives the empty view proper
        // layout params without adding it yet. showEmptyView hands it to the refresh layout later.
        emptyView = LayoutInflater.from(MonitorCenterActivity.this).inflate(R.layout.bm_layout_cus_emptyview, refreshLayout.getRecyclerView(), false);
        dailyMonitorLayout = (RelativeLayout) headerView.findViewById(R.id.rel_daily_monitor);
        totalMonitorLayout = (RelativeLayout) headerView.findViewById(R.id.rel_total_monitor_record);
        // Both header rows route to this activity's onClick, which tells them apart by view id.
        dailyMonitorLayout.setOnClickListener(this);
        totalMonitorLayout.setOnClickListener(this);
        refreshLayout.addHeaderView(headerView);
        refreshLayout.setPullEnabled(false,true);
        // Load-more is disabled because the whole group list arrives in one response.
        refreshLayout.setLoadMoreEnabled(false);
        adapter = new GroupChatAdapter(this, this);
        refreshLayout.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        titleBar.backButtonView.setOnClickListener(this);
        titleBar.rightMostButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The presenter is created before anything can call loadData. Both initData and the retry
        // callback use this field.
        presenter = new MonitorCenterPresenterImpl(this);
        kindergartenId = getIntent().getIntExtra("kindergartenid", 0);
        // This must run before loadData, because the presenter's callbacks write into headerView
        // and adapter, which are created here.
        initHeaderAndList();
        presenter.loadData(kindergartenId);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id: the back button, the help button, and the daily and
        // total header rows.
        int i = view.getId();
        if (i == R.id.btn_back) {
            finish();
        } else if (i == R.id.btn_right_most) {
            // An empty or null link skips both opening the page and recording the help event.
            if (!TextUtils.isEmpty(helpLink)) {
                ProtocolRouter.createIntent(this, helpLink);
                EventTracker.onEvent(this, getString(R.string.bm_moniotr_event_kindergarten_help));
            }
        } else if (i == R.id.rel_daily_monitor) {
            EventTracker.onEvent(this, getString(R.string.bm_moniotr_event_kindergarten_today));
            //开启今日监控界面
            openMonitorList(true);
        } else if (i == R.id.rel_total_monitor_record) {
            EventTracker.onEvent(this, getString(R.string.bm_moniotr_event_kindergarten_cumulative));
            //开启全部监控界面
            openMonitorList(false);
        }

    }

    private void openMonitorList(boolean isToday) {
        Intent intent = new Intent(this, DailyMonitorListActivity.class);
        intent.putExtra("INTENT_KINDERGARDEN_ID", kindergartenId);
        // The flag travels as an int: 1 means today's records and 0 means all records.
        intent.putExtra("INTENT_MONITOR_ISTODAY", isToday ? 1 : 0);
        ActivityLauncher.startActivity(this, intent);
    }



    @Override
    public void showLoadingView() {
        titleBar.showLoadingView();
        // The list stays hidden until stopLoadingView, which the presenter calls first in both its
        // success and failure paths.
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void stopLoadingView() {
        titleBar.hideLoadingView();
        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetryView() {
        // hasData returning false tells the title bar there is nothing loaded to show. onRetry
        // repeats the request with the same kindergarten id.
        titleBar.setLoadCallback(new CusRelativeLayout.LoadCallback() {
            @Override
            public boolean hasData() {
                return false;
            }

            @Override
            public void onDataReady() {

            }

            @Override
            public void onRetry() {
                presenter.loadData(kindergartenId);
            }
        });

    }

    @Override
    public void showErrorView(String errorMsg) {
        titleBar.setEmptyText(errorMsg);
        // Hiding the list leaves only the title bar's error text visible.
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        refreshLayout.setEmptyView(emptyView);
    }

    @Override
    public void setDailySensitiveWord(int todayNumber) {
        // The number is concatenated into a string, so 100 becomes "100". Passing the int directly
        // could be taken as a resource id.
        ViewHelper.from(headerView).setText(R.id.tv_daily_num, "" + todayNumber);
    }

    @Override
    public void setTotalSensitiveWord(int totalNumber) {
        ViewHelper.from(headerView).setText(R.id.tv_total_num, "" + totalNumber);
    }

    @Override
    public void setHelpLink(String helpLink) {
        this.helpLink = helpLink;
    }

    @Override
    public void setKindergartenName(String kindergartenName) {
        ViewHelper.from(headerView).setText(R.id.tv_class_name, kindergartenName);
    }

    @Override
    public void showGroupChatList(List<MonitorCenterBean.GroupsBean> data) {
        // Clearing before adding makes each successful load replace the list, so a retry does not
        // duplicate groups.
        adapter.getItems().clear();
        adapter.getItems().addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(MonitorCenterBean.GroupsBean bean) {
        Intent intent = new Intent(this, GroupMonitorActivity.class);
        // The group id and the kindergarten id are both forwarded, so the group screen knows which
        // chat and kindergarten to show.
        intent.putExtra("INTENT_CHATTING_GROUP_ID", bean.groupId);
        intent.putExtra("INTENT_KINDERGARDEN_ID", kindergartenId);
        ActivityLauncher.startActivity(this, intent);

    }

}
