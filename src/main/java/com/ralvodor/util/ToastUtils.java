/*
 * Shows short messages as toasts. It uses the system Toast when NotificationPermissionHelper
 * reports notifications enabled and CustomToast otherwise. There are centred variants, and
 * string-resource variants that resolve the text through context.getString before delegating.
 * Every public method overwrites the shared static contextRef with its own context before use, so
 * the field holds only the context of the latest call.
 */
package com.ralvodor.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.permission.NotificationPermissionHelper;
import com.ralvodor.sharelibrary.view.CustomToast;

import java.lang.ref.WeakReference;

public class ToastUtils {

    /**
     * A WeakReference built from a non-null argument cannot be cleared while that argument is
     * still held, so the get() checks below only filter out a null context.
     */
    private  static WeakReference<Context> contextRef = null;

    public static void showToast(Context context, String content){
        contextRef = new WeakReference<Context>(context);
        View toast = null;

        if(contextRef.get() != null){
            // Inflates the custom toast layout and puts the text into its tv_toast view.
            toast = View.inflate(contextRef.get(), R.layout.layout_beimiao_toast, null);
            ((TextView)toast.findViewById(R.id.tv_toast)).setText(content);
            // createToast rewrites contextRef with the inflated view's context.
            Toast toastResult = createToast(toast, Toast.LENGTH_SHORT);
            if(toastResult != null){
                toastResult.show();
            }
        }
    }

    /**
     * Wraps any view in a Toast with the given duration. The caller must call show, and null comes
     * back only when the view's context is null.
     */
    public static Toast createToast(View contentView, int duration){
        Toast toast = null;

        contextRef = new WeakReference<Context>(contentView.getContext());
        if(contextRef.get() != null){
            toast = new Toast(contextRef.get());
            toast.setDuration(duration);
            toast.setView(contentView);
        }

        return toast;
    }

	public static void showToastRes(Context context, int appContextRes) {
        contextRef = new WeakReference<Context>(context);
        if(contextRef.get() != null) {
            showToastResWithDuration(contextRef.get(), appContextRes, Toast.LENGTH_SHORT);
        }
	}

    /**
     * 提示框，显示内容
     * @param context      context
     * @param toastContent 提示内容
     */
    public static void showToastLong(Context context, String toastContent) {
        contextRef = new WeakReference<Context>(context);
        if (contextRef.get() != null) {
            showToastWithDuration(contextRef.get(), toastContent, Toast.LENGTH_SHORT);
        }
    }

    public static void showToastWithDuration(Context context, String content, int duration) {
        contextRef = new WeakReference<Context>(context);
        if (contextRef.get() != null) {
            // With notifications enabled the system Toast is used; otherwise the message goes to
            // CustomToast.
            if (NotificationPermissionHelper.isNotificationEnabled(context)) {
                Toast toast = android.widget.Toast.makeText(contextRef.get(), content, duration);
                toast.show();
            } else {
                CustomToast.makeText(contextRef.get(), content, duration).show();
            }
        }
    }

    public static void showToastResWithDuration(Context context, int resId, int duration) {
        // The string is resolved before delegating, so context must be non-null here, unlike in
        // the null-checked methods.
        showToastWithDuration(context, context.getString(resId), duration);
    }

    /**
     * 显示Toast
     * @param context     context
     * @param toastResId  提示内容
     */
    public static void showCenterToastRes(Context context, int toastResId) {
        contextRef = new WeakReference<Context>(context);
        if (contextRef.get() != null) {
            showCenterToastResWithDuration(contextRef.get(), toastResId, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 显示Toast
     * @param context     context
     * @param toastText   提示内容
     */
    public static void showCenterToast(Context context, String toastText) {
        contextRef = new WeakReference<Context>(context);
        if (contextRef.get() != null) {
            showCenterToastWithDuration(contextRef.get(), toastText, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 自定义Toast显示时长
     * @param context  context
     * @param text     提示内容
     * @param duration 显示时长
     */
    public static void showCenterToastWithDuration(Context context, String text, int duration) {
        contextRef = new WeakReference<Context>(context);
        if (contextRef.get() != null) {
            if (NotificationPermissionHelper.isNotificationEnabled(context)) {
                Toast toast = android.widget.Toast.makeText(contextRef.get(), text, duration);
                // CENTER gravity with zero offsets puts the toast in the middle of the screen; the
                // same gravity is set on the CustomToast branch.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                CustomToast ct = CustomToast.makeText(contextRef.get(), text, duration);
                ct.setGravity(Gravity.CENTER, 0, 0);
                ct.show();
            }
        }
    }

    /**
     * 自定义Toast提示信息，在屏幕中间显示
     * @param context  context
     * @param resId 提示信息res类型的id
     * @param duration 显示时长
     */
    public static void showCenterToastResWithDuration(Context context, int resId, int duration) {
        showCenterToastWithDuration(context, context.getString(resId), duration);
    }
}
