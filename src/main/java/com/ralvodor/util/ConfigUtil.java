/*
 * Static helpers that read application and device state through the Android platform: package
 * version data, manifest meta-data, running processes and services, network connectivity, storage
 * and memory sizes, and Build fields. Manifest meta-data is cached in shared static fields.
 * getMetaData reads it from the PackageManager, and initMetaData loads it and merges
 * caller-supplied strings into that same bundle. The getMeta* readers all go through getMetaData.
 * Most other methods are independent and take a Context per call; isFastClick keeps the last
 * accepted click time in static state, and many methods turn failures into fallback values such as
 * "", 0, -1, false or null.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigUtil {
	/**
	 * Shared sentinel used when the meta-data lookup fails; getMetaData compares by identity, so a
	 * cache holding this instance is not treated as loaded and the lookup is retried.
	 */
	private static Bundle emptyMetaData = new Bundle();
	/**
	 * Cached bundle returned by getMetaData; initMetaData adds its map entries to this same
	 * object.
	 */
	private static Bundle metaData;
	/**
	 * Set only by initMetaData; until then getMetaData queries the PackageManager again on every
	 * call.
	 */
	private static boolean metaDataLoaded;

	/**
	 * Time in milliseconds of the last click isFastClick accepted; it starts at 0, so the first
	 * call is accepted.
	 */
	private static long lastClickTime;

	public static int getSdkInt() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * 当前版本名
	 */
	public static String getVersionName(Context caller) {
		// Any exception, including an unknown package, is printed and yields the empty string.
		try {
			String pkName = caller.getPackageName();
			String versionName = caller.getPackageManager().getPackageInfo(pkName, 0).versionName;
			return versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Fixed string, independent of the installed versionName that getVersionName reads.
	 */
	public static String getCurrentVersion() {
		return "4.25.0";
	}

	/**
	 * 更新版本前一个版本
	 * 
	 */
	public static String getPreviousVersion() {
		return "4.24.0";
	}

	/**
	 * 当前版本编号
	 */
	public static int getVersionCode(Context caller) {
		// Returns 0 when the lookup throws; getVersionCodeOrDefault does the same lookup but falls
		// back to 1.
		try {
			String pkName = caller.getPackageName();
			int versionCode = caller.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			return versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 判断service是否运行
	 */
	public static boolean isServiceRunning(Context context, String servicePkgName) {
		boolean mServiceRunning = false;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services reported by the system are searched, so a service
		// beyond that count is not found.
		ArrayList<ActivityManager.RunningServiceInfo> servicesList = (ArrayList<ActivityManager.RunningServiceInfo>) mActivityManager
				.getRunningServices(30);
		for (int i = 0; i < servicesList.size(); i++) {
			// Compares the argument exactly with the class name of each running service component.
			if (servicesList.get(i).service.getClassName().toString().equals(servicePkgName)) {
				mServiceRunning = true;
				break;
			}
		}
		return mServiceRunning;
	}

	/**
	 * 初始化application的MetaData
	 */
	public static void initMetaData(Context context, Map<String, String> map) {
		// If the lookup below fails, metaData is the empty sentinel, so later getMetaData calls
		// retry, and a successful retry returns a bundle without the entries written here.
		metaDataLoaded = true;
		metaData = getMetaData(context);
		if (map != null) {
			// Entries are stored as strings and overwrite manifest values with the same key.
			for (String s : map.keySet()) {
				String value = map.get(s);
				metaData.putString(s, value);
			}
		}
	}

	public static Bundle getMetaData(Context context) {
		// The cache is returned only after initMetaData has run and a real bundle was loaded;
		// otherwise the manifest is read again.
		if (metaDataLoaded && metaData != null && metaData != emptyMetaData) {
			return metaData;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// An application without meta-data gets a fresh empty Bundle rather than the sentinel,
			// so the cache check can accept it.
			metaData = ai.metaData != null ? ai.metaData : new Bundle();
		} catch (Exception e) {
			// 抓取不到ApplicationInfo的MetaData时使用空的Bundle
			AppLogger.logInfo("获取metaData失败", e);
			metaData = emptyMetaData;
		}
		return metaData;
	}

	/**
	 * 从meta数据中获取配置项：字符串
	 * 
	 * @param key
	 *            配置项的key
	 */
	public static String getMetaString(Context context, String key) {
		// A missing key gives "" from the Bundle default.
		return getMetaData(context).getString(key, "");
	}

	/**
	 * 从meta数据中获取配置项：整型
	 * 
	 * @param key
	 *            配置项的key
	 */
	public static int getMetaInt(Context context, String key) {
		// Bundle returns the default 0 for a missing key and for a value of another type, so a
		// string merged in by initMetaData reads as 0 here.
		return getMetaData(context).getInt(key, 0);
	}

	/**
	 * 从meta数据中获取配置项：长整型
	 * 
	 * @param key
	 *            配置项的key
	 */
	public static long getMetaLong(Context context, String key) {
		return getMetaData(context).getLong(key, 0);
	}

	/**
	 * Synchronized so concurrent callers share one lastClickTime. A call within 500 ms of the last
	 * accepted one returns true without moving the window: after a call accepted at 1000, a call
	 * at 1400 returns true, and one at 1500 returns false and becomes the new reference.
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 检查当前app所在进程是否前台进程
	 * 
	 * @return boolean
	 */
	public static boolean isAppForeground(Context context) {
		context = context.getApplicationContext();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		// A null process list is treated as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}

		// Only a process named exactly as the package counts, so a process such as package:remote
		// is ignored.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * wifi是否可用
	 */
	public static boolean isWifiConnected(Context context) {
		// Any exception, including a null NetworkInfo for the Wi-Fi type, is logged and gives
		// false.
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			AppLogger.logInfo("", e);
		}
		return false;
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context, no active network or any exception gives false; otherwise the network
		// must be both available and connected.
		if (context != null) {
			try {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null) {
					return info.isAvailable() && info.isConnected();
				}
			} catch (Exception e) {
				AppLogger.logInfo("", e);
			}
		}
		return false;
	}

	/**
	 * 安装apk
	 */
	public static void installApk(String absolutePath, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(absolutePath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
		// The current process is killed right after the installer screen is started, so the
		// caller's code after this call does not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 卸载指定uri的应用
	 */
	public static void uninstallPackage(Uri uri, Context context) {
		// Starts the system uninstall screen for the given URI without waiting for its result.
		context.startActivity(new Intent(Intent.ACTION_DELETE, uri));
	}

	public static boolean hasPermission(Context context, String permissionName) {
		PackageManager manager = context.getPackageManager();
		String pkgName = context.getPackageName();
		// Any result other than granted, such as a denial, gives false.
		int priority = manager.checkPermission(permissionName, pkgName);
		return priority == PackageManager.PERMISSION_GRANTED;
	}

	public static HashMap<String, String> getBuildInfo(Context context) {
		HashMap<String, String> infos = new HashMap<String, String>();
		infos.put("SDK_INT", String.valueOf(android.os.Build.VERSION.SDK_INT));
		infos.put("SDK_RELEASE", String.valueOf(android.os.Build.VERSION.RELEASE));

		// Reads every declared field of Build by reflection; get("") works because the receiver is
		// ignored for static fields. String arrays are rendered with Arrays.toString and other
		// values with String.valueOf, and a field that cannot be read is skipped. The fields of
		// the nested VERSION class are not in this list, which is why SDK_INT and RELEASE are
		// added separately.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				String name = field.getName();
				Object obj = field.get("");
				String value;
				if (obj instanceof String[]) {
					String[] arr = (String[]) obj;
					value = Arrays.toString(arr);
				} else {
					value = String.valueOf(obj);
				}
				infos.put(name, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return infos;
	}

	public static HashMap<String, String> getMemoryInfo(Context context) {
		HashMap<String, String> infos = new HashMap<String, String>();
		// All six sizes share one try, so an exception skips the remaining entries and the map is
		// returned with those already added. The external values are -1 when storage is not
		// mounted and are passed to formatSize as is.
		try {
			infos.put("TotalMemorySize", FileSizeUtil.getInstance().formatSize(getTotalMemory(context)));
			infos.put("AvailableMemory", FileSizeUtil.getInstance().formatSize(getAvailableMemory(context)));

			infos.put("TotalExternalMemorySize", FileSizeUtil.getInstance().formatSize(getExternalTotalSize()));
			infos.put("AvailableExternalMemorySize", FileSizeUtil.getInstance().formatSize(getExternalAvailableSize()));

			infos.put("TotalInternalMemorySize", FileSizeUtil.getInstance().formatSize(getInternalTotalSize()));
			infos.put("AvailableInternalMemorySize", FileSizeUtil.getInstance().formatSize(getInternalAvailableSize()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return infos;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getInternalAvailableSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// The size is block size times block count, computed as long: 4096-byte blocks with
		// 1000000 available blocks give 4096000000 bytes.
		long blockSize = stat.getBlockSize();

		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}

	public static long getInternalTotalSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();

		long totalBlocks = stat.getBlockCount();
		return blockSize * totalBlocks;
	}

	public static long getExternalAvailableSize() {
		// -1 marks unmounted external storage rather than a size.
		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();

			long availableBlocks = stat.getAvailableBlocks();
			return blockSize * availableBlocks;
		} else {
			return -1;
		}
	}

	public static long getExternalTotalSize() {
		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();

			long totalBlocks = stat.getBlockCount();
			return blockSize * totalBlocks;
		} else {
			return -1;
		}
	}

	public static long getTotalMemory(Context context) {
		long initial_memory = 0;
		try {
			// Only the first line of /proc/meminfo is read. Every non-digit is stripped and the
			// number is taken as kB units: "MemTotal: 3882344 kB" yields 3882344 * 1024 =
			// 3975520256 bytes.
			FileReader localFileReader = new FileReader("/proc/meminfo");
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 2048);
			String strLine = localBufferedReader.readLine();

			strLine = strLine.substring(strLine.indexOf("MemTotal:"));
			localBufferedReader.close();
			initial_memory = Integer.parseInt(strLine.replaceAll("\\D+", "")) * 1024L;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return initial_memory;
	}

	public static long getAvailableMemory(Context context) {
		// Returns the system-wide available memory in bytes, as reported by
		// ActivityManager.MemoryInfo.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	public static int getVersionCodeOrDefault(Context context) {
		try {
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			return versionCode;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Returns true when no ActivityManager is available, and otherwise the importance test for the
	 * first process named as the package. If no process matches or any exception occurs, it
	 * returns false.
	 */
	public static boolean isAppInBackground(Context context) {
		try {
			String packageName = context.getPackageName();
			ActivityManager am = (ActivityManager) context.getSystemService(Context
					.ACTIVITY_SERVICE);
			if (am != null) {
				List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
						.getRunningAppProcesses();

				for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
					if (processInfo.processName.equals(packageName)) {
						return processInfo.importance !=
								ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
					}
				}
			} else {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 打开设置中的app详情页面
	 */
	public static void openAppSettings(Activity activity) {
		// Opens the system details page for this package through its package: URI.
		Intent localIntent = new Intent();
		localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(localIntent);
	}

	public static String getProcessName(Context ctx) {
		// Tries the lookup up to four times, with i running from 0 to 3, and returns null if every
		// attempt yields an empty name.
		for (int i = 0; i <= 3; i++) {
			String pn = getCurrentProcessName(ctx);
			if (!TextUtils.isEmpty(pn))
				return pn;
		}

		return null;
	}

	public static String readProcessName(int pid) {
		BufferedReader reader = null;
		String str;
		try {
			// Reads the first line of the kernel's cmdline for the pid. trim also strips the
			// trailing NUL characters cmdline uses as separators. Any failure to open or read
			// yields null.
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			str = reader.readLine();
			if (!TextUtils.isEmpty(str)) {
				str = str.trim();
			}
		} catch (Exception e) {
			AppLogger.logError("getProcessName read is fail. exception=" + e);
			str = null;
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					AppLogger.logError("getProcessName close is fail. exception=" + e);
				}
		}

		return str;
	}

	private static String getCurrentProcessName(Context ctx) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> listProcesses = null;
		// Prefers the system's process list, and falls back to /proc only if no entry for this pid
		// has a name.
		if (manager != null) {
			listProcesses = manager.getRunningAppProcesses();
		}
		int curPid = android.os.Process.myPid();

		if (listProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo rapi : manager.getRunningAppProcesses()) {
				if ((rapi.pid == curPid) && !TextUtils.isEmpty(rapi.processName)) {
					return rapi.processName;
				}
			}
		}

		String ret = readProcessName(curPid);
		// A name read from /proc is accepted only when it contains this package name, so
		// package:push passes while an unrelated name gives null.
		return (!TextUtils.isEmpty(ret)) && (ret.contains(ctx.getPackageName())) ? ret : null;
	}

	/**
	 * The device's ANDROID_ID, or "" when it cannot be read.
	 */
	public static String getDeviceId(Context context) {
		try {
			String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The analytics database of this package.
	 */
	public static String getTrackDbName(Context context) {
		// Derived from the package name, so com.example.app gets com.example.app_track.db.
		return context.getPackageName() + "_track.db";
	}
}
