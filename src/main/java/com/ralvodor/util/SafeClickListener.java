/*
 * Click listener that forwards a click to onSafeClick only when ClickUtil does not report a fast
 * click.
 */
package com.ralvodor.util;

import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        if (!ClickUtil.isFastClick()) {
            onSafeClick(v);
        }

    }
}
