/*
 * Builds PopupWindow objects that wrap a given view, accept touches and can be dismissed by
 * touching outside them.
 */
package com.ralvodor.sharelibrary.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowFactory {


    public static PopupWindow createPopupWindow(View root, int width, int height) {
        PopupWindow popupWindow = new PopupWindow(root, width, height);
        // A non-null background is set because some Android versions only deliver outside touches,
        // and so only dismiss the window, when one exists.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    // Same as createPopupWindow, but with the show/hide animation turned off.
    public static PopupWindow createPopupWindowWithoutAnimation(View root, int width, int height) {
        PopupWindow popupWindow = createPopupWindow(root, width, height);
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }
}
