package com.ralvodor.notification;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.windin.notification.R;

/**
 * Builds query parameters for the parent and teacher notification lists; both requests send
 * timeFlag 3 when paging forward and 2 otherwise.
 */
public class NotificationRequester implements NotificationContract.NotificationApi {
    @Override
    public void requestList(@Nullable String id, int templateType, int noAckFlag, int page, int count, boolean forward, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // Both list requests turn this flag off before adding parameters; the flag's effect lives
        // in RequestParams.
        params.setEnabled(false);
        // A null id is left out of the query rather than sent empty.
        if (id != null) {
            params.put("id", id);
        }
        // Passing -1 sends no templateType, so every template is listed.
        if (templateType != -1) {
            // -1 不筛选 全部显示
            params.put("templateType", templateType);
        }
        params.put("noAckFlag", noAckFlag);
        params.put("pageNo", page);
        params.put("pageSize", count);
        if (forward) {
            params.put("timeFlag", 3);
        } else {
            params.put("timeFlag", 2);
        }
        HttpClient.getInstance().request(R.string.notify_parent_list, params, callback);
    }

    @Override
    public void requestFilteredList(@Nullable String id, int ad, @NonNull String kid, String classId, boolean isInnerNotify,
                                    boolean isMine, boolean forward, int noAckFlag, int page, int count, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setEnabled(false);
        params.put("ad", ad);
        params.put("kid", kid);
        // classId is only sent for non-inner notifications, and only when it is non-null.
        if (isInnerNotify) {
            params.put("isInnerNotify", 1);
        } else {
            params.put("isInnerNotify", 0);
            if (classId != null) {
                params.put("classId", classId);
            }
        }
        params.put("isMine", isMine ? 1 : 0);
        if (forward) {
            params.put("timeFlag", 3);
        } else {
            params.put("timeFlag", 2);
        }
        if (id != null) {
            params.put("id", id);
        }
        params.put("noAckFlag", noAckFlag);
        params.put("pageNo", page);
        params.put("pageSize", count);
        HttpClient.getInstance().request(R.string.notify_teacher_list, params, callback);
    }
}
