package com.ralvodor.wallet.mywallet;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.wallet.R;

/**
 * Network calls for the wallet; none of them shows the HTTP client's own loading UI, the presenter
 * drives that instead.
 */
public class WalletApiImpl implements WalletContract.WalletApi {

    @Override public void getPayment(HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        // Fixed business type sent with every payment-method query.
        params.put("bizType", 6);
        HttpClient.getInstance().request(R.string.bm_api_wallet_getPayment, params, httpCallback);
    }

    @Override public void getProductList(HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        HttpClient.getInstance().request(R.string.bm_api_wallet_product_list, params, httpCallback);
    }

    @Override public void createOrder(int count, String productIdentity, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("count", count);
        params.put("productIdentity", productIdentity);
        params.setShowLoading(false);
        // Order creation and payment use submit, the product and payment lists use fetch.
        HttpClient.getInstance().request(R.string.bm_api_wallet_createOrder, params, httpCallback);
    }

    @Override public void pay(String orderNo, String productIdentity, int payCode, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        params.put("productIdentity", productIdentity);
        params.put("payCode", payCode);
        params.setShowLoading(false);
        HttpClient.getInstance().request(R.string.bm_api_wallet_pay, params, httpCallback);
    }
}
