/*
 * Builds an account screen themed with the current skin's navigation colours. It has a title bar
 * whose back button finishes the screen, a row showing the stored mobile number, and a password
 * row. All view setup happens in findViewById, while setListener, processBiz and refresh are
 * empty. Row clicks reach onClick, which drops rapid repeat taps and, for the password row, opens
 * SettingChangePasswordActivity with a back label.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.prefs.PrefsHelper;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ClickUtil;

public class HongyingSetpwdActivity extends FrameBaseActivity {
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_hongying_setpwd);
    }

    @Override
    protected void findViewById() {

        // The nav colour paints both the status bar and the title bar background. The text colour
        // is applied to every title text, so the header follows the skin.
        final int titleColor = SkinStyleManager.getNavColor(this);
        int textColor = SkinStyleManager.getNavTextColor(this);
        this.setStatusBarColor(titleColor);
        ViewHelper.from(rootView)
                .setTextRes(R.id.title_bar_center_text, R.string.setting_password)
                .setTextColor(R.id.title_bar_center_text, textColor)
                .setTextColor(R.id.text_left, textColor)
                .setTextColor(R.id.text_back, textColor)
                .setTextRes(R.id.text_back, R.string.back)
                .setBackgroundColor(R.id.rel_title_bar, titleColor)
                .setVisible(R.id.navi_bar_leftbtn, true)
                .setOnClickListener(R.id.navi_bar_leftbtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // 手机
        {

            // Both rows reuse one item layout with the same ids. Each ViewHelper is therefore
            // built on the row's own view, so tv_item, tv_right and the other ids resolve inside
            // that row and not elsewhere in the activity.
            View pwdPhone = ViewHelper.from(findViewById(R.id.rel_phone))
                    .setOnClickListener(R.id.rel_phone, this)
                    .setVisibility(R.id.tv_right_icon, View.INVISIBLE)
                    .setVisible(R.id.tv_num, false)
                    .setVisible(R.id.tv_circle_dot, false)
                    .setTextRes(R.id.tv_item, R.string.hongying_setting_mobile)
                    .setText(R.id.tv_right, PrefsHelper.getString("mobile","")).findView(R.id.tv_right);
            // The right margin is zeroed only when tv_right sits in a RelativeLayout.
            // setLayoutParams is applied either way so the view lays out again.
            ViewGroup.LayoutParams lp = pwdPhone.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) lp).rightMargin = 0;
            }
            pwdPhone.setLayoutParams(lp);

        }
        // 密码
        {
            ViewHelper.from(findViewById(R.id.rel_password))
                    .setOnClickListener(R.id.rel_password, this)
                    .setVisibility(R.id.tv_right_icon, View.VISIBLE)
                    .setVisible(R.id.tv_num, false)
                    .setVisible(R.id.tv_circle_dot, false)
                    .setTextRes(R.id.tv_item, R.string.setting_password);
        }

    }


    @Override
    protected void setListener() {

    }

    @Override
    protected void processBiz() {

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil reports as too quick after the last one are ignored, so one double
        // tap cannot open two password screens.
        if (ClickUtil.isFastClick()) return;
        switch (v.getId()) {
            case R.id.rel_password:
                openPasswordChange();
                break;
        }
    }

    private void openPasswordChange() {
        Intent intent = new Intent();
        intent.setClass(this, SettingChangePasswordActivity.class);
        // Hands the back string to the password screen under the backString key.
        intent.putExtra("backString", getString(R.string.back));
        ActivityLauncher.startActivity(this, intent);
    }
}
