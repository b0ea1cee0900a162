/*
 * A dialog that docks to the bottom of the screen at full width, with no title, a transparent
 * background, zero decor padding and a custom window animation style. Touching outside the dialog
 * cancels it. show and dismiss wrap the framework calls, so any exception they throw is logged
 * through AppLogger and not rethrown.
 */
package com.ralvodor.sharelibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.AppLogger;

/**
 * 从底部弹出的对话框
 */

public class BottomMenuDialog extends Dialog {

    public BottomMenuDialog(Context context) {
        super(context);

        Window window = this.getWindow();

        // Window features only take effect before content is added, so callers must set the
        // dialog's layout after this constructor returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing the decor padding lets the content reach the screen edges instead of sitting
        // inside the default inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The keyboard stays hidden when the dialog opens; when it does appear, the window pans
        // instead of resizing.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Width fills the screen and height follows the content, while bottom gravity anchors the
        // window to the lower edge.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.dialog_bottom_menu_animstyle);

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // Failures such as the host window already being gone are swallowed here, so callers get
        // no signal that the dialog did not appear.
        try {
            super.show();
        } catch (Exception e) {
            AppLogger.logInfo("", e, new Object[0]);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            AppLogger.logInfo("", e, new Object[0]);
        }
    }

}
