package com.ralvodor.module.freecall.presenter.contract;

import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.parseBean.base.BaseBean;

/**
 * Listener for a call-history request and a record deletion, each with its result and failure.
 */
public interface FreeCallHistoryContract {
	public void onHistoryResult(FreeCallHistoryBean historyBean);
	public void onHistoryFailed();
	public void onDeleteResult(BaseBean base);
	public void onDeleteFailed();
}
