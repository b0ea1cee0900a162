/*
 * Reads display metrics, a phone-or-tablet guess, the Android ID and the package version code from
 * a Context. Most size queries go through getMetrics, which takes the default display of the
 * window service and fills a new DisplayMetrics with getDisplayMetrics. getScreenWidth and
 * getScreenHeight return 0 instead of failing when the context or the metrics are null. The
 * limited width and height methods clamp one side against an aspect-ratio limit.
 */
package com.ralvodor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * File : ScreenUtils.java
 * Desc :屏幕信息获取
 */
public class ScreenUtils {
    /**
     * Phone设备
     */
    public static int SCREEN_TYPE_PHONE = 1;

    /**
     * Tablet
     */
    public static int SCREEN_TYPE_TABLET = 2;

    /**
     * 获取屏幕类型(平板或手机)
     *
     * @param activity 上下文对象
     * @return 屏幕类型，分别对应于SCREEN_TYPE_PHONE（手机）和SCREEN_TYPE_TABLET（平板）
     */
    public static int getScreenType(Context activity) {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);

        // 160 * density approximates the dots per inch, so this is the diagonal in inches; for
        // example, 1080x1920 at density 3 gives about 2203 / 480 = 4.6, which counts as a phone.
        double screenInches = Math.sqrt(x + y) / (160 * dm.density);
        // Strictly more than 6 inches counts as a tablet.
        int screenType = screenInches > 6 ? SCREEN_TYPE_TABLET : SCREEN_TYPE_PHONE;

        return screenType;

    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Stays 0 when the context is null or no display is available.
        int width = 0;
        if (context != null) {
            DisplayMetrics dm = getMetrics(context);
            if (dm != null) {
                width = dm.widthPixels;
            }
        }
        return width;

    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        int height = 0;
        if (context != null) {
            DisplayMetrics dm = getMetrics(context);
            if (dm != null) {
                height = dm.heightPixels;
            }
        }
        return height;
    }

    /**
     * 获取DisplayMetrics信息
     */
    public static DisplayMetrics getDisplayMetrics(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * 获取横竖屏尺寸数据
     */
    public static DisplayMetrics getMetrics(Context context) {
        // Stays null when the context is null or there is no default display.
        DisplayMetrics dm = null;
        if (context != null) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            Display display = manager.getDefaultDisplay();
            if (display != null) {
                dm = getDisplayMetrics(display);
            }
        }

        return dm;
    }

    /**
     * 屏幕宽度
     */
    public static int getDisplayWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getWidth();
    }

    /**
     * 返回一个较限制的宽度值
     */
    public static int getLimitedWidth(Context context, double limit) {
        // When the screen is wider than limit allows, the width is cut to height * limit; for
        // example, 1920x1080 with limit 1.5 gives ratio 1.78, so the width is 1620.
        DisplayMetrics dm = getMetrics(context);
        int width = dm.widthPixels;
        if (dm.widthPixels / (double) dm.heightPixels > limit) {
            width = (int) (dm.heightPixels * limit);
        }
        return width;
    }

    /**
     * 返回一个较限制的高度值
     */
    public static int getLimitedHeight(Context context, double limit) {
        DisplayMetrics dm = getMetrics(context);
        int height = dm.heightPixels;
        // The same ratio test as getLimitedWidth. At or below the limit the height becomes width *
        // limit; for example, 1080x1920 with limit 1.5 gives 1620.
        if (dm.widthPixels / (double) dm.heightPixels > limit) {
            height = dm.heightPixels;
        } else {
            height = (int) (dm.widthPixels * limit);
        }
        return height;
    }

    /**
     * 获取AndroidId
     */
    public static String getAndroidId(Context cxt) {
        // The ANDROID_ID value from the secure settings.
        return Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取版本号
     *
     * @return 返回正整型版本号
     */
    public static int getVersionCode(Context cxt) {
        int versionInt = 0;
        try {
            // Returns 0 when the package lookup throws or gives no info.
            PackageInfo info = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
            if (info != null) {
                versionInt = info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return versionInt;
    }

}
