/*
 * Builds the query parameters for two paged notification list requests and hands them to the
 * shared HttpClient, which picks the endpoint from a string resource id and reports the response
 * to the caller's callback. Both methods turn off the activity loading indicator and add optional
 * keys only when a value is present. Both also encode the direction flag the same way, with
 * forward sending timeFlag 3 and backward sending 2.
 */
package com.ralvodor.notification;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.windin.notification.R;

public class NotificationRequester implements NotificationContract.NotificationApi {
    @Override
    public void requestList(@Nullable String id, int templateType, int noAckFlag, int page, int count, boolean forward, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(null, false);
        // A null id leaves the key out of the request entirely, rather than sending an empty
        // value.
        if (id != null) {
            params.addParam("id", id);
        }
        if (templateType != -1) {
            // -1 不筛选 全部显示
            params.addParamValue("templateType", templateType);
        }
        params.addParamValue("noAckFlag", noAckFlag);
        params.addParamValue("pageNo", page);
        params.addParamValue("pageSize", count);
        if (forward) {
            params.addParamValue("timeFlag", 3);
        } else {
            params.addParamValue("timeFlag", 2);
        }
        HttpClient.getInstance().request(R.string.notify_parent_list, params, callback);
    }

    @Override
    public void requestFilteredList(@Nullable String id, int ad, @NonNull String kid, String classId, boolean isInnerNotify,
                                    boolean isMine, boolean forward, int noAckFlag, int page, int count, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(null, false);
        params.addParamValue("ad", ad);
        params.addParam("kid", kid);
        // classId is only sent for non-inner notifications. When isInnerNotify is true, any given
        // classId is dropped.
        if (isInnerNotify) {
            params.addParamValue("isInnerNotify", 1);
        } else {
            params.addParamValue("isInnerNotify", 0);
            if (classId != null) {
                params.addParam("classId", classId);
            }
        }
        // Booleans are sent as the integers 1 and 0, matching how isInnerNotify is encoded above.
        params.addParamValue("isMine", isMine ? 1 : 0);
        if (forward) {
            params.addParamValue("timeFlag", 3);
        } else {
            params.addParamValue("timeFlag", 2);
        }
        if (id != null) {
            params.addParam("id", id);
        }
        params.addParamValue("noAckFlag", noAckFlag);
        params.addParamValue("pageNo", page);
        params.addParamValue("pageSize", count);
        HttpClient.getInstance().request(R.string.notify_teacher_list, params, callback);
    }
}
