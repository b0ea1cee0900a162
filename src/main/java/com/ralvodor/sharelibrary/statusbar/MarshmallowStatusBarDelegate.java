/*
 * Sets status bar color and icon shade through the window and decor view APIs from Android 6.0,
 * with each call gated on API 23 so it does nothing on older levels. The style methods first let
 * the window draw the bar background, then set the icon shade, then set the color, since
 * setStatusBarColor takes effect only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. Content
 * layout is left to the caller: setTranslucentContent does nothing here.
 */
package com.ralvodor.sharelibrary.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 6.0以上的实现，直接使用系统API
 */
class MarshmallowStatusBarDelegate implements StatusBarDelegate {

    @Override
    public void setTranslucentContent(Activity activity, ViewGroup container) {

    }

    @Override
    public void setLightStyle(Activity activity) {
        // Passing true to setLightIcons sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark
        // icons, so this style is dark icons on a white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            setLightIcons(activity, true);
            setStatusBarColorRes(activity, android.R.color.white);
        }
    }

    @Override
    public void setDarkStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Lays the content out under a see-through dark bar with light icons, as translucency
            // did; the window draws the bar itself, so later color changes take effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            setLightIcons(activity, false);
            // the platform's scrim for a translucent status bar
            setStatusBarColor2(activity, 0x66000000);
        }
    }

    @Override
    public void setStatusBarColor2(Activity activity, @ColorInt int color) {
        // A null activity is a no-op here; setLightIcons has no such check and needs a non-null
        // activity.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void setStatusBarColorRes(Activity activity, int colorResId) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getColor without a theme resolves the resource to an ARGB int; an unknown id throws
            // Resources.NotFoundException.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }

    @Override
    public void setLightIcons(Activity activity, boolean isLightIcon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int ui = decor.getSystemUiVisibility();
            if (isLightIcon) {
                // 只保留浅色状态栏标志，其余标志被清除
                ui = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Clearing only this bit keeps SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN and any other
                // flags that setDarkStyle or the app set.
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(ui);
        }
    }
}
