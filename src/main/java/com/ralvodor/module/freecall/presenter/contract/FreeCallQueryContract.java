package com.ralvodor.module.freecall.presenter.contract;

import com.ralvodor.bean.FreeCallQueryBean;

/**
 * Listener for a free-call query: the parsed result, or a failed request.
 */
public interface FreeCallQueryContract {
	public void onQueryResult(FreeCallQueryBean queryBean);
	public void onQueryFailed();
}
