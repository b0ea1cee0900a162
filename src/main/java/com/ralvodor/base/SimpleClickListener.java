package com.ralvodor.base;

import android.view.View;

/**
 * Click listener whose onClick does nothing, so subclasses override only what they need.
 */
public abstract class SimpleClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
