/*
 * Contract for the per-device status bar strategies that StatusBarSetter forwards to.
 * Implementations that hold a tint manager need setTranslucentContent called before the color
 * methods take effect.
 */
package com.ralvodor.sharelibrary.statusbar;

import android.app.Activity;
import android.support.annotation.ColorInt;
import android.view.ViewGroup;

interface StatusBarDelegate {

	public void setTranslucentContent(Activity activity, ViewGroup container);

	public void setLightStyle(Activity activity);
	
	public void setDarkStyle(Activity activity);

	@Deprecated
	public void setStatusBarColorRes(Activity activity, int colorResId);

	public void setStatusBarColor2(Activity activity, @ColorInt int color);

	/**
	 * 只能修改魅族、小米、android 6.0+的暗亮模式
	 */
	public void setLightIcons(Activity activity, boolean isLightIconStyle);
}
