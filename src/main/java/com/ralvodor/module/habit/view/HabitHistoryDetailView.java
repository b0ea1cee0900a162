/*
 * MVP view contract for a habit history detail report: deliver the report, toggle whether sharing
 * is clickable, or show a load failure.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.HabitHistoryReportDetailBean;
import com.ralvodor.mvp_base.MvpView;

public interface HabitHistoryDetailView extends MvpView {
    void showHabitHistoryDetailReportList(HabitHistoryReportDetailBean habitHistoryReportDetailBean);
    void isClickCanShare(boolean isClick);
    void onFailLoadView();
}
