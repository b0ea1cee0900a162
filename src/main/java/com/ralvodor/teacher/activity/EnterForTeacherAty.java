/*
 * Shows a fixed screen whose only behaviour is a title from a string resource and a back button,
 * made visible here, that finishes the activity; the rest comes from its layout.
 */
package com.ralvodor.teacher.activity;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.teacher.R;

public class EnterForTeacherAty extends FrameBaseActivity {
    private View leftButton; // 顶部导航条左侧按钮
    private TextView titleView; // 标题

    @Override
    public void onClick(View v) {
        // Only the back button is registered, so this is the only click handled.
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.enter_class_forteacher_aty);
    }

    @Override
    protected void findViewById() {
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        leftButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.enterclassselect_op3);
    }

    @Override
    public void refresh(Object... params) {

    }

}
