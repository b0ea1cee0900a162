/*
 * Shows the about screen reached from settings: a title bar and three list rows for terms, version
 * check and about us, with every action handed to AboutBeiliaoPresenter. findViewById builds the
 * presenter and gives it the version text and update dot from the version-check row, so processBiz
 * can call onLoad to fill them. The title is built from a format string with the brand name. The
 * back label comes from the launching intent, or falls back to the settings label.
 */
package com.ralvodor.module.setting.view;

import android.view.View;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.module.setting.presenter.AboutBeiliaoPresenter;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;

public class AboutBeiliaoAty extends FrameBaseActivity {
    private CusRelativeLayoutOnlyTitle titleBar; 
    private View lawItem;       // 条约和法律
    private View updateCheckItem;   // 检查更新
    private View aboutItem;     // 关于
    private AboutBeiliaoPresenter presenter;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.aboutbeiliao);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        lawItem = findViewById(R.id.frameLaw);
        updateCheckItem = findViewById(R.id.frameUpdateCheck);
        aboutItem = findViewById(R.id.frameAbout);
        // Each row's own divider view is made visible so the three rows are separated.
        mFindViewById(lawItem,R.id.line).setVisibility(View.VISIBLE);
        mFindViewById(updateCheckItem,R.id.line).setVisibility(View.VISIBLE);
        mFindViewById(aboutItem,R.id.line).setVisibility(View.VISIBLE);
        presenter = new AboutBeiliaoPresenter(AboutBeiliaoAty.this);

        // The presenter writes into these two views itself, so they must be assigned before
        // presenter.onLoad runs in processBiz. The right-hand text id comes from the wallet
        // module's resources.
        presenter.versionTipView = (TextView) mFindViewById(updateCheckItem, com.ralvodor.wallet.R.id.tv_right);
        presenter.updateView = (TextView) mFindViewById(updateCheckItem, R.id.tv_circle_dot);
    }

    @Override
    protected void setListener() {
        titleBar.backView.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        lawItem.setOnClickListener(this);
        updateCheckItem.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        titleBar.titleTextView.setText(getString(R.string.setting_about_brand,getString(R.string.brand_name)));

        // Only a missing extra (null) falls back to the settings string; an empty string is kept
        // as given.
        String backText = getIntent().getStringExtra("backText");
        if (backText == null) {
            backText = getString(R.string.userhome_setting);
        }
        UiUtils.setBackText(this, backText);
        UiUtils.bindListItem(lawItem, "", getString(R.string.setting_terms), "");
        UiUtils.bindListItem(aboutItem, "", getString(R.string.setting_about_us), "");
        UiUtils.bindListItem(updateCheckItem, "", getString(R.string.setting_check_version), "");

        presenter.onLoad();
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        // Clicks from the title bar and the three rows all land here and are routed by view id;
        // any other id is ignored.
        switch (v.getId()) {
            case R.id.frameLaw:
                presenter.exitApp();
                break;
            case R.id.frameUpdateCheck:
                presenter.onCheckVersionClick();
                break;
            case R.id.frameAbout:
                presenter.openAboutUs();
                break;
            case R.id.btn_back:
                presenter.finishActivity();
                break;
        }
    }


}
