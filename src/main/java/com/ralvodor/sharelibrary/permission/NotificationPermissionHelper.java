/*
 * Decides whether notifications are allowed and, when they are not, shows a settings prompt at
 * most once per two days. The last prompt time and a prompt count are kept in PrefsHelper. From
 * KitKat on, the notification state is read by reflection on AppOpsManager; below KitKat it is
 * assumed allowed.
 */
package com.ralvodor.sharelibrary.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import app.prefs.PrefsHelper;

import com.ralvodor.util.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

public class NotificationPermissionHelper {

    private static final String TAG = "NotificationPermissionManager";

    private static final String KEY_SHOW_COUNT = "NOTIFICATION_TIP_SHOW_COUNT";
    private static final String KEY_LAST_SHOW_TIME = "NOTIFICATION_TIP_LAST_SHOW_TIME";

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public NotificationPermissionHelper() {
    }

    public static boolean isNotificationEnabled(Context context) {

        // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by reflection and called with the
        // app's uid and package; only MODE_ALLOWED counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            ApplicationInfo appInfo = context.getApplicationInfo();

            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the object passed to get is ignored.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (NoSuchFieldException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            } catch (Exception e) {
            }

            // 反射检查失败时视为未开启
            return false;

        } else {
            // Below KitKat notifications are reported as enabled, so showTipIfNeeded never prompts
            // there.
            return true;
        }
    }

    /**
     * 通知权限未开启时弹出提示，并记录弹出时间和次数
     */
    public static void showTipIfNeeded(Context context, String title, String content) {
        int showCount = PrefsHelper.getInt(KEY_SHOW_COUNT, 0);
        if  (!isNotificationEnabled(context)) {
            String lastShowTime = PrefsHelper.getString(KEY_LAST_SHOW_TIME, "");
            // The last prompt time is stored as a string of epoch milliseconds. The interval is
            // compared with 172,800,000 ms, which fits in int arithmetic.
            long timeInterval = System.currentTimeMillis() - StringUtils.parseLong(lastShowTime);
            // 每次弹窗间隔2天
            if (timeInterval > 2 * 24 * 60 * 60 * 1000) {
                PermissionDialogHelper.showNotificationTip(context, title, content);
                // Time and count are written synchronously, so a call within the next two days
                // sees the new time.
                PrefsHelper.putStringSync(KEY_LAST_SHOW_TIME, "" + System.currentTimeMillis());

                showCount++;
                PrefsHelper.putIntSync(KEY_SHOW_COUNT, showCount);
            }
        }
    }

    /**
     * Overwrites the count with 1 after reading it, so this returns true only while the count is
     * still 0; a second call returns false.
     */
    public static boolean isFirstTimeShow() {
        int showCount = PrefsHelper.getInt(KEY_SHOW_COUNT, 0);
        PrefsHelper.putIntSync(KEY_SHOW_COUNT, 1);
        return showCount == 0;
    }
}
