package com.ralvodor.module.freecall.presenter.contract;

import com.ralvodor.bean.FreeCallBean;
import com.ralvodor.parseBean.base.BaseBean;

/**
 * Listener for a free-call request and its hang-up; a parsed reply comes with its bean.
 */
public interface FreeCallContract {
	public void onCallResult(FreeCallBean freeCallBean);
	public void onCallFailed();
	public void onCancelResult(BaseBean base);
	public void onCancelFailed();
}
