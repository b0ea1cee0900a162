/*
 * Gives an activity one entry point for status bar changes, forwarding each call to the delegate
 * chosen for the device at construction. Every method checks the activity for null and does
 * nothing when it is. setupTranslucent also needs the container and should come first, since the
 * tint-based delegates ignore color calls until it runs.
 */
package com.ralvodor.sharelibrary.statusbar;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 状态栏颜色及图标（黑、白）修改类
 */
public class StatusBarSetter {
	//成员变量
	private Activity activity;
	private ViewGroup container;
	private StatusBarDelegate delegate;

	public StatusBarSetter(Activity activity, ViewGroup container) {
		// Each setter gets its own delegate, so any tint manager it creates belongs to this setter
		// only.
		delegate=StatusBarDelegates.getDelegate();

		this.activity = activity;
		this.container = container;
	}

	/**
	 * 修改页面状态栏沉浸式
	 */
	public void setupTranslucent() {
		if (activity != null && container != null) {
			delegate.setTranslucentContent(activity, container);
		}
	}

	/**
	 * 亮色状态栏
	 */
	public void setLightStyle() {
		if (activity != null) {
			delegate.setLightStyle(activity);
		}
	}

	/**
	 * 深色样式状态栏
	 */
	public void setDarkStyle() {
		if (activity != null) {
			delegate.setDarkStyle(activity);
		}
	}

	/**
	 * 沉浸式状态栏背景 （自定义）
	 */
	public void setStatusBarColor(int color) {
		if (activity != null) {
		    delegate.setStatusBarColor2(activity, color);
		}
	}

	/**
	 * @deprecated 沉浸式状态栏背景，(白色等)
	 */
	@Deprecated
	public void setStatusBarColorRes(int colorRes) {
		if (activity != null) {
			delegate.setStatusBarColorRes(activity, colorRes);
		}
	}

	/**
	 * 修改状态栏图标的暗亮模式（魅族、小米、6.0+有效）
	 */
	public void setLightIcons(boolean isLight) {
		if (activity != null) {
			delegate.setLightIcons(activity, isLight);
		}
	}
}
