/*
 * Shows the wallet recharge history as a pull-to-refresh list, loaded 20 records per page through
 * RechargeRecordPresenter, which calls back into the view methods here. pageNo is the paging state
 * they share: refresh and retry set it to 1, load-more adds 1, and setRecordList replaces the rows
 * on page 1 and appends them on later pages. The adapter holds the same records list, so changes
 * appear after notifyDataSetChanged.
 */
package com.ralvodor.wallet.rechargerecord;

import android.view.View;

import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.WalletRechargeRecordBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.ListUtil;
import com.ralvodor.wallet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包充值的
 */
public class RechargeRecordActivity extends ModuleBaseActivity implements RechargeRecordContract.RecordView {

    private static final int PAGE_SIZE = 20;
    private CusRelativeLayout contentLayout;
    private RechargeRecordAdapter adapter;
    private List<WalletRechargeRecordBean.OrderBean> records = new ArrayList<WalletRechargeRecordBean.OrderBean>();
    private RechargeRecordContract.RecordPresenter presenter;
    /**
     * Page being requested, starting at 1; setRecordList reads it to choose between replacing and
     * appending.
     */
    private int pageNo = 1;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_activity_recharge_record);
    }

    @Override
    protected void initViews() {
        contentLayout = (CusRelativeLayout)findViewById(R.id.rel_parent);
        contentLayout.backButtonView.setVisibility(View.VISIBLE);
        contentLayout.titleTextView.setText(R.string.bm_recharge_record_title);
    }

    private void initListView() {
        adapter = new RechargeRecordAdapter(this, records);
        contentLayout.refreshListView.setPullRefreshEnable(true);
        // Load-more stays off until a full page has arrived (see setRecordList).
        contentLayout.refreshListView.setPullLoadEnable(false);
        contentLayout.refreshListView.setAdapter(adapter);
        contentLayout.refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageNo = 1;
                presenter.loadRecords(pageNo, PAGE_SIZE);
            }

            @Override
            public void onLoadMore() {
                pageNo = pageNo + 1;
                presenter.loadRecords(pageNo, PAGE_SIZE);
            }
        });
    }

    @Override
    protected void initListeners() {
        contentLayout.backButtonView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Created before the list listeners and the first load, which all call it.
        presenter = new RechargeRecordPresenter(this, this);
        initListView();
        showLoadingView();
        presenter.loadRecords(pageNo, PAGE_SIZE);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void showLoadingView() {
        contentLayout.showLoadingView();
    }

    @Override
    public void hideLoadingView() {
        contentLayout.hideLoadingView();
        // Runs after every response, so both pull spinners stop whichever one started the request.
        contentLayout.refreshListView.stopRefresh();
        contentLayout.refreshListView.stopLoadMore();
    }

    @Override
    public void showEmptyView() {
        contentLayout.setEmptyText(getString(R.string.bm_recharge_reord_empty));
    }

    @Override
    public void showRetryView() {
        contentLayout.setLoadCallback(new CusRelativeLayout.LoadCallback() {
            @Override
            public boolean hasData() {
                return records != null && records.size() > 0;
            }

            @Override
            public void onRetry() {
                pageNo = 1;
                presenter.loadRecords(pageNo, PAGE_SIZE);
            }

            @Override
            public void onDataReady() {
                // Steps the page back by one, so the next load-more requests the same page number
                // again.
                pageNo--;
            }
        });
    }

    @Override
    public void setRecordList(List<WalletRechargeRecordBean.OrderBean> recordList) {
        if(pageNo == 1) {
            // Page 1 means a first load, refresh or retry, so old rows are dropped before new ones
            // are added.
            records.clear();
        }
        if (recordList != null) {
            records.addAll(recordList);
        }
        adapter.notifyDataSetChanged();
        // Load-more is on only when a full page came back: 20 rows turn it on, while 7 rows or an
        // empty or null list turn it off.
        contentLayout.refreshListView.setPullLoadEnable(ListUtil.isEmpty(recordList) ? false : recordList.size() < PAGE_SIZE ? false : true);

    }

}
