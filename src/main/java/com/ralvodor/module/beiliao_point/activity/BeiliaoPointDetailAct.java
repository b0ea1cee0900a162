/*
 * Shows one of two lists, chosen by the showType extra. With 0 it shows the paged history of point
 * changes under the balance passed in the reward extra. With 1 it shows the point task list under
 * today's gain from todayDelta, plus a button that opens a web page. Both modes use the same
 * RefreshListView and PointRecordAdapter, each over its own list, and one callback that tells the
 * two requests apart by request id. History paging tracks pageNo against the fixed pageSize;
 * refresh goes back to page 1 and replaces the rows, load more appends, and totalCount decides
 * when nothing is left.
 */
package com.ralvodor.module.beiliao_point.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.bean.BeiMiaoDetailBean;
import com.ralvodor.bean.BeiMiaoTaskBean;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.beiliao_point.adapter.PointRecordAdapter;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class BeiliaoPointDetailAct extends FrameBaseActivity {

    private TextView titleText;
    private View naviLeftBtn;
    private TextView pointAmountText;
    private Button commitButton;
    private RefreshListView detailList;

    private PointRecordAdapter detailAdapter;
    /**
     * Only one of these two lists is bound to detailAdapter, depending on showType; the other
     * stays empty.
     */
    private List<BeiMiaoDetailBean.ActionInfo> actionLogs = new ArrayList<>();
    private List<BeiMiaoTaskBean.Task> taskList = new ArrayList<>();
    private final int pageSize = 20;
    /**
     * Page numbers start at 1; totalCount holds the count field of the latest successful history
     * response.
     */
    private int pageNo = 1;
    private int totalCount;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_beiliao_point_detail);
    }

    @Override
    protected void findViewById() {
        titleText = findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
        titleText.setText(R.string.userhome_point);
        naviLeftBtn = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        naviLeftBtn.setVisibility(View.VISIBLE);
        commitButton = findViewById(com.ralvodor.wallet.R.id.btn_commit);

        pointAmountText = findViewById(R.id.tv_point_amount);
        detailList = findViewById(R.id.lv_detail);
    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        naviLeftBtn.setOnClickListener(this);
        detailList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at the first page and asks for a response without cache.
                pageNo = 1;
                loadLogs(false);
            }

            @Override
            public void onLoadMore() {
                // pageNo is raised before the request, so the request asks for the next page.
                pageNo++;
                loadLogs(true);
            }
        });
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        // A missing extra defaults to 0, the history mode; any value other than 0 or 1 sets no
        // adapter and sends no request.
        int showType = intent.getIntExtra("showType", 0);

        if (showType == 0) {
            titleText.setText(R.string.beiliao_point_detail);
            int reward = intent.getIntExtra("reward", 0);
            String sBeiMiao = getResources().getString(R.string.beiliao_point_text3, reward);
            pointAmountText.setText(sBeiMiao);

            setupLogAdapter();
            // Both pull gestures start disabled; showLogs enables them once rows arrive.
            loadLogs(true);
        } else if (1 == showType) {
            int todayPoint = intent.getIntExtra("todayDelta", 0);

            titleText.setText(R.string.beiliao_point_income_per_day);
            String todayBeiMiao = getResources().getString(R.string.beiliao_point_text4, todayPoint);
            pointAmountText.setText(todayBeiMiao);
            commitButton.setVisibility(View.VISIBLE);
            commitButton.setText(R.string.beiliao_point_guides);

            setupTaskAdapter();
            loadTasks();
        }
    }

    private void loadTasks() {
        RequestParams params = new RequestParams();
        // The task request carries no paging parameters and is always allowed to use cache.
        params.setLoadCache(true);
        params.setActivityCancelOnDestroy(this, false);
        HttpClient.getInstance().request(R.string.teacher_reward_task, params, callback);
    }

    private void setupLogAdapter() {
        detailAdapter = new PointRecordAdapter(this, actionLogs);
        detailList.setPullRefreshEnable(false);
        detailList.setPullLoadEnable(false);
        detailList.setAdapter(detailAdapter);
    }

    private void setupTaskAdapter() {
        detailAdapter = new PointRecordAdapter(this, taskList);
        detailList.setPullRefreshEnable(false);
        detailList.setPullLoadEnable(false);
        detailList.setAdapter(detailAdapter);
    }

    @Override
    public void refresh(Object... obj) {

    }

    private void loadLogs(boolean hasCache) {
        RequestParams params = new RequestParams();
        params.setLoadCache(hasCache);
        params.setActivityCancelOnDestroy(this, false);
        params.addParamValue("pageNo", pageNo);
        params.addParamValue("size", pageSize);
        HttpClient.getInstance().request(R.string.teacher_reward_history, params, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                finish();
                break;
            case com.ralvodor.wallet.R.id.btn_commit:
                PublicUtils.openWebView(this, ConfigUtil.getMetaString(this, "about_member_point_url"), false, false, null, false, false);
                UmengUtils.trackEventWithOpenId(this, getString(R.string.event_mybeimiao_about_beimiao));
                break;
        }
    }

    /**
     * A single callback instance serves both requests; onSuccess and onFailure branch on the
     * request id each call was made with.
     */
    private HttpCallback callback = new RewardDetailCallback();

    private class RewardDetailCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int eventId, String response) {
            // Starts at -1 so that a response Gson cannot parse takes the error-toast path, with a
            // null message.
            int errcode = -1;
            String errmsg = null;
            switch (eventId) {
                case R.string.teacher_reward_history:
                    BeiMiaoDetailBean detailBean = GsonUtil.fromJson(response, BeiMiaoDetailBean.class);
                    errcode = detailBean == null ? -1 : detailBean.errcode;
                    errmsg = detailBean == null ? null : detailBean.errmsg;
                    if (errcode == 0) {
                        showLogs(detailBean);
                    } else {
                        HttpErrorHandler.showErrorToast(BeiliaoPointDetailAct.this, errcode, errmsg);
                    }
                    // Runs after both success and error, so a pending refresh or load-more
                    // indicator always stops; the task branch has no such step because task mode
                    // never enables pulling.
                    finishRefresh();
                    break;
                case R.string.teacher_reward_task:
                    BeiMiaoTaskBean beiMiaoTaskBean = GsonUtil.fromJson(response, BeiMiaoTaskBean.class);
                    errcode = beiMiaoTaskBean == null ? -1 : beiMiaoTaskBean.errcode;
                    errmsg = beiMiaoTaskBean == null ? null : beiMiaoTaskBean.errmsg;
                    if (errcode == 0) {
                        showTasks(beiMiaoTaskBean);
                    } else {
                        HttpErrorHandler.showErrorToast(BeiliaoPointDetailAct.this, errcode, errmsg);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int requestId, Throwable error) {
            // Only a failed history request is handled; a failed task request leaves the screen
            // unchanged.
            switch (requestId) {
                case R.string.teacher_reward_history:
                    finishRefresh();
                    break;
            }
        }
    }

    private void finishRefresh() {
        detailList.stopRefresh();
        detailList.stopLoadMore();
    }

    private void showTasks(BeiMiaoTaskBean beiMiaoTaskBean) {
        // A null or empty task list keeps whatever rows are already shown.
        if (beiMiaoTaskBean.task != null && beiMiaoTaskBean.task.size() > 0) {
            taskList.clear();
            taskList.addAll(beiMiaoTaskBean.task);
            detailAdapter.notifyDataSetChanged();
        }
    }

    private void showLogs(BeiMiaoDetailBean detailBean) {
        // Stored before the empty check, so even an empty page updates the total.
        totalCount = detailBean.count;
        if (detailBean.logs != null && detailBean.logs.size() > 0) {
            // The first page replaces the old rows and unlocks load more.
            if (pageNo == 1) {
                actionLogs.clear();
                detailList.setPullLoadEnable(true);
            }
            actionLogs.addAll(detailBean.logs);
            // Pull to refresh turns on once at least pageSize rows are loaded; with pageSize 20,
            // 20 rows pass because 20 > 19.
            if (actionLogs.size() > (pageSize - 1)) {
                detailList.setPullRefreshEnable(true);
            }
            detailAdapter.notifyDataSetChanged();
            // With a count of 45, pages of 20, 20 and 5 give 20, 40 and then 45 rows, so only the
            // third page marks the end. An empty page changes nothing here.
            detailList.setNoMoreData(actionLogs.size() == totalCount);
        }
    }

}
