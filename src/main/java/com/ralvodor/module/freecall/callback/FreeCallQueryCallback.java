package com.ralvodor.module.freecall.callback;

import com.ralvodor.bean.FreeCallQueryBean;

/**
 * Listener for a free-call query; onQueryStart comes before the result is delivered.
 */
public interface FreeCallQueryCallback {
	public void onQueryStart();
	public void onQuerySuccess(FreeCallQueryBean queryBean);
}
