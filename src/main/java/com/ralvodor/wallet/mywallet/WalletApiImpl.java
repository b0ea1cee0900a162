/*
 * Builds the four wallet HTTP requests. Each method fills a fresh RequestParams, calls
 * setActivityShowLoading(null, false), and sends the request through the shared HttpClient to the
 * endpoint named by a string resource, with the caller's callback receiving the response. Integer
 * values go in through addParamValue and strings through addParam.
 */
package com.ralvodor.wallet.mywallet;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.wallet.R;

public class WalletApiImpl implements WalletContract.WalletApi {

    @Override public void getPayment(HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(null, false);
        // getPayment is the only request that sends bizType, always with the fixed value 6.
        params.addParamValue("bizType", 6);
        HttpClient.getInstance().request(R.string.bm_api_wallet_getPayment, params, httpCallback);
    }

    @Override public void getProductList(HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(null, false);
        HttpClient.getInstance().request(R.string.bm_api_wallet_product_list, params, httpCallback);
    }

    @Override public void createOrder(int count, String productIdentity, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        // count comes from the presenter, and the activity always passes 1.
        params.addParamValue("count", count);
        params.addParam("productIdentity", productIdentity);
        params.setActivityShowLoading(null, false);
        HttpClient.getInstance().request(R.string.bm_api_wallet_createOrder, params, httpCallback);
    }

    @Override public void pay(String orderNo, String productIdentity, int payCode, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.addParam("orderNo", orderNo);
        params.addParam("productIdentity", productIdentity);
        // payCode is the method picked in the payment dialog; the server's reply to it carries the
        // payParam that the presenter dispatches.
        params.addParamValue("payCode", payCode);
        params.setActivityShowLoading(null, false);
        HttpClient.getInstance().request(R.string.bm_api_wallet_pay, params, httpCallback);
    }
}
