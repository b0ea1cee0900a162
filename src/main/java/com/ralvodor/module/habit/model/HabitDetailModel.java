/*
 * Sends a habit detail request carrying the task, check-in and template ids, all as string
 * parameters.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

public class HabitDetailModel {
    /**
     * No handler is kept here: the supplied callback receives the raw response directly and does
     * its own parsing.
     */
    public void requestHabitDetail(boolean loading, String taskId, String checkInId, String templateId,
            HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(null, loading);
        params.addParam("taskid", taskId);
        params.addParam("checkinid", checkInId);
        params.addParam("templateid", templateId);
        HttpClient.getInstance().request(R.string.teacher_habit_detail, params, callback);
    }
}
