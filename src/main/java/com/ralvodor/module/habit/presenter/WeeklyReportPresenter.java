/*
 * Presenter for a weekly report list. loadReports forwards an id and page index to
 * WeeklyReportModel. As the model's callback, this class stops the loader, then shows reports only
 * when the bean exists with errcode 0, and shows the retry view otherwise.
 */
package com.ralvodor.module.habit.presenter;

import com.ralvodor.bean.WeeklyReportBean;
import com.ralvodor.module.habit.callback.WeeklyReportCallback;
import com.ralvodor.module.habit.model.WeeklyReportModel;
import com.ralvodor.module.habit.view.WeeklyReportView;

public class WeeklyReportPresenter implements WeeklyReportCallback {

    private WeeklyReportView view;
    private WeeklyReportModel model;

    public WeeklyReportPresenter(WeeklyReportView view) {
        this.view = view;
        model = new WeeklyReportModel(this);
    }

    /**
     * isPtr is passed through untouched; the model decides how it affects the request.
     */
    public void loadReports(boolean isPtr, String id, int pageIndex) {
        model.requestWeeklyReport(isPtr, id, pageIndex);
    }

    @Override
    public void onLoaded(WeeklyReportBean weeklyReportBean) {
        view.stopLoadingView();
        if (weeklyReportBean == null || weeklyReportBean.errcode != 0) {
            view.setReTryView();
            return;
        }
        view.showWeeklyReportList(weeklyReportBean.reports);
    }

    @Override
    public void onError() {
        view.stopLoadingView();
        view.setReTryView();
    }

}
