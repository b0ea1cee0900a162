/*
 * Loads one page of recharge records through the requester and routes the result to the view.
 * After hiding the loading state it shows the rows, the empty state or a retry state. The
 * activity's pageNo is not read; the page number captured at call time decides whether an empty
 * result means an empty screen.
 */
package com.ralvodor.wallet.rechargerecord;

import android.content.Context;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.bean.WalletRechargeRecordBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ToastUtils;

public class RechargeRecordPresenter implements RechargeRecordContract.RecordPresenter {

    private Context context;
    private RechargeRecordContract.RecordView view;
    private RechargeRecordContract.RecordRequester requester;

    public RechargeRecordPresenter(Context context, RechargeRecordContract.RecordView view) {
        this.context = context;
        this.view = view;
        this.requester = new RechargeRecordRequest();
    }

    @Override
    public void loadRecords(final int pageNo, int pageSize) {
        requester.request(pageNo, pageSize, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                // Hidden first, so spinners stop on every outcome, including a server error.
                view.hideLoadingView();
                WalletRechargeRecordBean bean = GsonUtil.fromJson(response, WalletRechargeRecordBean.class);
                if(bean.errcode == 0) {
                    // Only an empty first page shows the empty view; an empty later page still
                    // goes to setRecordList, which then turns load-more off.
                    if(pageNo == 1 && ListUtil.isEmpty(bean.orders)) {
                        view.showEmptyView();
                    } else {
                        view.setRecordList(bean.orders);
                    }
                } else {
                    // A nonzero errcode shows the server's message and lets the view offer a
                    // retry.
                    ToastUtils.showCenterToast(context, bean.errmsg);
                    view.showRetryView();
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                view.hideLoadingView();
                view.showRetryView();
            }

        });
    }

}
