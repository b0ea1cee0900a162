/*
 * Shows the paged history of product exchanges, reusing BeiliaoPointActivity's layout for its
 * title bar, list and empty-state text. Pages of pageSize rows are requested by pageNo. Pull to
 * refresh returns to page 1 and replaces the rows, load more appends the next page, and a failed
 * request lowers pageNo again. The list is swapped for the empty text when an empty first page
 * arrives or a request fails with no rows loaded.
 */
package com.ralvodor.module.beiliao_point.activity;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.ExchangeHistoryBean;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.beiliao_point.adapter.ExchangeHistoryAdapter;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.wallet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换历史
 */
public class ExchangeHistoryActivity extends FrameBaseActivity {
    private TextView titleText;
    private View naviLeftBtn;
    private TextView hintText;
    private RefreshListView historyList;
    /**
     * Shown in place of historyList whenever nothing can be listed.
     */
    private TextView emptyText;

    private ExchangeHistoryAdapter historyAdapter;

    private final int pageSize = 20;
    private List<ExchangeHistoryBean.ExchangeInfo> exchangeRecords = new ArrayList<>();
    private int pageNo = 1;
    /**
     * Page numbers start at 1; totalCount holds the count of the latest successful response.
     */
    private int totalCount;

    @Override
    protected void loadLayout() {
        // The imported R is the wallet module's, so ids and layouts from the teacher module are
        // written with their full package.
        getWindow().setBackgroundDrawableResource(R.color.background);
        setContentView(com.ralvodor.teacher.R.layout.activity_beiliao_point);
    }

    @Override
    protected void findViewById() {
        titleText = findViewById(R.id.title_bar_center_text);
        titleText.setText(com.ralvodor.teacher.R.string.beiliao_point_exchange_history);
        naviLeftBtn = findViewById(R.id.navi_bar_leftbtn);
        naviLeftBtn.setVisibility(View.VISIBLE);
        historyList = findViewById(com.ralvodor.teacher.R.id.lv_gift);
        emptyText = findViewById((com.ralvodor.teacher.R.id.tv_no_history));
    }

    @Override
    protected void setListener() {
        naviLeftBtn.setOnClickListener(this);
        historyList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at the first page and asks for a response without cache.
                pageNo = 1;
                loadHistory(false);
            }

            @Override
            public void onLoadMore() {
                // Stepped back on failure, so the next load more requests the same page again.
                pageNo++;
                loadHistory(true);
            }
        });
    }

    @Override
    protected void processBiz() {
        historyAdapter = new ExchangeHistoryAdapter(this, exchangeRecords);
        // Both pull gestures stay off until showHistory receives a non-empty page.
        historyList.setPullLoadEnable(false);
        historyList.setPullRefreshEnable(false);
        historyList.setAdapter(historyAdapter);

        loadHistory(true);
    }

    private void loadHistory(boolean hasCache) {
        RequestParams params = new RequestParams();
        params.setLoadCache(hasCache);
        params.setActivityCancelOnDestroy(this, false);
        params.addParamValue("pageNo", pageNo);
        params.addParamValue("size", pageSize);
        HttpClient.getInstance().request(com.ralvodor.teacher.R.string.teacher_reward_exchange_history, params, callback);
    }

    @Override
    public void refresh(Object... obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
        }
    }

    private HttpCallback callback = new ExchangeHistoryCallback();

    private class ExchangeHistoryCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int eventId, String response) {
            switch (eventId) {
                case com.ralvodor.teacher.R.string.teacher_reward_exchange_history:
                    ExchangeHistoryBean historyBean = GsonUtil.fromJson(response, ExchangeHistoryBean.class);
                    // Starts at -1 so that a response Gson cannot parse takes the error-toast
                    // path, with a null message.
                    int errcode = historyBean == null ? -1 : historyBean.errcode;
                    String errmsg = historyBean == null ? null : historyBean.errmsg;
                    if (errcode == 0) {
                        showHistory(historyBean);
                    } else {
                        HttpErrorHandler.showErrorToast(ExchangeHistoryActivity.this, errcode, errmsg);
                    }
                    // Runs after both success and error so that whichever indicator is pending
                    // stops.
                    finishRefresh();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int requestId, Throwable error) {
            switch (requestId) {
                case com.ralvodor.teacher.R.string.teacher_reward_exchange_history:
                    finishRefresh();
                    // Keeps pageNo at least 1: a failed page 3 goes back to 2, while a failed page
                    // 1 stays 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    // A failed page hides the list and shows the empty text only when no rows
                    // are loaded.
                    if (exchangeRecords.isEmpty()) {
                        historyList.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    }

    private void showHistory(ExchangeHistoryBean historyBean) {
        // Stored before the empty check, so an empty page still updates the total.
        totalCount = historyBean.count;
        // An empty first page hides the list and shows the empty text.
        if (historyBean.logs != null && historyBean.logs.size() > 0) {
            historyList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // The first page replaces the old rows and unlocks load more.
            if (pageNo == 1) {
                exchangeRecords.clear();
                historyList.setPullLoadEnable(true);
            }
            exchangeRecords.addAll(historyBean.logs);
            // Pull to refresh turns on once at least pageSize (20) rows are loaded.
            if (exchangeRecords.size() > (pageSize - 1)) {
                historyList.setPullRefreshEnable(true);
            }
            historyAdapter.notifyDataSetChanged();
            // The end is reached when the loaded rows equal count; for example, a count of 25 is
            // reached after pages of 20 and 5.
            historyList.setNoMoreData(exchangeRecords.size() == totalCount);
        } else if (pageNo == 1 || exchangeRecords.isEmpty()) {
            historyList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void finishRefresh() {
        // Stops both indicators, because either a refresh or a load more may be the request that
        // finished.
        historyList.stopLoadMore();
        historyList.stopRefresh();
    }
}
