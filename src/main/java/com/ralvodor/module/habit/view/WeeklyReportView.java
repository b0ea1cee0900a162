/*
 * MVP view contract that receives the list of weekly report rows to display.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.WeeklyReportBean;
import com.ralvodor.mvp_base.MvpView;

import java.util.List;

public interface WeeklyReportView extends MvpView {

	void showWeeklyReportList(List<WeeklyReportBean.WeeklyReport> list);
}
