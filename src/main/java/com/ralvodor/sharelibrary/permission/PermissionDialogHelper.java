/*
 * Builds ConfirmDialog prompts for a missing permission and for disabled notifications. On older
 * systems each dialog has one OK button. On newer ones it has two, and the confirm button opens a
 * settings screen, with a toast if that launch throws. The notification dialog also reports
 * display, setting and close events to EventTracker.
 */
package com.ralvodor.sharelibrary.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

public class PermissionDialogHelper {

    public static void showPermissionTip(Context context, String permissionName, int resId) {
        // Resolves the message resource and delegates to the string overload.
        showPermissionTip(context, permissionName, context.getString(resId));
    }

    public static void showPermissionTip(final Context context, String permissionName, String permissionMsg) {
        final boolean isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        // Concatenation keeps the format arguments non-null; a null input shows as the text null.
        final String name = "" + permissionName;
        final String des = "" + permissionMsg;
        // Below API 23 bm_permission_tip is used and from 23 on bm_permission_tip_m; both take app
        // name, permission name and message, in that order.
        final String content = isLegacy ? context.getString(R.string.bm_permission_tip,
                getAppName(context), name, des ) : context.getString(R.string.bm_permission_tip_m,
                getAppName(context), name, des);
        DialogConfirmBean confirmBean = new DialogConfirmBean();
        final ConfirmDialog dialog = new ConfirmDialog(context);
        confirmBean.mTitle = "权限提示";
        confirmBean.mContent = content;
        confirmBean.mOkText = isLegacy ? "确定" : "去设置";
        // 1：仅确定按钮，0：双按钮
        confirmBean.btnType = isLegacy ? 1 : 0;
        confirmBean.mOnClickBtn = new DialogBtnClickListener() {
            @Override
            public void onItemClick3(View v, int which) {
                switch (which) {
                    case 1:
                        // Only which == 1 on API 23 or later launches settings; other cases do
                        // nothing more here.
                        if (!isLegacy) {
                            try {
                                // This action opens the general application settings screen, not
                                // this app's details page.
                                Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showCenterToast(context, "跳转权限设置界面失败，请尝试自行去设置界面打开权限");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        };
        dialog.setConfirmBean(confirmBean);
        dialog.show();
    }

    private static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        int labelRes = info.labelRes;
        // A zero labelRes means the label is stored as plain text in nonLocalizedLabel, not as a
        // resource.
        return labelRes == 0 ? info.nonLocalizedLabel.toString() : context.getString(labelRes);
    }

    public static void showNotificationTip(@NonNull Context context, @Nullable String title, @Nullable String content) {
        final boolean isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        String defContent = context.getString(R.string.bm_notification_permission_tip);
        DialogConfirmBean confirmBean = new DialogConfirmBean();
        final ConfirmDialog dialog = new ConfirmDialog(context);
        // A null title or content falls back to the default title or the
        // bm_notification_permission_tip string.
        confirmBean.mTitle = title == null ? "通知权限提示" : title;
        confirmBean.mContent = content == null ? defContent : content;
        confirmBean.mOkText = isLegacy ? "确定" : "设置开启";
        confirmBean.btnType = isLegacy ? 1 : 0;
        confirmBean.setContentGravity(Gravity.LEFT);
        confirmBean.mOnClickBtn = new DialogBtnClickListener() {

            @Override
            public void onItemClick3(View v, int which) {
                switch (which) {
                    case 1:
                        if (!isLegacy) {
                            // The settings event is logged only when a launch was attempted; on
                            // pre-KitKat systems which == 1 logs nothing.
                            openNotificationSettings(context);
                            EventTracker.onEvent(context, R.string.event_push_windows_setting);
                        }
                        break;
                    default:
                        // Every button other than which == 1 is logged as a close.
                        EventTracker.onEvent(context, R.string.event_push_windows_close);
                        break;
                }
            }

        };
        dialog.setConfirmBean(confirmBean);
        dialog.show();
        // The display event is logged once per dialog, after show().
        EventTracker.onEvent(context, R.string.event_push_windows_display);
    }

    private static void openNotificationSettings(Context context) {
            try {
                // The package goes into the app_package and app_uid extras and also into
                // EXTRA_APP_PACKAGE, so the settings screen finds it under either key.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

                    context.startActivity(intent);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                ToastUtils.showCenterToast(context, "跳转通知权限设置界面失败，请尝试自行去手机设置里打开通知权限");
            }
    }
}
