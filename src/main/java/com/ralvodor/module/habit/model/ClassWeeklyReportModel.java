/*
 * Requests one page of a class's weekly habit reports and hands the result to the callback given
 * at construction. requestClassWeeklyReport sends the class id as checkinid plus the page number.
 * The inner handler is created once per model and reused for every request. It parses a success
 * body with GsonUtil and forwards failures to onError.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.ClassWeeklyReportBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.callback.ClassWeeklyReportCallback;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class ClassWeeklyReportModel {
    private HttpCallback handler = new ClassWeeklyReportHandler();
    private ClassWeeklyReportCallback callback;
    
    public ClassWeeklyReportModel(ClassWeeklyReportCallback callback) {
        this.callback = callback;
    }
    
    public void requestClassWeeklyReport(boolean loading, String classId, int page) {
        RequestParams params = new RequestParams();
        // Null is passed for the activity; only the loading flag comes from the caller.
        params.setActivityShowLoading(null, loading);
        params.addParam("checkinid", classId);
        params.addParamValue("page", page);
        HttpClient.getInstance().request(R.string.teacher_habit_report, params, handler);
    }
    
    private class ClassWeeklyReportHandler extends HttpCallback2 {
        @Override
        public void onSuccess(int id, String response) {
            // Only the report request id is handled; responses for any other id are ignored.
            switch (id) {
                case R.string.teacher_habit_report:
                    // The parsed bean goes to the callback without an errcode check, so callers
                    // must inspect errcode themselves.
                    ClassWeeklyReportBean bean = GsonUtil.fromJson(response, ClassWeeklyReportBean.class);
                    callback.onLoaded(bean);
                    break;
            }
        }
    
        @Override
        public void onFailure(int id, Throwable error) {
            switch (id) {
                case R.string.teacher_habit_report:
                    callback.onError();
                    break;
            }
        }
    }
}
