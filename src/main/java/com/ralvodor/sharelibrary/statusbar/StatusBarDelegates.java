/*
 * Picks the StatusBarDelegate implementation for the running device, deciding once per process and
 * caching the choice in a static field. The API level sets a base type, then a brand prefix check
 * can override it. Each getDelegate call still builds a new delegate instance, so tint state is
 * never shared between callers.
 */
package com.ralvodor.sharelibrary.statusbar;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 创建当前机型的状态栏实现代理（根据机型，创建一个代理对象）
 */
@SuppressWarnings("unused")
class StatusBarDelegates {

	private static final int TYPE_DEFAULT = 0;
	private static final int TYPE_MIUI = 1;
	private static final int TYPE_MEIZU = 2;
	private static final int TYPE_MARSHMALLOW = 3;
	private static final int TYPE_KITKAT = 4;

	private static String[] BRANDS  = {"xiaomi","meizu","vivo","samsung","huawei","google","smartisan","honor" };
	private static String BRAND_OPPO = "oppo";
	/**
	 * -1 means undecided. The first createDelegate call sets it, and every later call reuses it
	 * without re-reading the brand or version.
	 */
	private static int implType = -1;
	private static final String MIUI_VERSION_PROP = "ro.miui.ui.version.name";

	public static StatusBarDelegate getDelegate(){
		return createDelegate();
	}

	private static StatusBarDelegate createDelegate() {
		StatusBarDelegate delegate;
		if(implType==-1){
			String brand = android.os.Build.BRAND;
			// version:>=6
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				implType = TYPE_MARSHMALLOW;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				implType = TYPE_KITKAT;
			} else {
				implType = TYPE_DEFAULT;
			}
			// Brand rules run after the API check and override it, so a brand starting with
			// BRANDS[1] on API 23 gets TYPE_MEIZU, not TYPE_MARSHMALLOW. Matching is a lowercase
			// prefix test, so "XiaomiPad" also matches BRANDS[0].
			if (!TextUtils.isEmpty(brand)) {

				if (brand.toLowerCase().startsWith(BRANDS[0])) {//Miui
					// A version property of exactly "V9" selects the API 23 delegate even on older
					// levels. There every method does nothing, since each is gated on M.
					if (TextUtils.equals("V9", readMiuiVersion())) {
						implType = TYPE_MARSHMALLOW;
					} else {
						implType = TYPE_MIUI;
					}
				} else if (brand.toLowerCase().startsWith(BRANDS[1])) {//Meizu
					implType = TYPE_MEIZU;
				}
			}
		}

		switch (implType) {
			case TYPE_MIUI:
				delegate = new MiuiStatusBarDelegate();
				break;
			case TYPE_MEIZU:
				delegate = new MeizuStatusBarDelegate();
				break;
			case TYPE_MARSHMALLOW:
				delegate = new MarshmallowStatusBarDelegate();
				break;
			case TYPE_KITKAT:
				delegate = new KitkatStatusBarDelegate();
				break;
			default:
				delegate = new NoOpStatusBarDelegate();
				break;
		}

		return delegate;
	}

	/**
	 * Runs getprop as a separate process and returns the first line it prints. It returns null if
	 * the command can't be started, reading fails, or there is no output; the process is never
	 * waited on.
	 */
	public static String readMiuiVersion() {
		BufferedReader reader = null;
		String version = null;
		try {
			Process process = Runtime.getRuntime()
					.exec("getprop " + MIUI_VERSION_PROP);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()),1024);

			version = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return version;
	}
}
