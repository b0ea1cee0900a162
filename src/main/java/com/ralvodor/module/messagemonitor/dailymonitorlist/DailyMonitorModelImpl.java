/*
 * Builds the paged list request for monitored chat messages and sends it through the shared
 * HttpClient, passing the caller's callback straight through.
 */
package com.ralvodor.module.messagemonitor.dailymonitorlist;

import android.text.TextUtils;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.messagemonitor.R;

public class DailyMonitorModelImpl implements DailyMonitorContract.DailyMonitorModel {

    @Override
    public void requestList(int kindergartenId, String groupId, int page, int pageSize, int isToday, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.addParamValue("kindergartenId", kindergartenId);
        // A null or empty groupId leaves the parameter out, so the request is not narrowed to one
        // chat group.
        if (!TextUtils.isEmpty(groupId)) {
            params.addParam("groupId", groupId);
        }
        params.addParamValue("isToday", isToday);
        params.addParamValue("page", page);
        params.addParamValue("pageSize", pageSize);

        // The endpoint is taken from a string resource rather than written out here.
        HttpClient.getInstance().request(R.string.bm_api_monitor_chat_sensitive_list, params, callback);
    }
}
