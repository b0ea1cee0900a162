/*
 * Base activity that runs a fixed setup sequence on creation, styles the status bar from the root
 * layout, and closes itself on broadcast ActivityEvents. onCreate registers the activity with
 * EventPoster and EventBus, then calls the abstract init hooks in order, then forwards any
 * notification tracking bean from the launching Intent. The rootView field is shared by the
 * setContentView overrides, which record it, and initStatusBar, which reads it. onDestroy undoes
 * both registrations, and finish hides the soft keyboard first.
 */
package com.ralvodor.sharelibrary.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.event.ActivityEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.chatting.widget.panel.KeyboardUtil;
import com.ralvodor.sharelibrary.bean.NotificationEventTrackBean;
import com.ralvodor.sharelibrary.statusbar.StatusBarSetter;
import com.ralvodor.sharelibrary.permission.PermissionActivity;
import com.ralvodor.sharelibrary.toast.NotificationTrackUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.EventPoster;

public abstract class ModuleBaseActivity extends PermissionActivity implements View.OnClickListener {
    protected ViewGroup rootView;
    protected StatusBarSetter statusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventPoster.onActivityCreated(this);
        EventBus.register(this);

        // initParams runs before initStatusBar, so a subclass that sets its layout here gets a
        // status bar setter, while a layout set only in initViews leaves rootView null at that
        // point.
        initParams();
        initStatusBar(); // 初始化状态栏
        initViews();
        initListeners();
        initData();
        handleNotificationIntent();
    }

    private void handleNotificationIntent(){
        // getSerializableExtra returns null when the Intent has no extra under this key, so
        // trackEvent can be passed null.
        NotificationEventTrackBean trackBean = (NotificationEventTrackBean) getIntent().getSerializableExtra(NotificationEventTrackBean.INTENT_CONSTANT);
        NotificationTrackUtil.trackEvent(trackBean);
    }

    /**
     * 设置状态栏
     */
    protected void initStatusBar() {
        // rootView is only assigned by the setContentView overrides below, so without an earlier
        // layout statusBar stays null.
        if (rootView == null) {
            return;
        }


        statusBar = new StatusBarSetter(this, rootView);
        statusBar.setupTranslucent();
        // With the default false this applies the light style, and a subclass returning true gets
        // the dark style.
        if (!isTransparentBarEnabled()) {
            statusBar.setLightStyle();
        } else {
            statusBar.setDarkStyle();
        }
    }

    /**
     * 是否使用沉浸式状态栏
     */
    protected boolean isTransparentBarEnabled() {
        return false;
    }

    /**
     * 设置沉浸式后需要顶格的布局
     *
     * @param topView 沉浸式后需要顶格的布局
     */
    public void setUseTransparentBar(View topView) {
        // Uses statusBar, so it needs initStatusBar to have created one, which means a layout must
        // be set before initStatusBar ran.
        statusBar.setDarkStyle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The cast needs topView's layout params to be MarginLayoutParams; the margin equals
            // the status bar height so content sits below it on API 21 and above.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
            lp.topMargin = DensityUtil.getStatusBarHeight(this);
            topView.setLayoutParams(lp);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and routes through the View overload so rootView is recorded for
        // this path too.
        View v = View.inflate(this, layoutResID, null);
        setContentView(v);
    }

    /**
     * 设置布局
     */
    @Override
    public void setContentView(View v) {
        super.setContentView(v);
        // Casting requires the content root to be a ViewGroup; a plain View here throws
        // ClassCastException.
        rootView = (ViewGroup) v;
    }

    @Override
    public void setContentView(View v, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        rootView = (ViewGroup) v;
    }

    protected abstract void initParams();

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();

    /**
     * No-op hook that subclasses may override to reload with caller-supplied arguments.
     */
    public void refresh(Object... param) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no ActivityEvent reaches an activity being
        // destroyed.
        EventBus.unregister(this);
        EventPoster.onActivityDestroyed(this);
        super.onDestroy();
    }

    /**
     * Every registered activity receives each event; the one ClickUtil.isEqual matches with the
     * event's activity stays open and all others call finish.
     */
    public void onEventMainThread(ActivityEvent event) {
        if (ClickUtil.isEqual(this, event.getActivity())) {
            // 不关闭
            AppLogger.logDebug("FinishActivityEvent, 不关闭" + event.getActivity());
        } else {
            // 关闭
            AppLogger.logDebug("FinishActivityEvent, 关闭" + this);
            finish();
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard while the window is still attached, before super.finish starts
        // closing it.
        KeyboardUtil.hideKeyboard(this);
        super.finish();
    }
}
