/*
 * Requests one page of weekly habit statistics for a kindergarten and passes the outcome to the
 * callback given at construction. The kindergarten id and page number are sent as parameters. A
 * single inner handler, reused for every request, parses a success body with GsonUtil into the
 * report bean and routes failures to onError.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.WeeklyReportBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.callback.WeeklyReportCallback;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class WeeklyReportModel {
    private HttpCallback handler = new WeeklyReportHandler();
    private WeeklyReportCallback callback;
    
    public WeeklyReportModel(WeeklyReportCallback callback) {
        this.callback = callback;
    }
    
    public void requestWeeklyReport(boolean loading, String kindergardenId, int page) {
        RequestParams params = new RequestParams();
        // Null is passed for the activity; the caller chooses only whether a loading indicator
        // shows.
        params.setActivityShowLoading(null, loading);
        params.addParam("kindergartenid", kindergardenId);
        // The page number is an int, so it is added with addParamValue.
        params.addParamValue("page", page);
        HttpClient.getInstance().request(R.string.teacher_habit_stat, params, handler);
    }
    
    
    private class WeeklyReportHandler extends HttpCallback2 {
        @Override
        public void onSuccess(int id, String response) {
            // Only the statistics request id is handled; any other id is ignored.
            switch (id) {
                case R.string.teacher_habit_stat:
                    // The parsed bean is forwarded without an errcode check, so the callback must
                    // inspect errcode itself.
                    WeeklyReportBean bean = GsonUtil.fromJson(response, WeeklyReportBean.class);
                    callback.onLoaded(bean);
                    break;
            }
        }
        
        @Override
        public void onFailure(int id, Throwable error) {
            switch (id) {
                case R.string.teacher_habit_stat:
                    callback.onError();
                    break;
            }
        }
    }
}
