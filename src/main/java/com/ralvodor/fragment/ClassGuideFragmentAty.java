package com.ralvodor.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.OpenAppBean;
import com.ralvodor.bean.PublishConfigBean;
import com.ralvodor.bean.VersionBean;
import com.ralvodor.chat.ChatSessionManager;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.chat.message.ChatMessageHelper;
import com.ralvodor.event.ActivityEvent;
import com.ralvodor.event.BadgeEvent;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.ChildSelectEvent;
import com.ralvodor.event.ChatTextEvent;
import com.ralvodor.event.ClientRestartEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.event.PushEvent;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.event.TabRefreshEvent;
import com.ralvodor.event.UnreadCountEvent;
import com.ralvodor.fragment.mine.MineFragment;
import com.ralvodor.fragment.notification.NotificationTabFragment;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.ClassSwitchEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.KindergartenListAdapter;
import com.ralvodor.helper.AppState;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.homepage.contacts.ChatUserCache;
import com.ralvodor.http.DownloadCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.PushHelper;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.livestream.activity.business.LiveStreamingGeneralActivity;
import com.ralvodor.livestream.activity.business.cache.LiveStreamCache;
import com.ralvodor.module.changeicon.ChangeIconGuideActivity;
import com.ralvodor.module.chatting.semantic.SemanticMatcher;
import com.ralvodor.module.contact.contacts.ContactsActivity;
import com.ralvodor.module.contact.contacts.ContactsClassActivity;
import com.ralvodor.module.discovery.activity.DiscoveryActivity;
import com.ralvodor.module.discovery.fragment.DiscoveryFragment;
import com.ralvodor.module.home.TimelineHomeFragment;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.notification.view.NotificationBubbleView;
import com.ralvodor.parseBean.ClientRestartParseBean;
import com.ralvodor.parseBean.MemberImidParseBean;
import com.ralvodor.performance.timing.StartupTimer;
import com.ralvodor.permission.PermissionCallback;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.publish.PublishParser;
import com.ralvodor.publish.PublishService;
import com.ralvodor.sharelibrary.ui.PopupWindowFactory;
import com.ralvodor.sharelibrary.ui.SpringFactory;
import com.ralvodor.sharelibrary.badge.BadgeCounter;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.bean.notification.NotificationNumBean;
import com.ralvodor.sharelibrary.model.ChatSettingsChangedEvent;
import com.ralvodor.sharelibrary.model.ClassRefreshEvent;
import com.ralvodor.sharelibrary.event.NotificationRefreshEvent;
import com.ralvodor.sharelibrary.model.ThemeChangeEvent;
import com.ralvodor.sharelibrary.livestream.LiveStreamType;
import com.ralvodor.sharelibrary.permission.NotificationPermissionHelper;
import com.ralvodor.sharelibrary.statusbar.StatusBarSetter;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.sharelibrary.view.dialog.ChangeIconDialog;
import com.ralvodor.skinchange.Platform;
import com.ralvodor.skinchange.AppIconManager;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassMessageListAct;
import com.ralvodor.teacher.activity.HongyingHomeActivity;
import com.ralvodor.teacher.activity.NewGuideActivity;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity;
import com.ralvodor.dialog.UpdateDialog;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.uploadvideo.VideoUploader;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.AppManager;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ClipboardHelper;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DateUtils;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.LogManager;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ScreenUtils;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.FragmentTabBarView;
import com.ralvodor.view.MenuAddView;
import com.ralvodor.view.PlusMenu;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;
import easemob.ext.cache.NotifySettings;
import rx.subjects.PublishSubject;

public class ClassGuideFragmentAty extends FragmentActivity implements View.OnClickListener {
    private final int              tabHome         = 0;
    private final int              tabCommunity    = 1;
    private final int              tabChat         = 2;
    private final int              tabMine         = 3;
    private final int              tabNotification = 4;

    private   FrameLayout          contentView;
    private   NotifySettings       pushSettings;
    boolean              drawerOpened    = false;
    FragmentTabBarView   tabBarView;
    FragmentManager        fragmentManager;
    RelativeLayout appContentLayout;
    MenuAddView   plusMenuView;
    PlusMenu       plusMenuController;
    View          unreadView;
    View          titleView;


    @Override public void setContentView(int layoutResID){
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override public void setContentView(View view){
        super.setContentView(view);
        rootView = (ViewGroup) view;
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params){
        super.setContentView(view, params);
        rootView = (ViewGroup) view;
    }

    private void initViews() {
        appContentLayout = (RelativeLayout) findViewById(R.id.appContentLayout);
        titleView = findViewById(R.id.viewTitle);
        contactButton = (TextView) findViewById(R.id.iv_contact);
        settingButton = (TextView) findViewById(R.id.iv_setting);
        unreadView = findViewById(R.id.view_unread);
        slideMessageList = findViewById(R.id.slide_ly_msg_list);
        classMenuText = (TextView) findViewById(R.id.tv_class_menu);
        tabMenuIcon = (ImageView) findViewById(R.id.tv_class_menu_icon);
        tabMenuIconOpen = (ImageView) findViewById(R.id.tv_class_menu_icon_open);
        titleText = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_title);
        titleUnreadView = findViewById(R.id.title_unread);
        plusMenuView = (MenuAddView) findViewById(R.id.view_plus);
        guangYiGuangButton = (TextView) findViewById(R.id.btn_guang_yi_guang);

        slideMessageList.setOnClickListener(this);
        titleView.setOnClickListener(this);
        tabMenuIcon.setOnClickListener(this);
        tabMenuIconOpen.setOnClickListener(this);
        classMenuText.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        plusMenuView.setOnClickListener(this);
        guangYiGuangButton.setOnClickListener(this);
        plusMenuController = new PlusMenu(this, plusMenuView);
        initDrawer();
        initSlideContentView();
    }

    public void setTitleName(String name){
        if(titleText != null){
            titleText.setText(name);
        }
    }

    public boolean isCurrentFragment(Fragment fragment){
        return fragment != null && fragment == fragments[currentTab];
    }

