/*
 * Displays the about-us page: a title bar with a back label and the app version name read through
 * ConfigUtil. Clicks are routed by view id to AboutUsPresenter: back finishes through the
 * presenter, and ly_btn goes to presenter.onCallClick.
 */
package com.ralvodor.module.setting.view;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.module.setting.presenter.AboutUsPresenter;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.ConfigUtil;

public class AboutUsAty extends FrameBaseActivity{
    private CusRelativeLayoutOnlyTitle titleBar;
    private TextView versionText;
    private AboutUsPresenter presenter;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.about);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        versionText = (TextView) findViewById(R.id.tv_version);
        // The presenter is created here so it exists before any click can reach onClick.
        presenter = new AboutUsPresenter(AboutUsAty.this);
    }

    @Override
    protected void setListener() {
        titleBar.backView.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        titleBar.titleTextView.setText(R.string.setting_about_us);
        titleBar.backTextView.setText(com.ralvodor.wallet.R.string.back);
        // The version name is read fresh on each processBiz run rather than stored in a field.
        String version = ConfigUtil.getVersionName(this);
        versionText.setText(version);
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through and do nothing.
        switch (view.getId()) {
            case R.id.ly_btn:
                presenter.onCallClick();
                break;
            case R.id.btn_back:
                presenter.finishActivity();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
