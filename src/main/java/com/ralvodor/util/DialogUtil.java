package com.ralvodor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.view.dialog.LoadingDialog;

import java.util.Calendar;

/**
 * A single static LoadingDialog is shared by every caller, so showing one progress dialog replaces
 * or reuses the last one.
 */
@SuppressWarnings("deprecation")
public class DialogUtil {

    public interface DismissCallback {

        void onDismissed();
    }

    private static LoadingDialog progressDialog;
    /**
     * One static callback for all progress dialogs; it runs on every dismiss of the shared dialog
     * until replaced.
     */
    public static DismissCallback dismissCallback;

    public static void showProgressDialog(Context context, String msg) {
        showProgressDialog(context, msg, true);
    }

    /**
     * Does nothing unless the context is an Activity that is not finishing; any previous dialog is
     * dismissed and a new one always built.
     */
    public static void showProgressDialog(Context context, String msg, boolean isCancel) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dismissProgressDialog();
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
            wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            progressDialog = new LoadingDialog(context);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissCallback != null) {
                        dismissCallback.onDismissed();
                    }
                }
            });

            Window window = progressDialog.getWindow();
            if (window != null) {
                window.setAttributes(wl);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(isCancel);
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    /**
     * Unlike the other overload, this one does nothing while the shared dialog is showing and
     * reuses the existing instance when it belongs to the same activity instead of building a new one.
     */
    public static void showProgressDialog(Context context, String msg,
                                          boolean isCancel, DialogInterface.OnShowListener onShowListener) {
        if (context instanceof Activity && !((Activity) context).isFinishing() 
    && (progressDialog == null || !progressDialog.isShowing())) {
        	WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        	wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        	wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        	//使用同一个dialog
        	if (progressDialog == null || progressDialog.getOwnerActivity() != context) {
        		progressDialog = new LoadingDialog(context);
        		progressDialog.setOwnerActivity((Activity) context);
        	}
        	progressDialog
        	.setOnDismissListener(new DialogInterface.OnDismissListener() {
        		@Override
        		public void onDismiss(DialogInterface dialog) {
        			if (dismissCallback != null) {
        				dismissCallback.onDismissed();
        			}
        		}
        	});
        	if (onShowListener != null) {
        		progressDialog.setOnShowListener(onShowListener);
        	}
        	Window window = progressDialog.getWindow();
        	if (window != null) {
        		window.setAttributes(wl);
        	}
        	progressDialog.setCancelable(isCancel);
        	progressDialog.setMessage(msg);
        	progressDialog.show();
        }
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared only when dismiss does not throw, so after an exception the old reference
            // stays.
            progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置对话框点击非framgent对话框其他区域是否消失对话框
     */
    public static void setProgressCanceledOnTouchOutside(boolean cancel) {
        // Applies only to the dialog currently held; a later showProgressDialog creates a new
        // instance without this setting.
        if (progressDialog != null) {
            progressDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public static ProgressDialog createProgressDialog(Context context,
                                                      String msg, DialogInterface.OnKeyListener onKeyListener) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            // Replaces the shared reference without dismissing the previous one, so
            // dismissProgressDialog then acts on this dialog; null is returned for a finishing or
            // non-Activity context.
            progressDialog = new LoadingDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setOnKeyListener(onKeyListener);
            return progressDialog;
        } else {
            return null;
        }
    }

    public static void setDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }

    /**
     * Exceptions from show, dismiss or hide are logged and swallowed, so these helpers never throw
     * to the caller.
     */
    public static void showDialog(final Dialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    public static void dismissDialog(final Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }


    public static void hideDialog(final Dialog dialog) {
        try {
            dialog.hide();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * 据日期新建控件
     */
    public static DatePickerDialog createDatePickerDialog(Context context,
                                                          DatePickerDialog.OnDateSetListener listener) {
        Calendar currentDate = Calendar.getInstance();
        int mYear = currentDate.get(Calendar.YEAR);
        // Calendar months start at 0, as DatePickerDialog expects, so no adjustment is needed.
        int mMonth = currentDate.get(Calendar.MONTH); // Note: zero based!!
        int mDay = currentDate.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(context, listener, mYear, mMonth, mDay);
    }

    public static DatePickerDialog createDatePickerDialog(Context context, Calendar currentDate,
                                                          DatePickerDialog.OnDateSetListener listener) {
        int mYear = currentDate.get(Calendar.YEAR);
        int mMonth = currentDate.get(Calendar.MONTH); // Note: zero based!!
        int mDay = currentDate.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(context, listener, mYear, mMonth, mDay);
    }

    public static TimePickerDialog createTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener) {
        Calendar currentDate = Calendar.getInstance();
        int hour = currentDate.get(Calendar.HOUR_OF_DAY);
        int minute = currentDate.get(Calendar.MINUTE);
        // The last argument selects 24-hour display.
        return new TimePickerDialog(context, listener, hour, minute, true);
    }

    /**
     * 创建不可取消的等待对话框
     */
    public static ProgressDialog createWaitDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(context.getString(R.string.please_wait));
        return dialog;
    }

    public static AlertDialog createDialog(Context context, View view) {
        return createDialog(context, view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static AlertDialog createFullScreenDialog(Context context, View view) {
        return createDialog(context, view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    public static AlertDialog createDialog(Context context, View view, int width,
                                           int height) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its content view and window layout are set, so these settings
        // are applied to the window that show has already built.
        showDialog(dialog);
        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        if (mWindow != null) {
            mWindow.setBackgroundDrawableResource(android.R.color.transparent);
            mWindow.setLayout(width, height);
        }
        // Tapping outside cancels this dialog by default; callers must override it after creation.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


}
