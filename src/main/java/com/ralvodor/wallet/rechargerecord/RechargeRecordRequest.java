/*
 * Sends one page request for the wallet recharge records through the shared HttpClient, with
 * pageNo and pageSize as parameters; the endpoint comes from a string resource.
 */
package com.ralvodor.wallet.rechargerecord;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.wallet.R;

public class RechargeRecordRequest implements RechargeRecordContract.RecordRequester {

    @Override
    public void request(int pageNo, int pageSize, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.addParamValue("pageNo", pageNo);
        params.addParamValue("pageSize", pageSize);
        // Cache loading is turned off for this request.
        params.setLoadCache(false);
        HttpClient.getInstance().request(R.string.bm_api_wallet_list_buy_record, params, callback);
    }

}
