/*
 * Callbacks through which the free-call history screen receives its list data and toast messages,
 * and learns that an item was deleted.
 */
package com.ralvodor.module.freecall.view;

import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.mvp_base.MvpView;

public interface FreeCallHistoryView extends MvpView {

	public void setHistoryListData(FreeCallHistoryBean freeCallHistoryBean);

	public void showToast(String msg);

	public void showToast(int resId);

	public void onDeleteItemSucess();

}
