/*
 * Changes the status bar for the brand that StatusBarDelegates matches with BRANDS[1]. A
 * SystemBarTintManager tint view supplies the color, and a reflective write to a vendor field of
 * WindowManager.LayoutParams sets the icon shade. setTranslucentContent must be called before any
 * color method because it creates the tint manager, while icon changes work without it. Both
 * styles set the dark-icon bit and a white tint.
 */
package com.ralvodor.sharelibrary.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 魅族状态栏，分别用反射实现
 */
class MeizuStatusBarDelegate implements StatusBarDelegate {

    /**
     * Null until setTranslucentContent runs; the color methods skip silently while it is null.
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
        // The flag is forwarded unchanged, so true sets the dark-icon bit and false clears it.
        setMeizuDarkIcons(activity, isLightIconStyle);
    }

    /**
     * Reads a bit mask and the params' flag word by reflection, sets or clears that bit, and
     * reapplies the params to the window. It returns false for a null activity, or when either
     * field is missing or any reflective step throws; the exception itself is dropped.
     */
    public boolean setMeizuDarkIcons(Activity activity, boolean dark) {
        boolean result = true;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // getInt(null) succeeds only for a static field, so the mask is read as a class
                // constant; otherwise the catch returns false.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // Only the mask bit changes: if the mask is 0x200 and the word is 0x1, true
                    // gives 0x201 and false gives 0x1.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The new word is only on the params object until setAttributes makes the window
                // apply it.
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
}
