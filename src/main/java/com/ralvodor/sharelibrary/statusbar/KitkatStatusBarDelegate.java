/*
 * Colors the status bar by making the window's status bar translucent and painting a
 * SystemBarTintManager tint view behind it. setTranslucentContent must run first, because it
 * creates the tint manager and every color call before that does nothing. The icon method is
 * empty, so both styles only set a black tint.
 */
package com.ralvodor.sharelibrary.statusbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * <p>4.4~6.0以下的沉浸式状态栏设置实现</p>
 * 
 */
class KitkatStatusBarDelegate implements StatusBarDelegate {

	/**
	 * Null until setTranslucentContent runs; the color methods check it and skip silently while it
	 * is null.
	 */
	private com.readystatesoftware.systembartint.SystemBarTintManager tintManager;

	@SuppressLint("InlinedApi")
    @Override
	public void setTranslucentContent(Activity activity, ViewGroup container) {

		// Fitting system windows pads the container by the status bar height so content sits below
		// the now-translucent bar; clipping to padding keeps children out of that strip.
		container.setFitsSystemWindows(true);
		container.setClipToPadding(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(false);
	}

	@Override
	public void setStatusBarColorRes(Activity activity, int colorResId) {
		if (tintManager != null) {
			tintManager.setStatusBarTintResource(colorResId);
		}
	}

	@Override
	public void setLightStyle(Activity activity) {
		setLightIcons(activity, false);
		setStatusBarColorRes(activity, android.R.color.black);
	}

	@Override
	public void setDarkStyle(Activity activity) {
		setLightIcons(activity, false);
		setStatusBarColorRes(activity, android.R.color.black);
	}

    @Override
    public void setStatusBarColor2(Activity activity, @ColorInt int color) {
        if(tintManager!=null){
            // Only opaque white is swapped: 0xffffffff becomes opaque black 0xff000000, while a
            // translucent white such as 0x80ffffff passes through unchanged.
            if(isWhiteColor(color)){
                tintManager.setStatusBarTintColor(0xff000000);
            }else{
                tintManager.setStatusBarTintColor(color);
            }
        }
    }

    /**
     * Empty body, so the icons keep their system shade whatever value is passed, including from
     * the two style methods.
     */
    @Override
    public void setLightIcons(Activity activity, boolean isLightIconStyle) {

    }

    /**
     * Exact ARGB match, so 0xfffffffe or any white with alpha below 0xff returns false.
     */
    public boolean isWhiteColor(@ColorInt int color){
		if(color==0xffffffff){
			return true;
		}
		return false;
	}
}
