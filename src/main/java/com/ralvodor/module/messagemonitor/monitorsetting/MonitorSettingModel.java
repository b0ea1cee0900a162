/*
 * Sends the two HTTP requests behind the monitor setting screen: one sets the monitoring state and
 * one reads it. Both turn off cache loading and pass the raw response to the caller's callback.
 * They name the kindergarten id parameter differently.
 */
package com.ralvodor.module.messagemonitor.monitorsetting;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.messagemonitor.R;

public class MonitorSettingModel implements MonitorSettingContract.Model {

    @Override
    public void updateAuditState(int kindergartenId, boolean monitorState, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // Cache loading is off, so a stale cached state is not used for a change.
        params.setLoadCache(false);
        params.addParamValue("kid",kindergartenId);
        // The boolean is sent as an int: true becomes 1 and false becomes 0.
        params.addParamValue("auditOpen",monitorState ? 1:0);
        HttpClient.getInstance().request(R.string.bm_api_monitor_setting,params,callback);
    }

    @Override
    public void fetchAuditState(int kindergartenId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        // This request names the id "kindergartenId", while the update request names it "kid".
        params.addParamValue("kindergartenId",kindergartenId);
        HttpClient.getInstance().request(R.string.bm_api_monitor_teacher_kindergarten_getAuditOpen,params,callback);
    }

}
