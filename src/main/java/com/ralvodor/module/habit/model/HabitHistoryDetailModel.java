/*
 * Loads the detail of one past habit report for a presenter and reports back through three
 * outcomes. requestHabitHistoryDetail sends reportid and checkinid and logs the parameters first.
 * The inner handler parses the body and calls onDetailLoaded only when the bean exists and errcode
 * is 0. A parsed but rejected body goes to onLoadFailed, while a transport failure goes to
 * onReload, so the presenter can tell the two apart.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.HabitHistoryReportDetailBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.presenter.HabitHistoryDetailPresenter;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;

public class HabitHistoryDetailModel {
    private HttpCallback handler = new HabitHistoryDetailHandler();
    private HabitHistoryDetailPresenter view;
    
    public HabitHistoryDetailModel(HabitHistoryDetailPresenter view) {
        this.view = view;
    }
    
    public void requestHabitHistoryDetail(boolean loading, String reportid, String checkinid) {
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(null, loading);
        params.addParam("reportid", reportid);
        params.addParam("checkinid", checkinid);
        // Parameters are written through logError, so they appear at error level.
        AppLogger.logError("historyhabit", "data-->" + params.toString(), new Object[0]);
        HttpClient.getInstance().request(R.string.teacher_habit_recordDetail, params, handler);
    }
    
    
    private class HabitHistoryDetailHandler extends HttpCallback2 {
        @Override
        public void onSuccess(int id, String response) {
            switch (id) {
                case R.string.teacher_habit_recordDetail:
                    AppLogger.logError("habithistory", "----->" + response, new Object[0]);
                    HabitHistoryReportDetailBean bean = GsonUtil.fromJson(response, HabitHistoryReportDetailBean.class);
                    // Example: a body with errcode 1 parses fine but still takes the onLoadFailed
                    // branch.
                    if (bean != null && bean.errcode == 0) {
                        view.onDetailLoaded(bean);
                        // This log runs after the view has been notified and reads the sizes of
                        // both the medals and ranks lists.
                        AppLogger.logError("habithistory", "--bean--->" + bean+"--medals--"+bean.medals.size()+"--ranks--"+bean.ranks.size(), new Object[0]);
                    } else {
                        view.onLoadFailed();
                    }
                    break;
            }
        }
    
        @Override
        public void onFailure(int id, Throwable error) {
            // Logged before the switch, so every failing id is logged, even ones not handled
            // below.
            AppLogger.logError("habithistory", "----->" + error.getMessage(), new Object[0]);
            switch (id) {
                case R.string.teacher_habit_recordDetail:
                    view.onReload();
                    break;
            }
        }
    }
}
