/*
 * Base activity that fixes the setup order and common lifecycle work for subclasses. onCreate
 * registers the event bus, push and a clipboard listener, then calls processBundle, loadLayout,
 * the swipe-back and status bar setup, then findViewById, setListener and processBiz, which
 * subclasses implement. The overridden setContentView methods record rootView, which the status
 * bar setup needs, so loadLayout must run before it. On resume it calls refresh and logs the page;
 * onStop and onResume together post a chat history event when the app comes back from the
 * background. onDestroy unregisters, dismisses tracked dialogs and reports ad view time.
 */
package com.ralvodor.teacher.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.ad.AdStatistics;
import com.ralvodor.event.ActivityEvent;
import com.ralvodor.event.ChatHistoryEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.igexin.PushHelper;
import com.ralvodor.module.chatting.widget.panel.KeyboardUtil;
import com.ralvodor.permission.PermissionCallback;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.bean.NotificationEventTrackBean;
import com.ralvodor.sharelibrary.permission.PermissionActivity;
import com.ralvodor.sharelibrary.toast.NotificationTrackUtil;
import com.ralvodor.sharelibrary.statusbar.StatusBarSetter;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ClipboardHelper;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.EventPoster;
import com.ralvodor.util.LogManager;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;
import java.util.HashMap;

