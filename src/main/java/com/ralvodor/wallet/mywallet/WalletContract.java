/*
 * Groups the three interfaces of the wallet screen. MyWalletActivity implements WalletView, and
 * WalletPresenterImpl implements WalletPresenter and calls a WalletApi, implemented by
 * WalletApiImpl, for the HTTP requests. Each request's callback drives view updates, and
 * createRechargeOrder leads into payOrder once an order number comes back.
 */
package com.ralvodor.wallet.mywallet;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.bean.MyWalletInfoBean;
import com.ralvodor.sharelibrary.bean.PaymentBean;

import java.util.List;

public class WalletContract {

    public interface WalletView {
        void showLoadingView();
        void hideLoadingView();
        void showPaymentItem(List<PaymentBean> payments);
        void setBalance(String balance);
        void setRechargeList(List<MyWalletInfoBean.ProductBean> products);
        void setRechargeButtonVisibility(boolean visible);
        void setPayRule(String rules);
        void onPaySuccess();
    }

    public interface WalletPresenter {
        void loadPaymentList();
        void loadWalletInfo();
        void createRechargeOrder(int payCode, int count, String productIdentity);
        void payOrder(String orderNo, String productIdentity, int payCode);
        /**
         * price is matched against fixed values to pick a tracking event; any other value records
         * nothing.
         */
        void trackRechargeEvent(int price);
    }

    public interface WalletApi {
        void getPayment(HttpCallback httpCallback);
        void getProductList(HttpCallback httpCallback);
        void createOrder(int count, String productIdentity, HttpCallback httpCallback);
        void pay(String orderNo, String productIdentity, int payCode, HttpCallback httpCallback);
    }
}