    public void onEvent(ClassSwitchEvent event){
        if(event != null){
            switch(event.type){
                case 0:
                    if(titleText != null){
                        classTitle = titleText.getText().toString();
                    }
                    break;
                case 1:
                    if(currentTab == 0 || currentTab == 4){
                        titleText.setText(classTitle);
                    }
                    classMenuText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    showUnreadDot = true;
                    showUnreadDot();
                    EventTracker.getInstance().trackNewMessage(this, 1);
                    break;
                case 3:
                    showUnreadDot = false;
                    hideUnreadDot();
                    break;
                case 4:
                    refreshSlideMenu();
                    break;
                case 5:
                    setSlideListAdapterData(this);
                    break;

                default:
                    classMenuText.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void showUnreadDot() {
        if(currentTab == 0 || currentTab == 4){
            if(unreadView.getVisibility() != View.VISIBLE){
                unreadView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideUnreadDot() {
        if(unreadView.getVisibility() != View.GONE){
            unreadView.setVisibility(View.GONE);
        }
    }

    boolean slideLayoutChanged;
    float   tabBarOffset = 1f;

    private void initDrawer() {
        ScreenUtils.getScreenHeight(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tabBarView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(slideLayoutChanged){
                    tabBarOffset = top + 0f;
                }
            }
        });

        drawerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(bottom != oldBottom){
                    slideLayoutChanged = true;
                }
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            boolean drawerOpen = false;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                if(slideOffset < 0){
                    slideOffset = 0;
                }else if(slideOffset > 1f){
                    slideOffset = 1f;
                }

                final float tabBarY = slideOffset * tabBarView.getHeight();
                tabMenuIcon.setAlpha(1 - slideOffset);
                tabMenuIconOpen.setAlpha(slideOffset);
                titleText.setAlpha(1 - slideOffset);

                tabBarView.setAlpha(1 - slideOffset);
                tabBarView.setY(tabBarY + tabBarOffset);

                final float translation = slideOffset * tabBarView.getMeasuredHeight();
                if(drawerOpen){
                    tabBarView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            plusMenuView.setTranslationY(translation);
                        }
                    }, 50);
                }else {
                    plusMenuView.setTranslationY(translation);
                }

                if(!drawerOpened){
                    tabMenuIconOpen.setVisibility(View.VISIBLE);
                }
                if(slideOffset == 1){
                    if(!drawerOpened){
                        drawerOpened = true;
                    }
                    tabMenuIconOpen.setAlpha(1);
                    tabMenuIcon.setAlpha(0);
                }else if(slideOffset == 0){
                    drawerOpened = false;
                    tabMenuIcon.setAlpha(1);
                    tabMenuIconOpen.setAlpha(0);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpen = false;
            }
        });
    }

    private void onFloatPair(float y, float y1) {
    }

    public void clickSlideMenu() {
        if(drawerLayout.isDrawerVisible(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * 是否支持沉浸式状态栏
     */
    private boolean isStatusBarSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && rootView != null;
    }

    private void initStatusBar() {
        if (isStatusBarSupported() && rootView != null) {
            statusBarManager = new StatusBarSetter(this, rootView);
            statusBarManager.setupTranslucent();
            statusBarManager.setDarkStyle();
            setStatusBarColor(resolveColor(com.ralvodor.wallet.R.color._fddd33));
        }
    }

    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionManager.getInstance().requestPermissions(this, new PermissionCallback() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied(String permission) {
                }
            });
        }
    }

    protected StatusBarSetter statusBarManager;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        clipboardListener = new ClipboardHelper.OpenUrlClipListener(getApplicationContext());
        clipboardListener.setClipboardManager((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
        ClipboardHelper.getInstance(getApplicationContext()).addListener(clipboardListener);
        checkFirstInstall();
        PrefsHelper.init(this);

        requestPermissions();
        EventBus.register(this);
        PushHelper.init(this);
        PushHelper.turnOnPush2(this); // logout turned push off; the login that opens home turns it on again
        setContentView(R.layout.guidpage);
        initTabBar();
        initViews();
        initStatusBar();
        appStyle = SkinStyleManager.getCurrentKindergartenStyle(this);
        applyStyle(appStyle);
        pushSettings = NotifySettings.getInstance(this);

        initFragmentsBridge();
        selectTabFromIntent();
        String key = String.format("update_info_%s_%s", PrefsHelper.getString("openid", "123"), ConfigUtil.getVersionCode(getApplicationContext()));
        if(!PrefsHelper.getBoolean(key, false)){
            HttpClient.getInstance().request(R.string.teacher_member_updatePlatform, new RequestParams(), null);
            PrefsHelper.putBooleanSync(key, true);
        }

        if(!NotificationPermissionHelper.isNotificationEnabled(this)){
            NotificationPermissionHelper.showTipIfNeeded(this, getString(R.string.dialog_home_notify_title), getString(R.string.dialog_home_notify_content));
        }

        updatePushSettings();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.ralvodor.publishdetail.viewUpdate");
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(viewUpdateReceiver, filter);
        } catch (Exception ex){

        }
        try {
            EMChatManager.getInstance().registerEventListener(chatListener);
        }catch (Exception e){

        }
        EMChat.getInstance().setAppInited();
        ChatUserCache.getInstance().fetchChatUsers(getApplicationContext(), null);
        initSemanticMatcher();
        //加载发布配置
        loadPublishConfig();

        String mString = PrefsHelper.getString("openid","");
        LiveStreamCache mCache = new LiveStreamCache();
        LiveStreamCreateBean mLiveStreamingData = mCache.load(mString);
        if(mLiveStreamingData != null && mLiveStreamingData.data != null && mLiveStreamingData.data.liveStreamType != null) {
            // 通过不同的liveStreamType区分直播类型
            if(System.currentTimeMillis() - mLiveStreamingData.data.millisTime < 1000 * 60 * 20) {
                if(mLiveStreamingData.data.liveStreamType == LiveStreamType.jiayuankankan) {
                    LiveStreamLauncher.startLiveWithBean(this,
                            LiveStreamingTeacherActivity.class,
                            mLiveStreamingData,
                            mLiveStreamingData.data.liveStreamConfig);
                    return;
                }
                if(mLiveStreamingData.data.liveStreamType == LiveStreamType.richang) {
                    LiveStreamLauncher.startLiveWithBean(this,
                            LiveStreamingGeneralActivity.class,
                            mLiveStreamingData,
                            mLiveStreamingData.data.liveStreamConfig);
                }
                return;
            }
            mCache.clear(mString);
        }

        VersionRouter.check(this);
    }

    private void applyPushSettings(ClientRestartParseBean.Data data) {
        boolean canPushChat = false;
        boolean canPushClass = data != null && data.canPushClass();
        boolean canPushSocial = data != null && data.canPushSocial();
        if (data != null && data.canPushChat()) {
            canPushChat = true;
        }
        pushSettings.setNotification(true);
        pushSettings.setSound(true);
        pushSettings.setVibrate(true);
        EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
        chatOptions.setNoticeBySound(canPushChat);
        chatOptions.setNoticedByVibrate(canPushChat);
        EMChatManager.getInstance().setChatOptions(chatOptions);
        AppLogger.logInfo("canPushClass=" + canPushClass + ",canPushSocial=" + canPushSocial + ",canPushChat=" + canPushChat + ", data=" + data);
    }

    /**
     * 加载发布配置
     */
    private void loadPublishConfig() {
        RequestParams params = new RequestParams();
        params.setLoadCache(true);
        HttpClient.getInstance().request(R.string.teacher_layer_data, params,
                new HttpCallback2() {
                    @Override
                    public void onSuccess(int requestCode, String result) {
                        PublishConfigBean bean = GsonUtil.fromJson(result, PublishConfigBean.class);
                        if(bean!=null&&bean.isSuccess()&&plusMenuController!=null){
                            plusMenuController.loadConfig(bean);
                        }
                    }
                });
    }

    private void updatePushSettings(){
        rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override public void call(Object o) {
                emitPushFlag((rx.Subscriber) o);
            }

            public void emitPushFlag(rx.Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(PrefsHelper.getBoolean("member_push_set_flag", true));
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber(){
            @Override public void onNext(Object callback){
                handlePushFlag((Boolean) callback);
            }

            public void handlePushFlag(Boolean callback) {
                if(callback != null && callback){
                    final RequestParams params = new RequestParams();
                    params.addParam("ca", "1");
                    params.addParam("sa", "1");
                    params.addParam("ta", "1");
                    HttpClient.getInstance().request(R.string.teacher_member_push_set, params, null);
                }
                PrefsHelper.putBooleanSync("member_push_set_flag", false);
            }
        });
    }

    private void checkFirstInstall() {
        try {
            final String key = "FIRST_INSTALL" + ConfigUtil.getDeviceId(this);
            if (!PrefsHelper.getBoolean(key, false)) {
                FileUtils.clearCache(this,new FileUtils.CleanCallback() {
                    @Override public void onCleared() {
                        PrefsHelper.putBooleanSync(key, true);
                    }
                });
            }
            AppLogger.logVerbose("FIRST_INSTALL", "----->" + PrefsHelper.getBoolean(key, false));
        } catch (Throwable ignore) {
        }
    }

    private void initSemanticMatcher() {
        SemanticMatcher semanticMatcher = new SemanticMatcher();
        semanticMatcher.loadKeywords();
    }

    private boolean notificationGuideShown = false;

    private void showNewDynamicGuide() {
        if(notificationGuideShown){
            return;
        }
        notificationGuideShown = true;
        final boolean hasShowNewDynamicNotificationGuideView = PrefsHelper.getBoolean("hasShowNewDynamicNotificationGuideView", false);
        if(hasShowNewDynamicNotificationGuideView) return;
        PrefsHelper.putBooleanSync("hasShowNewDynamicNotificationGuideView", true);
        final NotificationBubbleView view = new NotificationBubbleView(this);
        view.setPadding(0, 0, 0, DensityUtil.dip2px(this, 52));
        view.setText(getString(R.string.guide_new_dynamic_notification));
        view.setArrowOffset(0.08f);
        view.setArrowSpan(0.46f);
        view.setScaleX(0.01f);
        view.setScaleY(0.01f);
        try {
            final PopupWindow popupWindow = PopupWindowFactory.createPopupWindow(view, DensityUtil.dip2px(this, 180), DensityUtil.dip2px(this, 92));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override public void onDismiss() {
                    Fragment fragment = fragments[0];
                    if(fragment != null && fragment instanceof TimelineHomeFragment){
                        ((TimelineHomeFragment) fragment).showNotificationGuide();
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(popupWindow != null && popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                }
            });
            popupWindow.showAtLocation(tabBarView, Gravity.BOTTOM, 0, 0);
            final Spring spring = SpringFactory.createDefaultSpring();
            spring.addListener(new SimpleSpringListener() {
                @Override public void onSpringUpdate(Spring spring) {
                    float value = (float) spring.getCurrentValue();
                    view.setScaleX(value);
                    view.setScaleY(value);
                }
            });
            spring.setCurrentValue(0.01d);
            spring.setEndValue(1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起检查启动参数
     */
    private void requestRestart() {
        RequestParams params = new RequestParams();
        if(firstRestart){
            firstRestart = false;
        }else {
            // 非第一次请求启动接口添加上预加载的参数
            params.addParam("reqs", "chkGray,countEnroll,appConfig,socialData,chat");
        }
        HttpClient.getInstance().request(R.string.teacher_restart, params, restartListener);
    }

    public interface RestartCallback{
        void onRestartParsed(ClientRestartParseBean bean);
    }

    public interface ActionCallback {
        void onAction();
    }

    private class RestartListener extends HttpCallback2 {

        @Override
        public void onSuccess(int requestId, String result) {
            switch (requestId) {
                case R.string.teacher_restart:
                    handleRestartResult(GsonUtil.fromJson(result, ClientRestartParseBean.class));
                    break;
                case R.string.teacher_reward_openApp:
                    handleRewardResult(GsonUtil.fromJson(result, OpenAppBean.class));
                    break;
                case R.string.teacher_update:
                    handleVersionResult(GsonUtil.fromJson(result, VersionBean.class));
                    break;
                default:
                    break;
            }
        }

        private void handleRestartResult(ClientRestartParseBean clientRestartParse) {
            if (null == clientRestartParse) return;

            if (clientRestartParse.errcode == 0) {
                restartBean = clientRestartParse;
                ChatHelper.saveClientRestart(restartBean);

                if (restartBean.needCheckUpdate())
                    requestVersionUpdate();
                AppState.intelliChat = restartBean.needIntelliChat();

                PrefsHelper.putStringSync("EXPIRATION_KEY", "" + restartBean.time);
                requestRewardOpenApp();
                if (null != restartBean) {
                    AppState.tabNames = restartBean.schemas;
                    applyDomains();
                    downloadIconFont();
                    if(restartBean.useVersion4_0()){
                        prepareDomains();
                    }
                    AppState.restartData = restartBean.data;
                    BaseUploader.getInstance().setUploadType(restartBean.getImageType());
                    VideoUploader.getInstance().setDefaultType(restartBean.getVideoType());
                    AppLogger.logVerbose("videoUpload","====="+restartBean.videotype);
                    if(AppState.versionBean.url != null && AppState.versionBean.latest != null && !"".equals(AppState.versionBean.url) && !"".equals(AppState.versionBean.latest)){
                        tabBarView.dotView.setVisibility(View.VISIBLE);
                    }else if(publishList.size()>0){
                        tabBarView.dotView.setVisibility(View.VISIBLE);
                    }else{
                        tabBarView.dotView.setVisibility(View.GONE);
                    }
                    applyPushSettings(restartBean.data);
                }
            } else {
                HttpErrorHandler.showErrorToast(ClassGuideFragmentAty.this, clientRestartParse.errcode, clientRestartParse.errmsg);
            }
        }

        public void handleVersionResult(VersionBean bean) {
            AppState.versionBean = bean;
            if (bean != null && !TextUtils.isEmpty(bean.url) && "1".equals(bean.toast)) {
                updateDialogShown = true;
                new UpdateDialog(ClassGuideFragmentAty.this,bean);
            }else{
                AppLogger.logVerbose(""+bean);
            }
        }
    }

    private RestartListener restartListener = new RestartListener();


    private void requestRewardOpenApp() {
        if (canGetReward()) {
            HttpClient.getInstance().request(R.string.teacher_reward_openApp, null, restartListener);
        }
    }

    private boolean canGetReward() {
        String lastCheckDate = DateUtils.formatDate(new Date(restartBean.time * 1000L));
        boolean canGetReward = false;
        String openId = PrefsHelper.getString("openid", "");
        final String lastCheckDate1 = PrefsHelper.getString("MYBEIMIAO_LOGIN_TIME", "");
        final String mybeimiaoLoginOpenid = PrefsHelper.getString("MYBEIMIAO_LOGIN_OPENID", "");

        if (PrefsHelper.getInt("CERTIFIED_TEACHER", 0) > 0) {
            if (!openId.equals(mybeimiaoLoginOpenid) // 第一次登陆
                    || !lastCheckDate.equals(lastCheckDate1)) {//天数不同
                canGetReward = true;
            }
        }
        if (canGetReward) {
            AppLogger.logInfo("canGetReward=true");
        } else {
            AppLogger.logInfo("canGetReward=false");
        }
        return canGetReward;
    }

    private boolean updateDialogShown;
    private AlertDialog alertIsforceupdatebuilder;
    private ClientRestartParseBean              restartBean;
    /**
     * 发起版本更新
     */
    private void requestVersionUpdate() {
        if (updateDialogShown) return;
        RequestParams params = new RequestParams(false);
        params.addParam("platform", "2");
        params.addParam("versionName", "4.21.0");
        params.addParam("versionCode", "133");
        HttpClient.getInstance().request(R.string.teacher_update, params, restartListener);
    }

    private void countUnread() {
        new UnreadCountTask(this).execute();
    }

    private PublishSubject<String> refreshSubject = PublishSubject.create();

    private MyChatListener chatListener = new MyChatListener();

    {
        refreshSubject.debounce(600L, TimeUnit.MILLISECONDS).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onDebounced((String) o);
            }

            public void onDebounced(String string) {
                tryRefreshNotificationAckNum();
                EventBus.post(new NotificationRefreshEvent());
            }
        });
    }

    public void onEvent(ClassRefreshEvent event) {
        if (null != refreshSubject) {
            refreshSubject.onNext("");
        }
    }

    public KindergartenStyleBean getAppStyle() {
        return appStyle;
    }

    private void applyStyle(KindergartenStyleBean styleBean) {
        applyNavColors(styleBean);
        applyTabBar(currentTab, false);
    }

    private void showIconChangeDialog() {
        iconChangeDialog = new ChangeIconDialog.Builder(this)
                .setIcon(R.drawable.baby_icon)
                .setBackground(com.ralvodor.wallet.R.drawable.bm_icon_change_default_icon_bg)
                .setMessage(getString(R.string.restart_app_tip))
                .setTitle(getString(R.string.change_default_app_icon))
                .setCallback(new ChangeIconDialog.Callback() {
                    @Override public void onClick() {
                        AppIconManager.switchToDefaultIcon(ClassGuideFragmentAty.this);
                    }
                }).build();
        iconChangeDialog.showDialog();
    }

    private void applyNavColors(KindergartenStyleBean styleBean) {
        int navColor =
                styleBean != null && !TextUtils.isEmpty(styleBean.navColor) ? Color.parseColor(styleBean.navColor) : getResources().getColor(com.ralvodor.wallet.R.color._fddd33);
        int txtColor = styleBean != null && !TextUtils.isEmpty(styleBean.navTextColor) ? Color.parseColor(styleBean.navTextColor)
                : getResources().getColor(com.ralvodor.wallet.R.color._333333);
        setStatusBarColor(navColor);
        titleView.setBackgroundColor(navColor);
        titleText.setTextColor(txtColor);
        classMenuText.setTextColor(txtColor);
        contactButton.setTextColor(txtColor);
        settingButton.setTextColor(txtColor);
        tabMenuIcon.clearColorFilter();
        tabMenuIcon.setColorFilter(txtColor);
        tabMenuIconOpen.clearColorFilter();
        tabMenuIconOpen.setColorFilter(txtColor);
        plusMenuView.setColor(navColor);
    }

    protected int resolveColor(int resId) {
        return ContextCompat.getColor(this, resId);
    }

    protected void setStatusBarColor(int color) {
        if (statusBarManager != null) {
            statusBarManager.setStatusBarColor(color);
        }
    }

    public void onEvent(ClientRestartEvent event) {
        requestRestart();
        AppLogger.logDebug("ClientRestartEvent");
    }

    public void onEvent(BadgeEvent event) {
        AppLogger.logInfo("" + event);

        if (null == event || LoginStateHelper.getAccountState() <= 0 || tabBarView==null || tabBarView.badgeText == null)
            return;

        if (TextUtils.isEmpty(StringUtils.toStringSafe(event.getText()))) {
            tabBarView.badgeText.setVisibility(View.GONE);
        } else {
            tabBarView.badgeText.setVisibility(View.VISIBLE);
            tabBarView.badgeText.setText("");
        }
    }

    public void onEventMainThread(ChatNewMessageEvent event) {
        countUnread();
    }

    public void onEventMainThread(ActivityEvent event) {
        if (ClickUtil.isEqual(this, event.getActivity())) {
            AppLogger.logWarn("FinishActivityEvent, 不关闭" + event.getActivity());
        } else {
            AppLogger.logWarn("FinishActivityEvent, 关闭" + this);
            finish();
        }
    }

    public void onEvent(FinishEvent event) {
        if (!isFinishing()) finish();
    }

    public void onEvent(PushEvent event) {
        String alert;
        String[] parts;
        try {
            alert = event.pushMessage.alert;
            parts = event.pushMessage.data.split("\\|");
            if (parts.length < 3) {
                throw new IllegalStateException("invalid data size, " + event.pushMessage);
            }
        } catch (Exception ex) {
            AppLogger.logError("", ex);
            return;
        }
        final String version = parts[2];
        showConfirmDialog(DialogConfirmBean.build().setmCancelText(getString(R.string.close))
                .setmOkText(getString(R.string.update_now)).setmContent(alert)
                .setmOnClickBtn(new DialogBtnClickListener() {
                    @Override
                    public void onItemClick3(View view, int which) {
                        switch (which) {
                            case 1:
                                String url = String.format(ConfigUtil.getMetaString(ClassGuideFragmentAty.this, "f_web_updata"), version);
                                PublicUtils.openUrlWithParams(ClassGuideFragmentAty.this, url);
                                break;
                            default:
                                break;
                        }
                    }
                }));
    }

    protected ConfirmDialog confirmDialog;
    protected void showConfirmDialog(DialogConfirmBean bean) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
        }
        confirmDialog.setConfirmBean(bean);
        confirmDialog.show();
    }

    private void prepareDomains() {
    }

    private void applyDomains() {
        if (restartBean.domain != null) {
            int len = restartBean.domain.length;
            AppState.mainTabs = new String[len];
            for (int i = 0; i < len; i++) {
                String str = restartBean.domain[i];
                if (!TextUtils.isEmpty(str) && str.length() >= 2) {
                    AppState.mainTabs[i] = str.substring(0);
                } else {
                    AppState.mainTabs[i] = ".server.example";
                }
            }
        }
    }

    private void handleRewardResult(OpenAppBean bean) {
        if (null == bean || bean.errcode != 0)
            return;
        PrefsHelper.putStringSync("MYBEIMIAO_LOGIN_OPENID", "");
        if (bean.delta > 0) {
            AppLogger.logInfo("get login reward success");
            PrefsHelper.putStringSync("MYBEIMIAO_LOGIN_OPENID", PrefsHelper.getString("openid", ""));
            PrefsHelper.putStringSync("MYBEIMIAO_LOGIN_TIME", DateUtils.formatDate(new Date(restartBean.time * 1000L)));
            ActivityLauncher.startActivity(this, new Intent(this, NewGuideActivity.class));
        }
    }


    private void downloadIconFont() {
        if (!firstRestart)
            return;
        if (TextUtils.isEmpty(restartBean.ttf) || (TextUtils.equals(PrefsHelper.getString("H5_TTF_URL", ""), restartBean.ttf))) {
            return;
        }
        AppLogger.logInfo("下载h5_icon_font文件");
        final String prefix = FileUtils.getAppDir() + "/h5_icon_font";
        final String tempfile = prefix + ".temp";
        File target = new File(tempfile);
        HttpClient.getInstance().download(restartBean.ttf, target, new DownloadCallback() {
            @Override
            public void onDownloadProgress(int requestId, float progress, long rate) {

            }

            @Override
            public void onSuccess(int requestId, String path) {
                String dest = prefix + ".zip";
                StorageUtils.unzipToFile(ClassGuideFragmentAty.this, FileUtils.unzip(tempfile, dest), prefix + ".ttf");

                PrefsHelper.putStringSync("H5_TTF_URL", restartBean.ttf);
                AppLogger.logWarn("下载h5_icon_font文件，成功！");
            }

            @Override
            public void onFailure(int requestId, Throwable error) {
                PrefsHelper.getString("H5_TTF_URL", "");
                AppLogger.logWarn("下载h5_icon_font文件，失败！");
            }
        });

    }

    private void initFragmentsBridge() {
        clearFragments();
        fragments = new Fragment[5];
    }

    @Override protected void onDestroy() {
        clearFragments();
        ClipboardHelper.getInstance(getApplicationContext()).removeListener(clipboardListener);

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(viewUpdateReceiver);
            EMChatManager.getInstance().unregisterEventListener(chatListener);
            EventBus.unregister(this);
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        } catch (Exception ex) {
            AppLogger.logError("", ex);
        }

        AppLogger.logInfo("主Tab 页销毁。。。");
        super.onDestroy();
    }

    private void clearFragments(){
        if(fragments == null || transaction == null){
            return;
        }
        transaction = getSupportFragmentManager().beginTransaction();
        for(int i = 0; i < fragments.length; i++){
            if(fragments[i] != null){
                transaction.remove(fragments[i]);
                fragments[i] = null;
            }
        }
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception ignore){
            AppLogger.logError("", ignore);
        }finally {
            fragments = null;
        }
    }

    private void initTabBar() {
        contentView = (FrameLayout) findViewById(R.id.contentView);
        tabBarView = (FragmentTabBarView) findViewById(R.id.tab_bar_view);
        bindTabClicks();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTabFromIntent();

        VersionRouter.check(this);
    }

    private void selectTabFromIntent() {
        SkinStyleManager.fetchSkinStyles(getApplicationContext(), Platform.TEACHER);
        HongyingHomeActivity.presenter.launchIfConfigured(this);

        String Class = getIntent().getStringExtra("Class");
        if (TextUtils.isEmpty(Class)) {
            selectTab(tabHome, false);
        } else if (Class.equals("ClassHome")) {
            selectTab(tabHome, false);
        } else if (Class.equals("Community")) {
            selectTab(tabCommunity, false);
        } else if (Class.equals("UserHome")) {
            selectTab(tabMine, false);
        } else if (Class.equals("ChatHome")) {
            selectTab(tabChat, false);
        } else if (Class.equals("Notification")) {
            selectTab(tabNotification, false);
        } else {
            selectTab(tabHome, false);
        }
    }


    private int currentTab = -1;
    private FragmentTransaction transaction;
    private Fragment[]         fragments;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override protected void onStart() {
        super.onStart();
        StartupTimer.onHotStart();
    }

    private int selectedTab;

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus){
            showNewDynamicGuide();
            StartupTimer.recordColdStartTime();
            StartupTimer.recordHotStartTime();
        }
    }

    private void bindTabClicks() {
        tabBarView.relTab1.setOnClickListener(this);
        tabBarView.relTab2.setOnClickListener(this);
        tabBarView.relTab3.setOnClickListener(this);
        tabBarView.relTab4.setOnClickListener(this);
        tabBarView.relTab5.setOnClickListener(this);
    }

    @Override public void onBackPressed() {
        moveTaskToBack(true);
    }

    public void appExitDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder.setMessage(R.string.app_exit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent stopIntent = new Intent(context.getApplicationContext(), PublishService.class);
                        context.stopService(stopIntent);
                        AppManager.exitApp();
                    }
                }).setNegativeButton(com.ralvodor.wallet.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        requestPermissions();
        switch (v.getId()) {
            case R.id.view_plus:
                if(isKindergartenListEmpty()){
                    ToastUtils.showToastRes(this, R.string.menu_plus_empty_kindergartens);
                }else {
                    if (plusMenuController != null) {
                        plusMenuController.showForCurrentClass();
                    }
                }
                EventTracker.onEvent(this, R.string.event_entrance_third);
                break;
            case R.id.rel_tab1:
                selectTab(tabHome, true);
                EventTracker.onEvent(this, R.string.event_entrance_first);
                EventBus.post(new TabRefreshEvent());
                break;
            case R.id.rel_tab5: //班级消息
                selectTab(tabNotification, true);
                EventTracker.onEvent(this, R.string.event_entrance_second);
                break;
            case R.id.rel_tab3://聊天
                selectTab(tabChat, true);
                EventTracker.onEvent(this, R.string.event_entrance_fourth);
                break;
            case R.id.rel_tab4://我的
                selectTab(tabMine, true);
                EventTracker.onEvent(this, R.string.event_entrance_fifth);
                break;
            case R.id.btn_guang_yi_guang:
                DiscoveryActivity.start(this);
                break;
            case R.id.tv_class_menu:
            case R.id.tv_class_menu_icon:
            case R.id.tv_class_menu_icon_open:
                clickSlideMenu();
                EventTracker.getInstance().trackKinderClassSwitch(this, 0);
                break;
            case R.id.slide_ly_msg_list: //班级消息列表
                if (classMenuText != null) {
                    Intent intent = new Intent(this, ClassMessageListAct.class);
                    intent.putExtra("SHOW_UNREAD_CLASS_MESSAGE", false);
                    startActivity(intent);
                    classMenuText.postDelayed(new Runnable() {
                        @Override public void run() {
                            clickSlideMenu();
                        }
                    }, 600);
                    EventTracker.getInstance().trackKinderClassSwitch(this, 1);
                }
                break;
            case R.id.iv_contact:
                EventTracker.onEvent(this, R.string.click_chat_contact);
                ArrayList<Kindergarten> kindergartenList = KindergartenListManager.getInstance().kindergartens ==null ?  new ArrayList<Kindergarten>() : KindergartenListManager.getInstance().kindergartens;

                if(kindergartenList.size()==1){
                    Kindergarten kindergarten = kindergartenList.get(0);
                    if(kindergarten !=null){
                        ArrayList<Kindergarten.KindergartenClass> classes;
                        if(kindergarten.isManager()){
                            classes = kindergarten.classes;
                        }else{
                            classes = kindergarten.memberClasses;
                        }
                        if(classes != null && classes.size()==1){
                            if(classes.get(0).checkinClass!=null){
                                ContactsActivity.start(this,String.valueOf(kindergarten.memberCount), classes.get(0).checkinClass.classid, classes.get(0).checkinClass.checkinid);
                                break;
                            }
                        }
                    }
                }

                ArrayList<ContactsKindergartenBean> list = new ArrayList<>();
                for(Kindergarten kindergarten : kindergartenList){
                    if(kindergarten!=null){
                        ArrayList<ContactsClassBean> classes = new ArrayList<>();
                        ArrayList<Kindergarten.KindergartenClass> kindergartenClassList;
                        if(kindergarten.isManager()){
                            kindergartenClassList = kindergarten.classes;
                        }else{
                            kindergartenClassList = kindergarten.memberClasses;
                        }
                        if(kindergartenClassList != null) for(Kindergarten.KindergartenClass kindergartenClass:kindergartenClassList){
                            if(kindergartenClass != null){
                                classes.add(new ContactsClassBean(kindergartenClass.className, kindergartenClass.checkinClass==null?"0":kindergartenClass.checkinClass.classid, kindergartenClass.checkinClass==null?"0":kindergartenClass.checkinClass.checkinid));
                            }
                        }
                        ContactsKindergartenBean bean = new ContactsKindergartenBean(kindergarten.name, String.valueOf(kindergarten.memberCount), classes);
                        list.add(bean);
                    }
                }
                ContactsClassActivity.start(this, list);
                break;
            case R.id.iv_setting:
                startActivity(new Intent(this, SettingAty.class));
                break;
            default:
                break;
        }
    }

    private boolean isKindergartenListEmpty() {
        return KindergartenListManager.getInstance().dataChanged && (KindergartenListManager.getInstance().kindergartens==null || KindergartenListManager.getInstance().kindergartens.isEmpty());
    }

    /**
     * 切换 tab
     */
    private void selectTab(int tab, boolean jumpToTop) {
        int index = tabHome;
        switch (tab) {
            case tabCommunity:
                DiscoveryActivity.start(this);
                break;
            case tabChat://聊天界面
                index = tabChat;
                if(LoginStateHelper.getAccountState() <= 0)  contentView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
                break;
            case tabMine://我的界面
                index = tabMine;
                if(LoginStateHelper.getAccountState() <= 0) contentView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
                if(LoginStateHelper.isLoggedIn()){
                    EventBus.post(new RefreshEvent());
                }
                break;
            case tabNotification://班级消息
                index = tabNotification;
                if(LoginStateHelper.getAccountState() <= 0) contentView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
                break;
            default:
                break;
        }
        selectedTab = index;
        applyTabBar(index, jumpToTop);
        switchFragment(index);
    }

    private void applyTabBar(int index, boolean jumpToTop) {
        if (appStyle == null || TextUtils.isEmpty(appStyle.navColor))
            tabBarView.selectTab(index, jumpToTop);
        else
            tabBarView.selectTab(index, appStyle);
    }

    private void switchFragment(int tab) {
        int index = tab;
        if(isKindergartenListEmpty() && tab ==4){
            index = 0;
        }
        AppLogger.logVerbose("drawlayout", "drawlayout-->" + index);
        if (currentTab != index) {
            transaction = getSupportFragmentManager().beginTransaction();
            if (currentTab >= 0 && fragments[currentTab] != null) {
                transaction.hide(fragments[currentTab]);
            }
            if (fragments[index] == null) {
                switch (index) {
                    case tabHome:
                        fragments[index] = new TimelineHomeFragment();
                        break;
                    case tabCommunity:
                        fragments[index] = new DiscoveryFragment();
                        break;
                    case tabChat:
                        fragments[index] = new ChatHomeFragment();
                        break;
                    case tabMine:
                        fragments[index] = new MineFragment();
                        break;
                    case tabNotification:
                        fragments[index] = NotificationTabFragment.newInstance();
                        break;
                    default:
                        break;
                }
                transaction.add(R.id.contentView, fragments[index]);
            }

            try {
                Fragment showFragment = fragments[index];
                transaction.show(showFragment).commitAllowingStateLoss();
                if(showFragment instanceof FrameBaseFragment){
                    ((FrameBaseFragment) showFragment).refreshData();
                }
            } catch (Throwable ignore){
                ignore.printStackTrace();
            }
            endFragmentTrace(currentTab);
            startFragmentTrace(index);
        }
        currentTab = index;
        updateTitleForTab(tab);
        AppLogger.logVerbose("fragment",index+" "+ fragments[index].getClass().getSimpleName());
        if(fragments[index] != null){
            LogManager.getInstance().addUserPage(index+" "+fragments[index].getClass().getSimpleName());
        }
        EventTracker.getInstance().trackTabMenu(this, index);
    }

    private void endFragmentTrace(int index){
        if(ClickUtil.isValidIndex(fragments, index)){
            final String name = fragments[index].getClass().getSimpleName();
            EventTracker.onPageEnd(name);
            AppLogger.logDebug(String.format("End pos=%s, name=%s, this=%s", index, name, this));
        }
    }

    private void startFragmentTrace(int index) {
        if(ClickUtil.isValidIndex(fragments, index)){
            final String name = fragments[index].getClass().getSimpleName();
            EventTracker.onPageStart(name);
            AppLogger.logDebug(String.format("Start pos=%s, name=%s, this=%s", index, name, this));
        }
    }

    private void updateTitleForTab(int index) {
        resetTitle();
        refreshSlideMenu();
        if (index == tabChat) {
            contactButton.setVisibility(View.VISIBLE);
            setTitleName(getString(R.string.classguide3));
        } else {
            contactButton.setVisibility(View.GONE);
        }
        if(index == tabMine){
            settingButton.setVisibility(View.VISIBLE);
            setTitleName(getString(R.string.classguide4));
        }else {
            settingButton.setVisibility(View.GONE);
        }
        if(index == tabCommunity){
            setTitleName(getString(R.string.classguide2));
        }
        if(index == tabNotification){
            if(isKindergartenListEmpty()){
                setTitleName(getString(R.string.publish_notice));
            }
            if(fragments[tabNotification] instanceof NotificationTabFragment){
                ((NotificationTabFragment) fragments[tabNotification]).refreshData();
            }
        }

        updateSlideMenuVisibility();
    }

    private void updateSlideMenuVisibility(){
        guangYiGuangButton.setVisibility(currentTab == tabHome && isKindergartenListEmpty() ? View.VISIBLE : View.GONE);
    }

    private void resetTitle() {
        if (titleText != null) {
            titleText.setOnClickListener(null);
        }
        if (titleUnreadView != null) {
            titleUnreadView.setVisibility(View.GONE);
        }
    }

    private void refreshSlideMenu() {
        hideSlideMenu();
        int accountType = PrefsHelper.getInt("formType", 0) != 1 ? 1 : 0;
        if(KindergartenListManager.getInstance().kindergartens != null && accountType != 0 && (currentTab == tabHome || currentTab == tabNotification) && KindergartenListManager.getInstance().kindergartens.size() >= 1){
            showSlideMenu();
        }
    }

    private void showSlideMenu() {
        classMenuText.setVisibility(View.VISIBLE);
        tabMenuIcon.setVisibility(View.VISIBLE);
        tabMenuIconOpen.setVisibility(View.INVISIBLE);
        if(currentTab == tabHome || currentTab == tabNotification){
            setTitleName(classTitle);
        }
        if (showUnreadDot) this.showUnreadDot();
        if(drawerLayout != null){
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private void hideSlideMenu() {
        if(drawerLayout != null) drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        hideUnreadDot();
        classMenuText.setVisibility(View.GONE);
        tabMenuIcon.setVisibility(View.GONE);
        tabMenuIconOpen.setVisibility(View.GONE);
        if (TextUtils.isEmpty(classTitle)) {
            classTitle = getString(R.string.classguide1);
        }
        if(currentTab == tabHome || currentTab == tabNotification){
            setTitleName(classTitle);
        }
    }

    protected void updatePublishList(List<ChatdetailPublish> publishList) {
        publishCountText = publishList == null ? "0" : publishList.size() + "";
        if (AppState.versionBean.url != null && AppState.versionBean.latest != null && !"".equals(AppState.versionBean.url) && !"".equals(AppState.versionBean.latest)) {
            tabBarView.dotView.setVisibility(View.VISIBLE);
        } else if ("0".equals(publishCountText)) {
            tabBarView.dotView.setVisibility(View.GONE);
        } else {
            tabBarView.dotView.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver viewUpdateReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = null;
            ArrayList<ChatdetailPublish> chatdetailPublishs = null;
            if(intent != null){
                action = intent.getAction();
                chatdetailPublishs = (ArrayList<ChatdetailPublish>) intent.getSerializableExtra("chatdetailPublishs");
            }


            if("android.ralvodor.publishdetail.viewUpdate".equals(action)){
                if(chatdetailPublishs!=null){
                    publishList.clear();
                    publishList.addAll(chatdetailPublishs);
                    updatePublishList(publishList);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.setCurrentActivity(this);
        UmengUtils.onPageResume(this, null);
        PublishParser.register(this, publishListener);
        if(!resumeChecked){
            if(LoginStateHelper.getAccountState() != LoginStateHelper.STATE_LOGGED_OUT){
                requestRestart();
                tryRefreshNotificationAckNum();
            }

            resumeChecked = true;
            EventTracker.onPageStart(getClass().getSimpleName());
            startFragmentTrace(currentTab);
        }

        countUnread();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private boolean resumeChecked;

    @Override
    protected void onStop() {
        super.onStop();
        if(UiUtils.isAppInBackground(this)){
            resumeChecked = false;
        }
        EventTracker.onPageEnd(getClass().getSimpleName());
        endFragmentTrace(currentTab);
    }

    private boolean firstRestart = true;

    private PublishParser.PublishListener publishListener = new PublishParser.PublishListener() {
        @Override
        public void onPublishListChanged(List<ChatdetailPublish> publishList) {
            updatePublishList(publishList);
        }
    };
    private ClipboardHelper.OpenUrlClipListener clipboardListener;
    private ArrayList<ChatdetailPublish>     publishList      = new ArrayList<>();
    private ImageView   tabMenuIcon;
    private ImageView   tabMenuIconOpen;
    private TextView    classMenuText;
    private TextView    titleText;
    DrawerLayout drawerLayout;

    private XExpandableListView slideClassList;
    private CusRelativeLayoutOnlyTitle slideTitleLayout;
    private View slideMessageList;
    private KindergartenListAdapter slideListAdapter;

    public FragmentTabBarView getTabBarView() {
        return tabBarView;
    }

    private String classTitle;
    private boolean showUnreadDot;
    private String publishCountText;

    public void onEvent(KindergartenListEvent event) {
        if(event.drawLayoutFlag == 1){
            titleText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleText.setVisibility(View.VISIBLE);
                    if(currentTab == tabHome || currentTab == tabNotification) titleText.setText(classTitle);
                    titleText.setAlpha(1);
                }
            }, 1000);
        }
        if(event.type != 1){
            setSlideListAdapterData(this);
            long timeDelay = event.drawLayoutFlag == 0 ? 200 : 0;
            if(drawerLayout != null && event.refreshRequired){
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }
                }, timeDelay);
            }
            updateSlideMenuVisibility();
        }
    }
    public void onEvent(ChildSelectEvent event) {
        if(drawerLayout != null){
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }, 100);
        }
    }

    public void onEvent(ChatTextEvent event) {
        try {
            classTitle = event.text;
            AppLogger.logVerbose("classSelectData", " RefreshClassHomeTitleEvent ===>" + event.text);
            if(currentTab == tabHome || currentTab == tabNotification){
                setTitleName(classTitle);
            }
        } catch (Throwable ignore){

        }
    }


    public void onEvent(ThemeChangeEvent event) {
        SkinStyleManager.setCurrentSelectedKid(event.index);
        appStyle = SkinStyleManager.getCurrentKindergartenStyle(ClassGuideFragmentAty.this);
        applyStyle(appStyle);
        SkinStyleBean.StyleBean style = SkinStyleManager.getSkinStyle();

        if (style != null) {
            if (style.openAppIcon == 1) {
                //开关打开
                if ("flavor_one".equals("flavor_two") && style.openAppIcon == 1) {
                    if (AppIconManager.getIconStatus(this, style.kid) == 2) {
                        Intent intent = new Intent(ClassGuideFragmentAty.this, ChangeIconGuideActivity.class);
                        intent.putExtra("StyleBean", style);
                        startActivity(intent);
                    }

                } else {
                    if (!AppIconManager.isDefaultEnabled(this)) {
                        showIconChangeDialog();
                    }
                }
            } else {
                //开关关闭
                if (!AppIconManager.isDefaultEnabled(this)) {
                    showIconChangeDialog();
                }
            }
        }
    }

    private KindergartenStyleBean appStyle;

    private class MyChatListener extends HttpCallback2 implements EMEventListener, Runnable {
        private String fromId;
        private String imOpenId;
        private String nickName;

        @Override 
        public void onEvent(EMNotifierEvent event) {
            EMMessage message;
            EMNotifierEvent.Event eventType = event.getEvent();
            switch (eventType) {
                case EventNewMessage:
                case EventNewCMDMessage:
                case EventReadAck:
                    try {
                        if(eventType == EMNotifierEvent.Event.EventNewMessage){
                            message = (EMMessage) event.getData();
                            fromId = message.getFrom();
                            imOpenId = message.getStringAttribute("hx_openid", "");
                            nickName = message.getStringAttribute("hx_nick", "");
                            ChatUserTable userDb = ChatHelper.getUserDb(getApplication());
                            if((userDb == null ? null : userDb.findUserByUserId(imOpenId)) == null){
                                fetchImid(fromId);
                            }
                            ChatSessionManager.getInstance().onNewMessage(message);
                        }else if(eventType == EMNotifierEvent.Event.EventNewCMDMessage){
                            message = (EMMessage) event.getData();
                            if(ChatMessageHelper.isVersionUpgrade(message)){
                                runOnUiThread(this);
                            }
                            if(ChatMessageHelper.isRecall(message)) {
                                ChatIdUtils.revokeMessage(message);
                            }
                            if(ChatMessageHelper.isNotifyAck(message)){
                                final String openid = PrefsHelper.getString("openid", "");
                                final int id = ChatMessageHelper.getIntAttributeSafe(message, "notify_id");
                                PushMessageCache.getInstance().removeNotify(openid, id);
                                EventBus.post(new ChatSettingsChangedEvent());
                            }
                        }
                        AppLogger.logDebug("聊天消息" + (event == null ? null : "event=" + eventType + ",data=" + event.getData()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        EventBus.post(new ChatNewMessageEvent(event));
                    }
                    break;
                default:
                    break;
            }
        }

        private void fetchImid(final String fromId) {
            if(!LoginStateHelper.isLoggedIn() || TextUtils.isEmpty(fromId)) return;
            RequestParams params = new RequestParams();
            params.setLoadCache(true);
            params.addParam("imid", fromId);
            params.setHandleResult(false);
            final String userId = imOpenId;
            final String nick = nickName;
            HttpClient.getInstance().request(R.string.teacher_member_imid, params, new HttpCallback2() {
                @Override
                public void onSuccess(int requestCode, String result) {
                    if(requestCode == R.string.teacher_member_imid){
                        handleImid(GsonUtil.fromJson(result, MemberImidParseBean.class), userId, fromId, nick);
                    }
                }
            });
        }

        private void handleImid(MemberImidParseBean response, String imOpenId, String fromId, String nickName) {
            if(response != null){
                final ChatUserTable userDb = ChatHelper.getUserDb(getApplication());
                if(userDb != null && userDb.findUserByUserId(imOpenId) == null && !TextUtils.isEmpty(imOpenId)){
                    final ChatUser user = new ChatUser();
                    user.setUserId(imOpenId);
                    user.setHuanxinId(fromId);
                    user.setNick(nickName);
                    user.setHeadIcon(response.photo);
                    userDb.saveUser(user);
                }
                EventBus.post(new ChatContactEvent());
            }
        }

        @Override 
        public void run() {
            prepareDomains();
        }
    }

    private class UnreadCountTask extends AsyncTask<String, Integer, Integer> {
        private Context context;

        public UnreadCountTask(Context context) {
            this.context = context;
        }
        @Override protected Integer doInBackground(String... params) {
            return countUnreadInBackground(params);
        }

        @Override protected void onPostExecute(Integer result) {
            updateUnreadBadge(result);
        }

        protected Integer countUnreadInBackground(String... params) {
            if (isCancelled()) return -1;
            final String openid = PrefsHelper.getString("openid", "");
            int chatCount = 0;
            for(EMConversation conversation : EMChatManager.getInstance()
                    .getConversationsByType(EMConversation.EMConversationType.Chat)){
                chatCount = conversation.getUnreadMsgCount() + chatCount;
            }
            return PushMessageCache.getInstance().getSystemCount(openid) + chatCount + PushMessageCache.getInstance().getSchoolCount(openid);
        }

        protected void updateUnreadBadge(Integer result) {
            if(result == -1) return;
            if(!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
                BadgeCounter.getInstance().setMainCount(ClassGuideFragmentAty.this, result);
            }

            String str = ChatHelper.formatUnreadCount(result);
            if(tabBarView != null && tabBarView.chatUnreadText != null){
                if(str != null && LoginStateHelper.getAccountState() != LoginStateHelper.STATE_LOGGED_OUT){
                    tabBarView.chatUnreadText.setVisibility(View.VISIBLE);
                    tabBarView.chatUnreadText.setText(str);
                }else {
                    tabBarView.chatUnreadText.setVisibility(View.GONE);
                }
            }

            EventBus.post(new UnreadCountEvent());
        }

    }

    private ChangeIconDialog                                iconChangeDialog;
    TextView guangYiGuangButton;

    private TextView contactButton;
    private TextView settingButton;
    View titleUnreadView;
    public ViewGroup rootView;

    /**
     * 刷新通知界面的条目数，在 onResume 和 Event 之中调用
     */
    public void tryRefreshNotificationAckNum(){
        RequestParams numParams = new RequestParams();
        numParams.setLoadCache(false);
        numParams.addParam("noAckFlag", "2");
        HttpClient.getInstance().request(R.string.notify_teacher_countInnerNotify, numParams, new HttpCallback2() {
            @Override
            public void onSuccess(int requestCode, String result) {
                final NotificationNumBean numParseBean = GsonUtil.fromJson(result, NotificationNumBean.class);
                if (numParseBean != null && numParseBean.isSuccess() && numParseBean.num >= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshNotificationAckNum(numParseBean.num);
                        }
                    });
                }
            }
        });
    }

    // 必须在主线程中执行
    public void refreshNotificationAckNum(int num) {
        if (null == tabBarView) return;
        BadgeCounter.getInstance().setExtraCount(this, num);
        boolean hide = (0 == num || LoginStateHelper.getAccountState() == LoginStateHelper.STATE_LOGGED_OUT);
        Fragment tab5 = fragments[tabNotification];
        if (hide) {
            tabBarView.notificationNumText.setVisibility(View.GONE);
        } else {
            tabBarView.notificationNumText.setVisibility(View.VISIBLE);
            tabBarView.notificationNumText.setText(num > 99 ? "99+" : String.valueOf(num));
        }
    }

    public void initSlideContentView() {
        slideMessageList = findViewById(R.id.slide_ly_msg_list);
        slideClassList = (XExpandableListView) findViewById(R.id.slide_class_list);
        slideClassList.setHeaderEnabled(false);
        slideClassList.setFooterEnabled(false);
        slideClassList.setGroupIndicator(null);
    }

    public void setSlideListAdapterData(Context con) {

        if (KindergartenListManager.getInstance().dataChanged) {
            if(KindergartenListManager.getInstance().kindergartens != null && !KindergartenListManager.getInstance().kindergartens.isEmpty()){
                KindergartenListManager.getInstance().dataChanged = false;
                slideListAdapter = new KindergartenListAdapter(con, KindergartenListManager.getInstance().kindergartens, slideClassList);
                slideClassList.setAdapter(slideListAdapter);
            }
        }

    }
}
