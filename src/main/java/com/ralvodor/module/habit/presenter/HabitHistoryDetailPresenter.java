/*
 * Presenter for one habit's history detail. Callers set classId and habitId on the public fields,
 * then call loadDetail. HabitHistoryDetailModel reports back through onDetailLoaded, onLoadFailed
 * or onReload, and each of these stops the loading indicator first.
 */
package com.ralvodor.module.habit.presenter;

import com.ralvodor.bean.HabitHistoryReportDetailBean;
import com.ralvodor.module.habit.model.HabitHistoryDetailModel;
import com.ralvodor.module.habit.view.HabitHistoryDetailView;

public class HabitHistoryDetailPresenter {

    private HabitHistoryDetailModel model;
    private HabitHistoryDetailView view;

    public String startDate;
    public String endDate;
    public String classId;
    public String habitId;

    public HabitHistoryDetailPresenter(HabitHistoryDetailView view) {
        this.view = view;
        model = new HabitHistoryDetailModel(this);
    }

    public void loadDetail(boolean isPtr) {
        model.requestHabitHistoryDetail(isPtr, classId, habitId);
    }

    public void onDetailLoaded(HabitHistoryReportDetailBean detailBean) {
        view.stopLoadingView();
        // A null bean or nonzero errcode only stops the loader and leaves the screen unchanged,
        // unlike onLoadFailed and onReload, which show a failure or retry view.
        if (detailBean == null || detailBean.errcode != 0) {
            return;
        }
        view.showHabitHistoryDetailReportList(detailBean);
    }

    public void onLoadFailed() {
        view.stopLoadingView();
        view.onFailLoadView();
    }

    public void setCanShare(boolean canShare) {
        view.isClickCanShare(canShare);
    }

    public void onReload() {
        view.stopLoadingView();
        view.setReTryView();
    }
}
