/*
 * Shows one spinner progress dialog at a time, held in a static field. Helpers dismiss it, set
 * touch-outside cancelling and report dismissal through a static callback. Each show call first
 * dismisses the current dialog. Nothing is shown unless the context is an Activity that is not
 * finishing.
 */
package com.ralvodor.sharelibrary.toast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ProgressDialogUtil
{

    private static ProgressDialog dialog;

    /**
     * Returns silently for a non-Activity or finishing Activity. The dialog can be cancelled with
     * back, and any dismissal, by the user or by dismiss, reaches dismissCallback.
     */
    public static void show(final Context ctx, final String message)
    {
        if (ctx instanceof Activity && (!((Activity) ctx).isFinishing()))
        {
            dismiss();
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog = new ProgressDialog(ctx);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(final DialogInterface dialog)
                {
                    if (dismissCallback!=null){
                        dismissCallback.onDismissed();
                    }
                }
            });
            dialog.getWindow().setAttributes(lp);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.setMessage(message);
            dialog.show();
        }
    }

    public interface OnDismissCallback{
        void onDismissed();
    }


    /**
     * Clears the reference only when the dialog is showing; exceptions from dismissing are printed
     * and swallowed.
     */
    public static void dismiss()
    {
        try
        {
            if (null != dialog && dialog.isShowing())
            {
                dialog.dismiss();
                dialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Needs a dialog from show or showWithKeyListener first; with none it throws
     * NullPointerException.
     */
    public static void setCancelOnTouchOutside(boolean isCancel){
        dialog.setCanceledOnTouchOutside(isCancel);
    }

    public static ProgressDialog showWithKeyListener(final Context ctx, final String message, final DialogInterface.OnKeyListener keyListener)
    {
        if (ctx instanceof Activity && (!((Activity) ctx).isFinishing()))
        {
            // Like show, this closes any dialog already showing first, then replaces the held
            // reference.
            dismiss();
            // This dialog gets no dismiss listener, so dismissCallback is not called when it
            // closes.
            dialog = ProgressDialog.show(ctx, "", message, true);
            dialog.setOnKeyListener(keyListener);
            return dialog;
        }
        return null;
    }

    /**
     * A single shared callback: setting it replaces the previous one, and it stays set across
     * dialogs until replaced.
     */
    public static OnDismissCallback dismissCallback;
    public static void setDismissCallback(OnDismissCallback cb){
        dismissCallback = cb;
    }
}
