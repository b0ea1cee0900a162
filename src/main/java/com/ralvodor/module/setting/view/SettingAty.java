/*
 * Main settings screen with rows for about, cache clearing, outbox, feedback, blacklist and
 * logout; each click is routed by view id to SettingPresenter. findViewById gives the presenter
 * the views it fills (cache size, blacklist count, outbox dot and count). processBiz labels the
 * rows and calls onLoad, and onResume reloads publishes so the outbox badge follows changes made
 * on other screens. Results from launched screens go to the presenter. A SettingEvent delivered to
 * onEvent clears local data unless the activity is finishing, and onDestroy releases the presenter
 * before base teardown.
 */
package com.ralvodor.module.setting.view;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.module.setting.model.SettingEvent;
import com.ralvodor.module.setting.presenter.SettingPresenter;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;

public class SettingAty extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleBar;
    private RelativeLayout clearCacheItem;      // 清空缓存
    private RelativeLayout outboxItem;     // 发件箱
    private RelativeLayout feedbackItem;    // 意见反馈
    private RelativeLayout aboutItem;       // 关于
    private RelativeLayout logoutItem;      // 退出账号
    private RelativeLayout blackListItem; // 黑名单
    private SettingPresenter presenter;


    @Override
    protected void loadLayout() {
        setContentView(R.layout.home_setting_activity);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        aboutItem = (RelativeLayout) mFindViewById(R.id.rel_about_beiliao);
        clearCacheItem = (RelativeLayout) mFindViewById(R.id.rel_clear_cache);
        outboxItem = (RelativeLayout) mFindViewById(R.id.rel_outbox);
        feedbackItem = (RelativeLayout) mFindViewById(R.id.rel_feedback);
        blackListItem = (RelativeLayout) mFindViewById(R.id.rel_black_list);
        logoutItem = (RelativeLayout) mFindViewById(R.id.rel_login_out);

        // 显示分割线
        mViewVisible(outboxItem.findViewById(R.id.line));
        // Only the outbox and feedback rows get a visible divider here; the others keep whatever
        // their layout sets.
        mViewVisible(feedbackItem.findViewById(R.id.line));

        presenter = new SettingPresenter(SettingAty.this);
		// The presenter fills these views with cache size, blacklist count and outbox badge, so
		// they are bound before onLoad.
		presenter.cacheSizeText = (TextView) mFindViewById(clearCacheItem, com.ralvodor.wallet.R.id.tv_right);
        // The cache and blacklist rows both use the tv_right id, so each is looked up inside its
        // own row to get the right view.
        presenter.blackListCountView = (TextView) mFindViewById(blackListItem, com.ralvodor.wallet.R.id.tv_right);
        // Unlike its neighbours, this dot is searched across the whole window, so it is the first
        // view with that id in the layout.
        presenter.publishDot = findViewById(R.id.tv_circle_dot);
        presenter.publishBadge = (TextView) mFindViewById(outboxItem, R.id.tv_num);

    }

    @Override
    protected void setListener() {
        titleBar.backView.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        outboxItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        blackListItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        titleBar.backTextView.setText(R.string.classguide4);
        titleBar.titleTextView.setText(R.string.userhome_setting);
        UiUtils.bindListItem(outboxItem, "", getString(R.string.setting_sendbox), "");
        UiUtils.bindListItem(blackListItem, "", getString(com.ralvodor.wallet.R.string.heimingdan), "");
        UiUtils.bindListItem(feedbackItem, "", getString(R.string.setting_feedback), "");
        UiUtils.bindListItem(aboutItem, "", getString(R.string.setting_about_brand,getString(R.string.brand_name)), "");
        UiUtils.bindListItem(clearCacheItem, "", getString(R.string.setting_clearcache), "");
        UiUtils.bindListItem(logoutItem, "", getString(R.string.setting_logout), "");

        // These three rows are forced visible whatever visibility the layout gives them.
        outboxItem.setVisibility(View.VISIBLE);
        blackListItem.setVisibility(View.VISIBLE);
        logoutItem.setVisibility(View.VISIBLE);

        presenter.onLoad();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before base teardown runs.
        presenter.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the outbox dot and count are current each time the screen comes
        // back to the front.
        presenter.loadPublishes();
        super.onResume();
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_about_beiliao:
                presenter.openAbout();
                break;
            case R.id.btn_back:
                presenter.closeActivity();
                break;
            case R.id.rel_login_out:
                presenter.onLogoutClick();
                break;
            case R.id.rel_outbox:
                presenter.openOutBox();
                break;
            case R.id.rel_black_list:
                presenter.openBlackList();
                break;
            case R.id.rel_feedback:
                presenter.openFeedback();
                break;
            case R.id.rel_clear_cache:
                presenter.onClearCacheClick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed on without filtering; the presenter decides by request code.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives SettingEvent and only forwards it to doClearData.
     */
    public void onEvent(SettingEvent event){
        doClearData(event);
    }

    private void doClearData(SettingEvent event){
        // A finishing activity ignores the event, so no data is cleared while it closes.
        if (this == null || isFinishing()) {
            return;
        }
        // A null event, or a presenter not yet created, leaves data untouched. clearLocalData is
        // static and takes this activity as its context.
        if (event != null && this.presenter != null) {
            SettingPresenter.clearLocalData(this);
        }
    }
}
