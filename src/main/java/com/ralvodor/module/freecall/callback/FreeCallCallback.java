package com.ralvodor.module.freecall.callback;

import com.ralvodor.bean.FreeCallBean;
import com.ralvodor.parseBean.base.BaseBean;

/**
 * Listener for a free-call request; on failure it receives the parsed BaseBean.
 */
public interface FreeCallCallback {
	public void onRequestStart();
	public void onRequestSuccess(FreeCallBean freeCallBean);
	public void onRequestFail(BaseBean base);
	public void onRequestComplete();
}
