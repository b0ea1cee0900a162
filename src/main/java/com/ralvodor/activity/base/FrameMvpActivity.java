package com.ralvodor.activity.base;

import android.view.View;

import com.ralvodor.teacher.activity.FrameBaseActivity;

/**
 * Base of the screens whose views are looked up and wired by their own view or presenter object
 * (the kuaixin screens): the screen only sets its layout in loadLayout and starts in processBiz,
 * so the view lookup, listener and click hooks of FrameBaseActivity are left empty here.
 */
public abstract class FrameMvpActivity extends FrameBaseActivity {

    @Override
    protected void findViewById() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
    }
}
