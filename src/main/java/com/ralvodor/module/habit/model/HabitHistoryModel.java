/*
 * Loads one page of past records for a habit template in a class and hands the parsed bean to the
 * presenter. requestHabitHistory sends checkinid, templateid and the page number, logging the
 * parameters first. The inner handler logs the raw body, parses it and calls onHistoryLoaded. When
 * the request fails it calls onLoadFailed instead.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.HabitHistoryReportBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.presenter.HabitHistoryPresenter;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;

public class HabitHistoryModel {
    private HttpCallback handler = new HabitHistoryHandler();
    private HabitHistoryPresenter view;
    
    public HabitHistoryModel(HabitHistoryPresenter view) {
        this.view = view;
    }
    
    public void requestHabitHistory(boolean loading, String checkinid, String templateid, int page) {
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(null, loading);
        params.addParam("checkinid", checkinid);
        params.addParam("templateid", templateid);
        // The page number goes through addParamValue as an int, while the string ids use addParam.
        params.addParamValue("page", page);
        AppLogger.logError("habithistory", "data------》" + params.toString(), new Object[0]);
        HttpClient.getInstance().request(R.string.teacher_habit_pastRecord, params, handler);
    }
    
    
    private class HabitHistoryHandler extends HttpCallback2 {
        @Override
        public void onSuccess(int id, String response) {
            switch (id) {
                case R.string.teacher_habit_pastRecord:
                    AppLogger.logError("habithistory", "----->" + response, new Object[0]);
                    HabitHistoryReportBean bean = GsonUtil.fromJson(response, HabitHistoryReportBean.class);
                    // There is no null or errcode check here, unlike the detail model, so the
                    // presenter receives the bean exactly as GsonUtil returns it.
                    view.onHistoryLoaded(bean);
                    break;
            }
        }
    
        @Override
        public void onFailure(int id, Throwable error) {
            // Logged before the switch for any failing id; for the matching id the same message is
            // logged a second time after the presenter is notified.
            AppLogger.logError("habithistory", "----->" + error.getMessage(), new Object[0]);
            switch (id) {
                case R.string.teacher_habit_pastRecord:
                    view.onLoadFailed();
                    AppLogger.logError("habithistory", "----->" + error.getMessage(), new Object[0]);
                    break;
            }
        }
    }
}
