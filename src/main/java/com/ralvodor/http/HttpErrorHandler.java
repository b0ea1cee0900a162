/*
 * Shows server error messages as long toasts, at most one per second; showBeanError forwards a
 * BasisBean's errcode and errmsg.
 */
package com.ralvodor.http;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ToastUtils;

/**
 * Http请求错误处理类
 */
public class HttpErrorHandler {
	private static long lastToastTime;


	public static void showErrorToast(Context context, int errcode, String errmsg) {
		AppLogger.logVerbose("context=" + context + ", errcode=" + errcode + ", errmsg=" + errmsg);
		// An errcode of 0 or an empty message shows nothing and leaves the throttle untouched.
		if (context != null && !TextUtils.isEmpty(errmsg) && errcode != 0) {
			long current = System.currentTimeMillis();
			if (!TextUtils.isEmpty(errmsg) && (current - lastToastTime) > 1000) {
				ToastUtils.showToastLong(context, errmsg);
			}
			// The timestamp is updated even when the toast is suppressed, so errors arriving every
			// 800 ms show only the first toast.
			lastToastTime = current;
		}
	}

	/**
	 * BasisBean的错误信息
	 */
	public static void showBeanError(Context context, BasisBean basisBean) {
		if (basisBean != null) {
			showErrorToast(context, basisBean.errcode, basisBean.errmsg);
		}
	}

}
