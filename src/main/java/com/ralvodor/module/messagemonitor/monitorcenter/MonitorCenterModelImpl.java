/*
 * Sends the monitor center request for one kindergarten id through the shared HTTP client, and
 * delivers the raw response to the given callback.
 */
package com.ralvodor.module.messagemonitor.monitorcenter;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.messagemonitor.R;

public class MonitorCenterModelImpl implements MonitorCenterContract.Model {

    @Override
    public void requestSensitiveInfo(int kindergartenId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // Cache loading is turned on here, while both requests in the monitor setting model turn
        // it off.
        params.setLoadCache(true);
        params.addParamValue("kindergartenId", kindergartenId);

        HttpClient.getInstance().request(R.string.bm_api_monitor_chat_all_sensitiveInfo, params, callback);

    }
}
