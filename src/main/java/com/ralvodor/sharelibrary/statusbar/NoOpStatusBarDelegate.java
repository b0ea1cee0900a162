/*
 * Implements every StatusBarDelegate method as an empty body. StatusBarDelegates returns it below
 * KitKat when no brand rule matched, and for any unrecognized type.
 */
package com.ralvodor.sharelibrary.statusbar;

import android.app.Activity;
import android.support.annotation.ColorInt;
import android.view.ViewGroup;

/**
 * 不支持的品牌实现，直接返回。
 * 
 */
class NoOpStatusBarDelegate implements StatusBarDelegate {

	@Override
	public void setTranslucentContent(Activity activity, ViewGroup container) {

	}

	@Override
	public void setLightStyle(Activity activity) {

	}

	@Override
	public void setStatusBarColorRes(Activity activity, int colorResId) {

	}

	@Override
	public void setDarkStyle(Activity activity) {

	}

	@Override
	public void setStatusBarColor2(Activity activity,@ColorInt int color) {

	}

	@Override
	public void setLightIcons(Activity activity, boolean isLightIconStyle) {

	}

}