abstract public class FrameBaseActivity extends PermissionActivity implements
        View.OnClickListener {
    private ClipboardHelper.OpenUrlClipListener clipChangedListener;
    /**
     * True until onStop sees the app in the background; onResume then posts ChatHistoryEvent once
     * and sets it back.
     */
    private boolean isForeground = true;
    /**
     * Checked together with canSetStatusBar in onCreate to decide whether initStatusBar runs.
     */
    protected boolean isSetStatusBar = true;
    /**
     * When false, initStatusBar forces the status bar icons non-light.
     */
    protected boolean canSetStatusBarFontColor = true;
    protected boolean isSetNavBarTran = false;
    protected StatusBarSetter mBarsSetter;
    /**
     * Short class name from getLocalClassNameBySelf, used as the page name for stats and the user
     * page log.
     */
    public String currentPageName = null;

    /**
     * Root view of the content, set by the setContentView overrides; null until loadLayout runs.
     */
    protected ViewGroup rootView;
    protected boolean canSetStatusBar;
    /**
     * Dialogs dismissed together in releaseDialog when the activity is destroyed.
     */
    protected ArrayList<Dialog> mDialogList;
    protected ConfirmDialog mDialogConfirm;
    protected SwipeBackLayout mSwipeBackLayout;

    protected abstract void findViewById();

    protected abstract void loadLayout();

    protected abstract void setListener();

    protected abstract void processBiz();

    /**
     * Ad click parameters from the "HAS_CLICK_AD" extra; reported and cleared in onDestroy.
     */
    private HashMap<String, String> adParamsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventPoster.onActivityCreated(this);
        PrefsHelper.init(this);
        EventBus.register(this);
        PushHelper.init(this);
        currentPageName = getLocalClassNameBySelf();
        clipChangedListener = new ClipboardHelper.OpenUrlClipListener(getApplicationContext());
        ClipboardHelper.getInstance(getApplicationContext()).addListener(clipChangedListener);
        // Runs before loadLayout so a subclass can read saved state before building views.
        processBundle(savedInstanceState);
        loadLayout();
        setSwipeFinishAty();
        // Must follow loadLayout: the check needs rootView, which setContentView sets.
        canSetStatusBar();
        if (isSetStatusBar && canSetStatusBar) {
            initStatusBar();
        }
        adParamsMap = (HashMap<String, String>) getIntent().getSerializableExtra("HAS_CLICK_AD");
        // Views are found first, then listeners bound, then data loading started, so processBiz
        // can use both.
        findViewById();
        setListener();
        processBiz();
        getNotificationEventTrackData();
    }

    private void getNotificationEventTrackData() {
        NotificationEventTrackBean bean = (NotificationEventTrackBean) getIntent().getSerializableExtra("NotificationEventTrackBean");
        NotificationTrackUtil.trackEvent(bean);
    }

    protected void setSwipeFinishAty() {
        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.setDefaultShadow();
        mSwipeBackLayout.attachToActivity(this);
    }

    /**
     * 设置加载中的标题
     */
    protected void setLodingTitle(TextView title, String phrase) {
        // A null view or empty phrase leaves the current title unchanged.
        if (title != null && !TextUtils.isEmpty(phrase)) {
            title.setText(phrase);
        }
    }

    /**
     * 判断是否可以设置状态栏
     */
    protected void canSetStatusBar() {
        // True only on KitKat or later once a content view has been set.
        canSetStatusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && rootView != null;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent lets the other overload record the inflated view as
        // rootView.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The cast needs the layout root to be a ViewGroup; any other view type throws
        // ClassCastException.
        rootView = (ViewGroup) view;
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        rootView = (ViewGroup) view;
    }

    protected void setWindowBg(int drawable) {
        getWindow().setBackgroundDrawableResource(drawable);
    }

    /**
     * 初始化状态栏
     */
    protected void initStatusBar() {
        // Makes the bar translucent, picks light style unless isUseTransparentBar returns true,
        // then applies the font color override.
        if (rootView != null) {
            mBarsSetter = new StatusBarSetter(this, rootView);
            mBarsSetter.setupTranslucent();
            if (!isUseTransparentBar()) {
                mBarsSetter.setLightStyle();
            } else {
                mBarsSetter.setDarkStyle();
            }
            if (!canSetStatusBarFontColor) {
                mBarsSetter.setLightIcons(false);
            }
        }
    }

    /**
     * 设置是否使用透明状态栏
     */
    protected boolean isUseTransparentBar() {
        return false;
    }

    /**
     * 使用透明状态栏，并为顶部布局留出状态栏高度
     */
    public void setUseTransparentBar(View topView) {
        // Switches to dark style and, on Lollipop or later, pushes the top view down by the status
        // bar height when its params support margins.
        if (mBarsSetter != null) {
            mBarsSetter.setDarkStyle();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && topView != null) {
            ViewGroup.LayoutParams lp = topView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = DensityUtil.getStatusBarHeight(this);
                topView.setLayoutParams(lp);
            }
        }
    }

    /**
     * 初始化恢复状态栏颜色默认
     */
    protected void setStatusBarDefault() {
        if (mBarsSetter != null) {
            mBarsSetter.setLightStyle();
        }
    }

    /**
     * 初始化状态栏颜色
     *
     * @param color
     */
    protected void setStatusBarColor(int color) {
        // These setters do nothing when initStatusBar never created mBarsSetter.
        if (mBarsSetter == null) {
            return;
        }
        mBarsSetter.setStatusBarColor(color);
    }

    /**
     * 设置状态栏字体颜色
     */
    protected void setStatusBarFontColor(boolean isLight) {
        if (mBarsSetter == null) {
            return;
        }
        mBarsSetter.setLightIcons(isLight);
    }

    /**
     * 初始化状态栏颜色
     *
     * @param colorId
     */
    @Deprecated
    protected void setStatusBarRescoure(int colorId) {
        if (mBarsSetter == null) {
            return;
        }
        mBarsSetter.setStatusBarColorRes(colorId);
    }

    protected int getColorById(int colorId) {
        return ContextCompat.getColor(this, colorId);
    }


    /**
     * 初始化确认权限
     */
    public void initPermission() {
        // Only on API 23 or later; both callbacks are empty, so the result is not acted on.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionManager.getInstance().requestPermissions(this, new PermissionCallback() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied(String s) {
                }
            });
        }
    }

    public void onEventMainThread(ActivityEvent event) {
        // Each activity receiving the event finishes except the one that ClickUtil.isEqual matches
        // to the event's activity.
        if (ClickUtil.isEqual(this, event.getActivity())) {
            AppLogger.logVerbose("FinishActivityEvent, 不关闭" + event.getActivity());
            return;
        }
        AppLogger.logVerbose("FinishActivityEvent, 关闭" + this);
        finish();
    }

    protected void processBundle(Bundle savedInstanceState) {
    }

    protected <T extends View> T mFindViewById(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    protected <T extends View> T mFindViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    public void refresh(Object... param) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls refresh with no arguments on every resume, including the first one after onCreate.
        refresh();
        UmengUtils.onPageResume(this, currentPageName);
        LogManager.getInstance().addUserPage(currentPageName);
        if (!isForeground) {
            // Only when returning from the background and not logged out.
            if (LoginStateHelper.getAccountState() != LoginStateHelper.STATE_LOGGED_OUT) {
                EventBus.post(new ChatHistoryEvent());
            }
            isForeground = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.onPageEnd(this, currentPageName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //用于记录app是否在前台
        if (UiUtils.isAppInBackground(this)) {
            isForeground = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters, releases dialogs, reports ad time and removes the clipboard listener before
        // super.onDestroy.
        EventPoster.onActivityDestroyed(this);
        EventBus.unregister(this);
        releaseDialog();
        postAdAnalyse();
        ClipboardHelper.getInstance(getApplicationContext()).removeListener(clipChangedListener);
        super.onDestroy();
    }

    private void postAdAnalyse() {
        // Runs only when an ad_position was passed; end_time is stamped in seconds, e.g.
        // start_time "100" and a current time of 160 report 100 and 160.
        if (adParamsMap!=null && !TextUtils.isEmpty(adParamsMap.get("ad_position"))){
            adParamsMap.put("end_time",""+ TrackCrypto.currentTimeSeconds());
            AppLogger.logInfo("adParamsMap="+adParamsMap);
            long start_time = StringUtils.parseLong(adParamsMap.get("start_time"));
            long end_time = StringUtils.parseLong(adParamsMap.get("end_time"));
            HashMap<String, String> params = new HashMap<>();
            // A copy is reported because the map is cleared right after, so a second call does
            // nothing.
            params.putAll(adParamsMap);
            AdStatistics.report(this,start_time,end_time,params);
            adParamsMap.clear();
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard before finishing, for every finish call in subclasses.
        KeyboardUtil.hideKeyboard(this);
        super.finish();
    }

    /**
     * 添加dialog到列表
     */
    protected void addDialog(Dialog dialog) {
        // Null dialogs are ignored, the list is created on first use, and a dialog already in the
        // list is not added twice.
        if (dialog == null) {
            return;
        }
        if (mDialogList == null) {
            mDialogList = new ArrayList<>();
        }
        if (!mDialogList.contains(dialog)) {
            mDialogList.add(dialog);
        }
    }

    /**
     * 显示一个提示窗口
     */
    protected void showDialogConfirm(DialogConfirmBean dialogConfirmBean) {
        // One ConfirmDialog is created and reused; each call replaces its content and shows it
        // again.
        if (mDialogConfirm == null) {
            mDialogConfirm = new ConfirmDialog(this);
            addDialog(mDialogConfirm);
        }
        mDialogConfirm.setConfirmBean(dialogConfirmBean);
        mDialogConfirm.show();
    }

    /**
     * 释放窗口
     */
    protected void releaseDialog() {
        if (mDialogList == null) {
            return;
        }
        // Dismisses only dialogs still showing, then clears and nulls the list so a later
        // addDialog starts a new one.
        int size = mDialogList.size();
        if (size <= 0) {
            return;
        }

        for (int position = 0; position < size; position++) {
            Dialog dialog = mDialogList.get(position);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        mDialogList.clear();
        mDialogList = null;
    }


    public String getLocalClassNameBySelf(){
        String name = getLocalClassName();
        if (name.contains(".")){
            // split takes a regular expression where "." matches any character, so dots are first
            // replaced by "@@"; e.g. "activity.EssenceTopicAty" becomes "EssenceTopicAty".
            String[] s = name.replace(".", "@@").split("@@");
            name = s[s.length-1];
        }
        return name;
    }

    public void mViewVisible(View view){
        // Null is ignored and visibility is set only when it would change; mViewGone below works
        // the same way.
        if (view != null && view.getVisibility() != View.VISIBLE){
            view.setVisibility(View.VISIBLE);
        }
    }

    public void mViewGone(View view){
        if (view != null && view.getVisibility() != View.GONE){
            view.setVisibility(View.GONE);
        }
    }

}
