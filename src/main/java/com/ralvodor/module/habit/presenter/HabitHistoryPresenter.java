/*
 * Presenter for a habit's history report list. loadHistoryReports passes class, habit and page to
 * HabitHistoryModel, which answers through onHistoryLoaded or onLoadFailed.
 */
package com.ralvodor.module.habit.presenter;

import com.ralvodor.bean.HabitHistoryReportBean;
import com.ralvodor.module.habit.model.HabitHistoryModel;
import com.ralvodor.module.habit.view.HabitHistoryReportView;

public class HabitHistoryPresenter {

    private HabitHistoryModel model;
    private HabitHistoryReportView view;
    public String classId;
    public String habitId;

    public HabitHistoryPresenter(HabitHistoryReportView view) {
        this.view = view;
        model = new HabitHistoryModel(this);
    }

    public void loadHistoryReports(boolean isPtr, String classId, String habitId, int pageIndex) {
        model.requestHabitHistory(isPtr, classId, habitId, pageIndex);
    }

    public void onHistoryLoaded(HabitHistoryReportBean historyBean) {
        // The bean is handed over as received, with no null or errcode check, so the view must
        // cope with both.
        view.showHabitHistoryReportList(historyBean);
    }

    public void onLoadFailed() {
        view.showLoadFailView();
    }

}
