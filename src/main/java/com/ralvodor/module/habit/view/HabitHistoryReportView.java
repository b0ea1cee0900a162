/*
 * MVP view contract that receives a habit history report or is told to show a failure view.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.HabitHistoryReportBean;
import com.ralvodor.mvp_base.MvpView;

public interface HabitHistoryReportView extends MvpView {
    void showHabitHistoryReportList(HabitHistoryReportBean habitListParseBean);

    void showLoadFailView();
}
