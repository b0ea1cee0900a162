/*
 * Shows and changes whether message monitoring is on for one kindergarten. The switch itself
 * ignores touches, and taps go to the slide tip view on top of it. Turning on sends the request at
 * once, while turning off first asks for confirmation in a dialog. The switch only moves when the
 * presenter reports a server answer through setMonitorStateModel. That call also shows or hides
 * the keyword settings row and posts a ShareFlag event with the new state. Network failures show a
 * toast, and the loading, retry, error and empty hooks have no visible effect here.
 */
package com.ralvodor.module.messagemonitor.monitorsetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.messagemonitor.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.model.ShareFlag;
import com.ralvodor.sharelibrary.view.BottomDialog;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.sharelibrary.view.SlideSwitch;
import com.ralvodor.tracker.trackdata.TrackPageName;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

@TrackPageName
public class MonitorSettingActivity extends ModuleBaseActivity implements MonitorSettingContract.View2 {

    private CusRelativeLayoutOnlyTitle titleBar;
    private RoundedCornerImageView avatarView;
    private RelativeLayout monitorSettingLayout;
    private SlideSwitch monitorSwitch;
    private View slideTipView;
    private RelativeLayout sensitiveWordLayout;
    private BottomDialog loadingView;

    private MonitorSettingPresenter presenter;
    private boolean pending;
    private int kindergartenId;
    private DialogConfirmBean confirmBean;
    private ConfirmDialog dialog;

    /**
     * 接收传递过来的kindergartenid
     */
    private void handleNotificationIntent() {
        // Defaults to 0 when the extra is absent. Every load and update request uses this id.
        kindergartenId = getIntent().getIntExtra("kindergartenid", 0);
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_monitor_activity_monitor_setting);
    }

    @Override
    protected void initViews() {
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        avatarView = (RoundedCornerImageView) findViewById(R.id.iv_avatar);
        monitorSettingLayout = (RelativeLayout) findViewById(R.id.layout_monitor_setting);
        monitorSwitch = monitorSettingLayout.findViewById(R.id.slideSwitch);
        // With clicks off, the switch can only change through setMonitorStateModel, so it always
        // matches the last state the server confirmed.
        monitorSwitch.setClickable(false);
        // The switch starts off until loadMonitorState's reply sets the real state.
        monitorSwitch.setChecked(false);
        slideTipView = monitorSettingLayout.findViewById(R.id.tv_slide);
        slideTipView.setVisibility(View.VISIBLE);
        sensitiveWordLayout = (RelativeLayout) findViewById(R.id.layout_sensitive_word_setting);
    }

    private void initTitleAndLabels() {
        titleBar.backTextView.setVisibility(View.GONE);
        titleBar.titleTextView.setText(R.string.bm_message_monitor_setting_title);
        ViewHelper.from(monitorSettingLayout).setTextRes(R.id.tv_left, R.string.bm_message_monitor_title);
        ViewHelper.from(sensitiveWordLayout).setTextRes(R.id.tv_left, R.string.bm_message_monitor_sensitive_word_setting);
    }

    @Override
    protected void initListeners() {
        titleBar.backView.setOnClickListener(this);
        slideTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice rests on what the switch shows now, which is the last state the
                // server confirmed.
                if (monitorSwitch.isChecked()) {
                    //开启状态下点击才显示关闭提示框
                    showCloseConfirmDialog();
                } else {
                    presenter.setMonitorState(kindergartenId, true);
                }
            }
        });
        sensitiveWordLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        presenter = new MonitorSettingPresenter(this);
        // The id is read before loadMonitorState below, so the request carries it.
        handleNotificationIntent();
        initTitleAndLabels();
        presenter.loadMonitorState(kindergartenId);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_back) {
            this.finish();
        } else if (i == R.id.layout_monitor_setting) {

        } else if (i == R.id.layout_sensitive_word_setting) {
            Bundle b = new Bundle();
            // The id is passed as a string here, while the monitor center passes an int extra.
            b.putString("INTENT_KINDERGARDEN_ID", kindergartenId + "");
            b.putBoolean("FROM_SETTING_ACTIVITY", true);
            //开启敏感词设置界面
            ActivityNavigator.startActivity(this, "com.ralvodor.app.monitor.keywordsetting", b);
        }
    }

    @Override
    public void showLoadingView() {

    }

    @Override
    public void stopLoadingView() {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showErrorView(String errorMsg) {

    }

    @Override
    public void showEmptyView() {

    }


    private void showCloseConfirmDialog() {
        showPopDialog("温馨提示", getString(R.string.bm_message_monitor_close_moniotr_tip), new DialogBtnClickListener() {
            @Override
            public void onItemClick3(View view, int which) {
                // Only which == 0 turns monitoring off. Any other button leaves it unchanged.
                switch (which) {
                    case 0:
                        presenter.setMonitorState(kindergartenId, false);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    public void showPopDialog(String title, String message, DialogBtnClickListener onClickBtn) {
        // One confirm bean and one dialog are created lazily and reused by later calls. An empty
        // title leaves the bean's previous title in place.
        if (confirmBean == null) {
            confirmBean = new DialogConfirmBean();
        }
        confirmBean.mOnClickBtn = onClickBtn;
        confirmBean.mContent = message;
        if (!TextUtils.isEmpty(title)) {
            confirmBean.mTitle = title;
        }
        // The button labels are fixed here, whatever the caller passes.
        confirmBean.mOkText = "暂不关闭";
        confirmBean.mCancelText = "继续关闭";
        if (dialog == null)
            dialog = new ConfirmDialog(this);
        dialog.setConfirmBean(confirmBean);
        dialog.show();
    }

    @Override
    public void setMonitorStateModel(boolean state) {
        // This runs after a successful load or update, so the switch, the keyword row and the
        // posted ShareFlag all carry the same state.
        monitorSwitch.setChecked(state);
        setKeywordSettigVisibility(state);
        //发送通知
        EventBus.post(new ShareFlag(state));
    }

    @Override
    public void setKeywordSettigVisibility(boolean visibility) {
        // The keyword settings row is only reachable while monitoring is on.
        sensitiveWordLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNetworkError() {
        ToastUtils.showToastRes(this, R.string.network_unavailable);
    }


}
