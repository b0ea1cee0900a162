/*
 * Shows one chat group's sensitive-word monitoring screen: a header with the group name and
 * today's and total counts, a timeline list of flagged messages, and a help button. initData reads
 * the kindergarten and group ids from the launching intent, builds the header and adapter, then
 * asks the presenter to load; the presenter reports back through the GroupMonitorView methods
 * below. The two header rows open DailyMonitorListActivity with the same ids plus a
 * today-or-cumulative flag. Building the header and adapter needs listView, so it relies on
 * initViews having run before initData.
 */
package com.ralvodor.module.messagemonitor.groupmonitor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.module.messagemonitor.R;
import com.ralvodor.module.messagemonitor.dailymonitorlist.DailyMonitorListActivity;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.messagemonitor.GroupMonitorBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.tracker.trackdata.TrackPageName;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ProtocolRouter;

import java.util.ArrayList;
import java.util.List;

@TrackPageName
public class GroupMonitorActivity extends ModuleBaseActivity implements GroupMonitorContract.GroupMonitorView {

    private CusRelativeLayout titleBar;
    private ListView listView;
    private View headerView;
    private View emptyView;
    private GroupMonitorAdapter adapter;
    private GroupMonitorPresenterImpl presenter;
    private int kindergartenId;
    private String chattingGroupId;
    /**
     * Shared by reference with the adapter, so showGroupSensitiveList must refill this same
     * instance rather than replace it.
     */
    private List<GroupMonitorBean.SensitivesBean> sensitiveList = new ArrayList<>();
    /**
     * Stays null until the presenter calls setHelpLink after a successful load.
     */
    private String helpLink;
    private View dailyMonitorView;
    private View totalMonitorView;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_messagemonitor_activity_group_monitor);
    }

    @Override
    protected void initViews() {

        titleBar = (CusRelativeLayout) findViewById(R.id.rel_parent);
        listView = (ListView) findViewById(R.id.listView);

        titleBar.titleTextView.setText(R.string.bm_message_monitor_group_monitor_title);
        titleBar.rightMostButton.setText(R.string.bm_message_monitor_group_monitor_help);
        titleBar.rightMostButton.setVisibility(View.VISIBLE);
    }

    /**
     * 创建列表头部和空视图，并绑定适配器。
     */
    private void handleNotificationIntent() {
        headerView = View.inflate(this, R.layout.bm_messagemonitor_layout_group_monitor_header, null);
        emptyView = View.inflate(this, R.layout.bm_layout_cus_emptyview, null);
        dailyMonitorView = headerView.findViewById(R.id.rel_daily_monitor);
        totalMonitorView = headerView.findViewById(R.id.rel_total_monitor_record);
        // The activity is the click listener for these rows, the back button and the help button;
        // onClick tells them apart by view id.
        dailyMonitorView.setOnClickListener(this);
        totalMonitorView.setOnClickListener(this);
        // The header is added before setAdapter because ListView on platform versions before API
        // 19 rejects addHeaderView once an adapter is set.
        listView.addHeaderView(headerView);
        adapter = new GroupMonitorAdapter(this, sensitiveList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        titleBar.backButtonView.setOnClickListener(this);
        titleBar.rightMostButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        presenter = new GroupMonitorPresenterImpl(this);

        // Falls back to 0 when the extra is absent; chattingGroupId below is null in that case.
        kindergartenId = getIntent().getIntExtra(
                "INTENT_KINDERGARDEN_ID", 0);
        chattingGroupId = getIntent().getStringExtra(
                "INTENT_CHATTING_GROUP_ID");

        // Has to come before loadData, since the presenter's callbacks write into headerView and
        // notify the adapter created here.
        handleNotificationIntent();

        presenter.loadData(kindergartenId, chattingGroupId);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            finish();
        } else if (viewId == R.id.btn_right_most) {
            // Until a load succeeds and supplies a non-empty link, tapping help does nothing and
            // records no event.
            if (!TextUtils.isEmpty(helpLink)) {
                ProtocolRouter.createIntent ( this, helpLink);
                EventTracker.onEvent(this,getString ( R.string.bm_moniotr_event_monitor_help ));
            }
        } else if (viewId == R.id.rel_daily_monitor) {
            EventTracker.onEvent(this,getString ( R.string.bm_moniotr_event_monitor_today ));
            openMonitorList(true);

        } else if (viewId == R.id.rel_total_monitor_record) {
            EventTracker.onEvent(this,getString ( R.string.bm_moniotr_event_monitor_cumulative ));
            openMonitorList(false);
        }
    }

    private void openMonitorList(boolean isToday) {

        Intent intent = new Intent(this, DailyMonitorListActivity.class);
        intent.putExtra("INTENT_KINDERGARDEN_ID", kindergartenId);
        intent.putExtra("INTENT_CHATTING_GROUP_ID", chattingGroupId);
        // The flag is sent as an int: the daily row sends 1 and the total row sends 0.
        intent.putExtra("INTENT_MONITOR_ISTODAY", isToday ? 1 : 0);
        ActivityLauncher.startActivity(this, intent);
    }

    @Override
    public void showLoadingView() {
        titleBar.showLoadingView();
        // The list is hidden while loading and shown again by stopLoadingView, which the presenter
        // calls first in both callbacks.
        listView.setVisibility(View.GONE);
    }

    @Override
    public void stopLoadingView() {
        titleBar.hideLoadingView();
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetryView() {
        // Registers a callback whose onRetry reissues the same request with the stored ids;
        // hasData always reports false.
        titleBar.setLoadCallback(new CusRelativeLayout.LoadCallback() {
            @Override
            public boolean hasData() {
                return false;
            }

            @Override
            public void onRetry() {
                presenter.loadData(kindergartenId, chattingGroupId);
            }

            @Override
            public void onDataReady() {

            }
        });
    }

    @Override
    public void showErrorView(String errorMsg) {
        titleBar.setEmptyText(errorMsg);
        // Only the list is hidden here; the message itself is handed to the title bar.
        listView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        // Added as a footer so the header with its counts stays visible when there are no flagged
        // messages.
        listView.addFooterView(emptyView);
    }

    @Override
    public void setDailySensitiveWord(int count) {
        // The count is turned into text by concatenation, so 7 is shown as "7".
        ViewHelper.from(headerView).setText(R.id.tv_daily_num, "" + count);
    }

    @Override
    public void setTotalSensitiveWord(int count) {
        ViewHelper.from(headerView).setText(R.id.tv_total_num, "" + count);
    }

    @Override
    public void setHelpLink(String link) {
        helpLink = link;
    }

    @Override
    public void setGrouopName(String groupName) {
        ViewHelper.from(headerView).setText(R.id.tv_class_name, groupName);

    }

    @Override
    public void showGroupSensitiveList(List<GroupMonitorBean.SensitivesBean> sensitiveList) {

        // Hides an empty view that an earlier load may have shown as a footer.
        emptyView.setVisibility(View.GONE);

        // The list is cleared and refilled in place because the adapter holds this exact list; a
        // new list here would never reach the adapter.
        this.sensitiveList.clear();
        this.sensitiveList.addAll(sensitiveList);
        adapter.notifyDataSetChanged();
    }

}
