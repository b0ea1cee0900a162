/*
 * MVP view contract through which a presenter hands over class weekly report rows for display.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.ClassWeeklyReportBean;
import com.ralvodor.mvp_base.MvpView;

import java.util.List;

public interface ClassWeeklyReportView extends MvpView {

	void showWeeklyReportList(List<ClassWeeklyReportBean.ClassWeeklyReport> list);
}
