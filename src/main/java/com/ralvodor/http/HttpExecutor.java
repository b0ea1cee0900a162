/*
 * Static helpers that format error and crash reports for LogManager and run background work on two
 * shared thread pools. setAppContext must be called before uploadCrashLog, which does nothing
 * otherwise, and before logErrorDetail can name the failing method from its string resource.
 */
package com.ralvodor.http;

import android.content.Context;
import android.util.Log;

import com.ralvodor.tracker.device.DeviceInfo;
import com.ralvodor.util.LogManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpExecutor {
	/**
	 * Grows threads as needed for independent tasks, while singlePool runs its tasks one at a time
	 * in submission order.
	 */
	private static ExecutorService cachedPool = Executors.newCachedThreadPool();
	private static ExecutorService singlePool = Executors.newSingleThreadExecutor();
	private static Context appContext; //全局
	public static ArrayList<String> logBuffer = new ArrayList<>();

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static void logErrorDetail(int errcode, String responseString, String errorInfo, int methodResId, String params) {
		String method = "system/crash";
		// Without a resource id or a stored context, the report is filed under 'system/crash'.
		if (methodResId != 0 && null != appContext) {
			method = appContext.getString(methodResId);
		}
		String text = String.format("method=%s,\r\nerrorInfo=%s,\r\nparams=%s,\r\nresponseString=%s", method, errorInfo, params, responseString);
		LogManager.getInstance().recordError(text, String.valueOf(errcode));
	}

	public static void uploadCrashLog(Throwable throwable) {
		if (appContext == null) {
			return;
		}
		DeviceInfo deviceInfo = new DeviceInfo(appContext);
		String info = String.valueOf(deviceInfo);
		String text = String.format("errorPublishLogUpload, exceptionData=%s, \r\n" + "throwable=%s", info, Log.getStackTraceString(throwable));
		LogManager.getInstance().recordError(text, "100");
	}

	public static void uploadPatchLog(Throwable throwable, Context context) {
		if (context == null) {
			return;
		}
		DeviceInfo deviceInfo = new DeviceInfo(context);
		String info = String.valueOf(deviceInfo);
		String text = String.format("errorPatchFixLogUpload, exceptionData=%s, \r\n" + "throwable=%s", info, Log.getStackTraceString(throwable));
		LogManager.getInstance().recordError(text, "100");
	}

	public static void executeCached(Runnable runnable) {
		// submit keeps any exception thrown by the runnable inside the returned Future, which is
		// dropped, so such failures are not reported anywhere.
		cachedPool.submit(runnable);
	}

	public static void executeSingle(Runnable runnable) {
		singlePool.submit(runnable);
	}

}
