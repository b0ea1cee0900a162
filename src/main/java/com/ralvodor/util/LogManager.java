/*
 * Singleton that writes JSON log records and crash stack traces to files and passes log text to a
 * listener. init must run first: it stores the Context, builds today's log path and the crash
 * directory, and prunes old files, and until then writeLog drops every record. recordError and
 * recordException feed writeBean, which adds page history, memory data and a timestamp, serialises
 * the bean with GsonUtil and writes it through writeLogAuto.
 */
package com.ralvodor.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralvodor.bean.LogBean;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LogManager {

	private Context context;
	private String logPath;
	/**
	 * Limit checked by writeLogAuto: once the day file reaches this size, the next write no longer
	 * appends.
	 */
	private long maxFileSize = 1024 * 1024; // 1M
	/** crash日志最大大小，10K */
	private long maxCrashFileSize = 10 * 1024;
	private static LogManager instance;
	private final long dayMillis = 24 * 60 * 60 * 1000L;
	private long keepDuration = dayMillis * 3;// 日志文件保留时长
	private HashMap<String, String> userData;
	private HashMap<String, String> extData;
	private boolean initialized;
	/**
	 * Day files are named with this pattern and crash files with timeFormat; both sort by string
	 * in the same order as by time, which cleanOldFiles relies on.
	 */
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy_MM_dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private LogListener listener;
	private String fileSuffix = ".txt";
	private int maxPageCount = 5;
	private String lineSeparator = "\r\n";
	/**
	 * Recent page ids from addUserPage, oldest first; every LogBean written holds this same list.
	 */
	private List<String> userPages = new ArrayList<String>();
	private String crashLogPath = "";

	private LogManager() {

	}

	public static LogManager getInstance() {
		if (instance == null)
			instance = new LogManager();
		return instance;
	}

	/**
	 * 初始化当前日志信息
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
		getUserData();
		getExtData();
		Date curDate = new Date();
		String keepDay = dayFormat.format(curDate);
		logPath = buildLogPath(keepDay);
		// 日志目录最多保留3个文件
		cleanOldFiles(new File(logPath).getParent(), 3);
		
		// crashLogPath is filled only by buildLogPath; when context was null it stays empty and
		// crash pruning is skipped.
		if (!TextUtils.isEmpty(crashLogPath)) {
			// 堆栈文件最多保留30个，其上级目录最多保留10个
			cleanOldFiles(crashLogPath, 30);
			cleanOldFiles(new File(crashLogPath).getParent(), 10);
		}

		initialized = true;
	}

	private void cleanOldFiles(String dir, int maxCount) {
		if (dir != null) {
			try {
				File parent = new File(dir);
				File[] flies = parent.listFiles();
				if (flies != null && flies.length > maxCount) {
					List<File> fileList = Arrays.asList(flies);
					// Files sort by path name, so the first size minus maxCount entries are the
					// oldest and get deleted; for example 5 day files with maxCount 3 give end 2.
					// Directories count toward the total but are never deleted.
					Collections.sort(fileList);
					int end = fileList.size() - maxCount;
					for (int i = 0; i < end; i++) {
						File f = fileList.get(i);
						if (f.isFile() && f.exists()) {
							f.delete();
						}
					}
				}
			} catch( Exception e ) {
				AppLogger.logInfo("清理日志文件出错", e);
			}
		}
	}

	/**
	 * 单个日志文件的最大大小
	 * 
	 * @param size
	 */
	public void setMaxFileSize(long size) {
		maxFileSize = size;
	}

	/**
	 * 日志及堆栈文件最大保留时长
	 * 
	 * @param keepFilesInMills
	 */
	public void setKeepDuration(long keepFilesInMills) {
		keepDuration = keepFilesInMills;
	}

	/**
	 * 最大堆栈日志大小
	 * 
	 * @param size
	 */
	public void setMaxCrashFileSize(long size) {
		maxCrashFileSize = size;
	}

	/**
	 * 设置最大页面记录数量
	 * 
	 * @param count
	 */
	public void setMaxPageCount(int count) {
		this.maxPageCount = count;
	}

	/**
	 * 用户层设置的page数据
	 * 
	 * @param pageId
	 */
	public void addUserPage(String pageId) {
		// The size check comes before the add, so the list can hold maxPageCount + 1 ids: with the
		// default 5 it grows to 6, and the seventh add drops the oldest.
		if (userPages.size() > maxPageCount) {
			userPages.remove(0);
		}
		userPages.add(pageId);
	}

	/**
	 * 用户层手动添加自定义字段
	 * 
	 * @param key
	 * @param value
	 */
	public void putUserData(String key, String value) {
		HashMap<String, String> data = getUserData();
		data.put(key, value);
	}

	/**
	 * 获取user数据
	 * 
	 * @return
	 */
	public HashMap<String, String> getUserData() {
		if (userData == null) {
			userData = ConfigUtil.getBuildInfo(context);
		}
		return userData;
	}

	/**
	 * 用户层手动添加自定义字段
	 * 
	 * @param key
	 * @param value
	 */
	public void putExtData(String key, String value) {
		HashMap<String, String> data = getExtData();
		data.put(key, value);
	}

	/**
	 * 获取额外数据
	 * 
	 * @return
	 */
	public HashMap<String, String> getExtData() {
		// Each call merges a fresh memory snapshot into the existing map, so keys added by
		// putExtData stay unless a snapshot key has the same name.
		if (extData == null) {
			extData = ConfigUtil.getMemoryInfo(context);
		} else {
			extData.putAll(ConfigUtil.getMemoryInfo(context));
		}
		return extData;
	}

	private String buildLogPath(String dayPath) {
		if( context == null )
			return "";
		String path;
		String pkgName = context.getPackageName();
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		// External storage is used only when it is mounted; otherwise logs and crash files go
		// under the app cache directory.
		if( mounted ) {
			path = String.format("%s/beiliao/log/%s/%s%s", rootPath, pkgName, dayPath, fileSuffix);
			crashLogPath = String.format("%s/beiliao/CrashLogs/%s", rootPath, pkgName);
		} else {
			path = context.getCacheDir() + "/log/" + dayPath + fileSuffix;
			crashLogPath = context.getCacheDir() + "/CrashLogs";
		}

		return path;
	}

	private void writeLog(String logContent, boolean append) {
		if( initialized && !TextUtils.isEmpty(logContent) ) {
			logContent = logContent + lineSeparator + lineSeparator;
			boolean flag;
			if( append )
				flag = FileUtils.getInstance().appendToFile(logContent, logPath);
			else
				flag = FileUtils.getInstance().writeToFile(logContent, logPath);
			AppLogger.logVerbose("保存日志到文件，flag=" + flag + ",append=" + append + ",path=" + logPath);
		}
	}

	private void reportLog(String errorContent, boolean immediate) {
		boolean report = context != null && ConfigUtil.isNetworkAvailable(context);
		// Immediate reports also need wifi; deferred ones only need a network.
		if( report && (ConfigUtil.isWifiConnected(context) || !immediate) ) {
			if( listener != null )
				listener.onLog(errorContent);
		}
	}

	public String getStackTrace(Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		Throwable cause = throwable.getCause();
		// printStackTrace already prints the cause chain; this loop then appends each cause's full
		// trace again, separated by lineSeparator.
		while( cause != null ) {
			cause.printStackTrace(printWriter);
			printWriter.append(lineSeparator);
			cause = cause.getCause();
		}
		printWriter.close();
		return stringWriter.toString();
	}

	private void writeLogAuto(String logContent) {
		try {
			// File.length is 0 for a missing file, so the day's first record appends to a new
			// file; at or past maxFileSize writeLog gets append=false and calls writeToFile
			// instead.
			long currentFileSize = new File(logPath).length();
			writeLog(logContent, currentFileSize < maxFileSize);
		} catch( Exception e ) {
			AppLogger.logInfo("", e);
		}
	}

	/**
	 * 获取day天前(1或2)的日志文件，其他值返回当前日志文件
	 * 
	 * @param day
	 * @return
	 */
	public File getLogFile(int day) {
		File f = null;
		try {
			String path = logPath;
			// Only 1 or 2 days back are recognised: day 2 subtracts 2 * 86,400,000 ms from now and
			// formats that day; any other value returns logPath as fixed by init, even after
			// midnight.
			if( day == 1 || day == 2 ) {
				Date date = new Date();
				date.setTime(date.getTime() - (day * dayMillis));
				String keepDay = dayFormat.format(date);
				path = buildLogPath(keepDay);
			}
			f = new File(path);
		} catch( Exception e ) {
			AppLogger.logInfo("", e);
		}
		return f;
	}

	public boolean deleteLogFile(int day) {
		boolean deleted = false;
		try {
			String path = logPath;
			if( day == 1 || day == 2 ) {
				Date date = new Date();
				date.setTime(date.getTime() - (day * dayMillis));
				String keepDay = dayFormat.format(date);
				path = buildLogPath(keepDay);
			}
			deleted = new File(path).delete();
		} catch( Exception e ) {
			AppLogger.logInfo("", e);
		}
		return deleted;
	}

	public void reportCurrentLog(boolean immediate) {
		try {
			String content = FileUtils.getInstance().readFile(logPath);
			reportLog(content, immediate);
		} catch( Exception e1 ) {
			AppLogger.logInfo("", e1);
		}
	}

	public void recordException(Throwable throwable, boolean immediate) {
		try {
			// 记录日志
			String stackTrace = getStackTrace(throwable);
			// A crash is logged as type "101" in the day log, offered to the listener, then saved
			// as its own file under crashLogPath, named by the current second.
			LogBean bean = new LogBean("101");
			bean.errorData = stackTrace;
			writeBean(bean);
			reportLog(stackTrace, immediate);
			// 记录堆栈文件
			String name = timeFormat.format(new Date()) + fileSuffix;
			String crashPath = new File(crashLogPath, name).getAbsolutePath();
			FileUtils.getInstance().writeToFile(stackTrace, crashPath);
		} catch( Exception e1 ) {
			AppLogger.logInfo("", e1);
		}
	}

	public void setListener(LogListener listener) {
		this.listener = listener;
	}

	public void writeBean(LogBean bean) {
		if( bean != null ) {
			// Every record written while the day file is still under 200 bytes gets user data, not
			// only the very first one.
			if( logPath != null && new File(logPath).length() < 200 ) {// 第一次写用户数据
				bean.userData = getUserData();
			}
			// The list and map are assigned, not copied; the bean is serialised at once in
			// writeLogAuto, so later changes do not alter the line already written.
			bean.userPage = this.userPages;
			getExtData().put("currentTime", timeFormat.format(new Date()));
			bean.extData = this.extData;
			writeLogAuto(GsonUtil.toJson(bean));
		}
	}

	public void recordError(String errorData, String errorType) {
		if( !TextUtils.isEmpty(errorData) ) {
			LogBean bean = new LogBean(errorType);
			bean.errorData = errorData;
			writeBean(bean);
		}
	}

	/**
	 * Receives the text reportLog forwards; only one listener is kept, and setListener replaces
	 * it.
	 */
	public static interface LogListener {
		void onLog(String log);
	}
}
