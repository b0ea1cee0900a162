/*
 * Click handler for confirm dialog buttons: it dismisses the linked dialog if it is showing, then
 * passes the button's Integer tag, 1 or 0, to onItemClick3.
 */
package com.ralvodor.view.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * 对话框监听类
 */
public abstract class DialogBtnClickListener implements View.OnClickListener {
    public Dialog dialog;

    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // view的tag值为按钮类型，1 右，0 左
        onItemClick3(v, (int) v.getTag());
    }

    public abstract void onItemClick3(View v, int position);
}
