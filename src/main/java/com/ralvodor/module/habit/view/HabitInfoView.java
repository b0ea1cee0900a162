package com.ralvodor.module.habit.view;

import android.widget.BaseExpandableListAdapter;

import com.ralvodor.mvp_base.MvpView;

/**
 * The presenter passes a ready expandable adapter rather than raw list data.
 */
public interface HabitInfoView extends MvpView {

	void showHabitList(BaseExpandableListAdapter adapter);

	void showEmpty(int emptyViewType);

	void showFailed();

	/**
	 * 展示头部状态数据
	 *
	 * @param type            数据类型
	 * @param state           状态文字
	 * @param publishDataText 公布数据的文字
	 */
	void showHeaderState(int type, String state, String publishDataText);

	/** 展示进度条数据 */
	void showProgressView(float progress, int progressColor, int bgColor, String iconUrl);

	/** 展示天数信息 */
	void showDayInfo(int days);
}
