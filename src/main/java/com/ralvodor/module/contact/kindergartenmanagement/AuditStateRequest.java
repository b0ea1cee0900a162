/*
 * Sends the audit-state request for one kindergarten through the shared HttpClient, naming the
 * endpoint by a string resource and the kindergarten by its id.
 */
package com.ralvodor.module.contact.kindergartenmanagement;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.contact.R;

public class AuditStateRequest implements KindergartenManagementContract.AuditStateModel {
    @Override
    public void requestAuditState(int kindergartenId, HttpCallback callback) {
        RequestParams p = new RequestParams();
        p.setActivityShowLoading(null, false);
        p.addParamValue("kindergartenId", Integer.valueOf(kindergartenId));
        // The callback receives the raw response, and parsing is left to the caller.
        HttpClient.getInstance().request(R.string.bm_contact_teacher_kindergarten_getAuditOpen, p, callback);
    }
}
