package com.ralvodor.module.freecall.callback;

import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.parseBean.base.BaseBean;

/**
 * Listener for a call-history request, with separate start, success, fail and complete hooks.
 */
public interface FreeCallHistoryCallback {
	public void onHistoryStart();
	public void onHistorySuccess(FreeCallHistoryBean historyBean);
	public void onHistoryFail(BaseBean base);
	public void onHistoryComplete();
}
