/*
 * Three roles for the recharge-record screen: the view the presenter drives after each response,
 * the presenter the screen calls with a page, and the requester that sends the HTTP call.
 */
package com.ralvodor.wallet.rechargerecord;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.bean.WalletRechargeRecordBean;

import java.util.List;

public class RechargeRecordContract {

    public interface RecordView {

        void showLoadingView();

        void hideLoadingView();

        void showEmptyView();

        void showRetryView();

        void setRecordList(List<WalletRechargeRecordBean.OrderBean> recordList);

    }

    public interface RecordPresenter {

        void loadRecords(int pageNo, int pageSize);

    }

    public interface RecordRequester {

        void request(int pageNo, int pageSize, HttpCallback callback);

    }

}
