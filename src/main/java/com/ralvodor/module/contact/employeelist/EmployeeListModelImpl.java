/*
 * Turns each employee-list action into one HttpClient request keyed by a string resource, and
 * passes the caller's HttpCallback2 through unchanged. All three requests carry kindergartenid.
 * Update and delete also carry targetid and turn load-cache off, while the list fetch uses the
 * caller's needCache flag.
 */
package com.ralvodor.module.contact.employeelist;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.contact.R;

public class EmployeeListModelImpl implements EmployeeListContract.EmployeeListModel {

    @Override
    public void fetchEmployeeList(boolean needCache, int kindergartenId, HttpCallback2 callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(needCache);
        params.addParamValue("kindergartenid", kindergartenId);
        HttpClient.getInstance().request(R.string.bm_contact_teacher_contacts_staff, params, callback);
    }

    @Override
    public void updateEmployee(int kindergartenId, long targetId, int updateType, int postId, String classids, HttpCallback2 callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.addParamValue("targetid", targetId);
        params.addParamValue("kindergartenid", kindergartenId);
        // Only the field for the chosen updateType is added: 0 adds postid, 1 adds classids, and
        // any other value sends just the target and kindergarten ids. classids goes in through
        // addParam as a string, while the numeric ids use addParamValue.
        if (updateType == 0) {
            params.addParamValue("postid", postId);
        }
        if (updateType == 1) {
            params.addParam("classids", classids);
        }

        HttpClient.getInstance().request(R.string.bm_contact_teacher_contacts_staff_update, params, callback);
    }

    @Override
    public void deleteEmployee(int kindergartenId, long targetId, HttpCallback2 callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.addParamValue("targetid", targetId);
        params.addParamValue("kindergartenid", kindergartenId);
        HttpClient.getInstance().request(R.string.bm_contact_teacher_contacts_staff_delete, params, callback);
    }
}
