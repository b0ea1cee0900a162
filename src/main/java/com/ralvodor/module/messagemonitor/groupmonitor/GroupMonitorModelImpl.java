/*
 * Builds the request for a chat group's sensitive-word summary from the kindergarten id and group
 * id, with the cache flag on, and sends it through the shared HttpClient to the endpoint named by
 * a string resource. The caller's callback receives the response.
 */
package com.ralvodor.module.messagemonitor.groupmonitor;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.messagemonitor.R;

public class GroupMonitorModelImpl implements GroupMonitorContract.GroupMonitorModel {


    @Override
    public void requestSensitiveList(int kindergartenId, String groupId, HttpCallback callback) {

        RequestParams params = new RequestParams();
        params.setLoadCache(true);
        params.addParamValue("kindergartenId", kindergartenId);
        params.addParam("groupId", groupId);
        HttpClient.getInstance().request(R.string.bm_api_monitor_chat_group_sensitiveInfo, params, callback);

    }
}
