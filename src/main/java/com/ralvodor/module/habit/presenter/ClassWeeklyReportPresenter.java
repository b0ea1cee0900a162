/*
 * Presenter for a class weekly report list. It forwards load requests to ClassWeeklyReportModel
 * and, as that model's callback, turns each result into view updates. Both callbacks stop the
 * loading indicator first, and a missing bean or nonzero errcode is treated like a failure and
 * shows the retry view.
 */
package com.ralvodor.module.habit.presenter;

import com.ralvodor.bean.ClassWeeklyReportBean;
import com.ralvodor.module.habit.callback.ClassWeeklyReportCallback;
import com.ralvodor.module.habit.model.ClassWeeklyReportModel;
import com.ralvodor.module.habit.view.ClassWeeklyReportView;

public class ClassWeeklyReportPresenter implements ClassWeeklyReportCallback {

    private ClassWeeklyReportView view;
    private ClassWeeklyReportModel model;

    public ClassWeeklyReportPresenter(ClassWeeklyReportView view) {
        this.view = view;
        model = new ClassWeeklyReportModel(this);
    }

    public void loadWeeklyReports(boolean isPtr, String checkinId, int pageIndex) {
        model.requestClassWeeklyReport(isPtr, checkinId, pageIndex);
    }

    @Override
    public void onLoaded(ClassWeeklyReportBean classWeeklyReportBean) {
        view.stopLoadingView();
        // errcode 0 is the only success code; any other value ends here without touching the list.
        if (classWeeklyReportBean == null || classWeeklyReportBean.errcode != 0) {
            view.setReTryView();
            return;
        }
        view.showWeeklyReportList(classWeeklyReportBean.reports);
    }

    @Override
    public void onError() {
        view.stopLoadingView();
        view.setReTryView();
    }

}
