/*
 * Callbacks that tell the screen each outcome of requesting or cancelling a free call, including
 * update and quota tips, error text and whether the cancel button can be clicked.
 */
package com.ralvodor.module.freecall.view;

import com.ralvodor.mvp_base.MvpView;

public interface FreeCallView extends MvpView {

	public void onNeedUpdate(String tips);

	public void onOutOfFreeCall(String tips);

	public void onFreeCallFail();

	public void onRequestFreeCallSucess(String sucessFreeCall);

	public void onCancelFreeCallFail();

	public void onCancelFreeCallSucess();

	public void showToast(String string);

	public void setCancelButtonCliable(boolean isCliable);

	public void showToast(int resId);

	public void showErrorMessage(String tips);

}
