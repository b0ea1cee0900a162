/*
 * Changes the status bar for the brand that StatusBarDelegates matches with BRANDS[0] when its
 * version property is not "V9". A SystemBarTintManager tint view supplies the color, and a
 * reflective call to the window's setExtraFlags sets the icon shade. setTranslucentContent must
 * run before the color calls, which otherwise do nothing. Both styles request dark icons on a
 * white tint.
 */
package com.ralvodor.sharelibrary.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MIUI实现
 */
class MiuiStatusBarDelegate implements StatusBarDelegate {


    /**
     * Created by setTranslucentContent; while it is null, the color methods skip without error.
     */
    private com.readystatesoftware.systembartint.SystemBarTintManager tintManager;

    @Override
    public void setTranslucentContent(Activity activity, ViewGroup container) {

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
        setLightIcons(activity, true);
        setStatusBarColorRes(activity, android.R.color.white);
    }

    @Override
    public void setDarkStyle(Activity activity) {
        setLightIcons(activity, true);
        setStatusBarColorRes(activity, android.R.color.white);
    }


    @Override
    public void setStatusBarColor2(Activity activity, @ColorInt int color) {
        if (tintManager != null) {
            tintManager.setStatusBarTintColor(color);
        }
    }

    @Override
    public void setLightIcons(Activity activity, boolean isLightIconStyle) {
        // The flag passes straight through, so true requests the dark-mode flag.
        setMiuiDarkIcons(activity, isLightIconStyle);
    }

    public boolean setMiuiDarkIcons(Activity activity, boolean dark) {
        boolean result = true;
        // Needs a non-null activity: getWindow is called before the try, so null throws
        // NullPointerException instead of returning false.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // This succeeds only if the field is static, because getInt then ignores its object
            // argument; otherwise the catch returns false.
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The second argument is always the flag and the first is the flag or 0, so true
            // passes (flag, flag) and false passes (0, flag).
            extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            // Any failure, such as the class, field or method being absent, is printed and
            // reported as false.
            e.printStackTrace();
            result = false;
        }
        return result;
    }

}
