/*
 * Interface a presenter uses to push the free-call contact lists, the remaining call count and
 * messages to its screen.
 */
package com.ralvodor.module.freecall.view;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.mvp_base.MvpView;

import java.util.List;

public interface FreeCallContactView extends MvpView {

	/**
	 * Contacts arrive as two separate lists, a header group and the rest.
	 */
	public void setContactList(List<FreeCallContactBean> headerContacts, List<FreeCallContactBean> otherContacts);

	public void showToast(String sms);

	public void showToast(int resId);

	/**
	 * 更新界面
	 */
	public void setUpdateView();

	public void setRemainTimes(int times);
}
