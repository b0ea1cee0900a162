/*
 * Hosts a web page in an X5 WebView and registers itself as a JavaScript interface named
 * "beiliao", through which the page drives the native title bar, sharing, login, pickers, payment
 * and page saving. processBiz does the setup: it reads the intent, resolves weburl and checks its
 * host with UrlUtils.isAllowedHost, then restores or loads the page and attaches the interface and
 * the web and chrome clients. JS calls arrive off the UI thread, so they change views only by
 * posting to webviewHandler or runOnUiThread, and much of the work is handed to H5Bridge. Pickers
 * and sub-screens report back in onActivityResult, which turns each result into a JS callback.
 * EventBus events from other screens reach the page the same way.
 */
package com.ralvodor.teacher.activity.webview;

import com.ralvodor.fragment.tab1.KindergartenListManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import cmb.pb.util.CMBKeyboardFunc;

import com.ralvodor.base.BaseMarker;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.NoticeParamBean;
import com.ralvodor.bean.ShareForm;
import com.ralvodor.bean.WebviewTitleParseBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.CloseWindowEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.JsCallEvent;
import com.ralvodor.fragment.notification.NotificationCache;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.AppState;
import com.ralvodor.helper.BitmapHelper;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.parseBean.JsWebViewParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.web.FullscreenChromeClient;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.toast.ScreenshotUtils;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ChatHomeContactAty;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.PublishMultiClassSelect;
import com.ralvodor.teacher.activity.ShareCustomActivity;
import com.ralvodor.teacher.adapter.ShareFormAdapter;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.CalendarUtils;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.PublishNavigator;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UriUtils;
import com.ralvodor.util.UrlUtils;
import com.ralvodor.util.X5Utils;
import com.ralvodor.view.MyWebView;
import com.ralvodor.sharelibrary.view.TextFont;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mirirex.ContactInfoManager;
import com.mirirex.ForwardContentEvent;
import com.mirirex.bean.ContactInfoParseBean;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WebviewAct extends FrameBaseActivity implements BaseMarker {

    /**
     * Request code used by both picker paths in FileChooserHelper.openPicker; the in-app picker
     * passes the literal 1, so every file-chooser result lands in this branch of onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    public static final String BEILIAO = "beiliao";
    /**
     * Values of a nav-bar button's style field from the setupNavBar JSON. setWebNavBarLeftBtn and
     * setWebNavBarRightBtn switch on them, and any other value falls to their default branches.
     */
    private static final String TITLE_STYLE = "title";
    private static final String ICON_STYLE = "icon";
    private static final String BOTH_STYLE = "both";
    private static final String BACK_STYLE = "back";

    /**
     * what codes for webviewHandler. JS bridge methods send these instead of touching views,
     * because the bridge is not called on the UI thread.
     */
    protected static final int MSG_HIDETOPBAR = 10001;
    protected static final int MSG_SHOWTOPBAR = 10002;
    protected static final int MSG_SHOWKEYBOARD = 10005;
    protected static final int MSG_SHOWSHAREBAR = 10006;
    protected static final int MSG_SHOWMOREBUTTON = 10007;
    protected static final int MSG_HIDEMOREBUTTON = 10008;
    protected static final int MSG_SHOWCLOSEBUTTON = 10009;
    protected static final int MSG_HIDECLOSEBUTTON = 10010;

    private static final String PATH_SAVE_PAGE = "webapp_page_";//保存网页名前缀

    /**
     * Current title. It starts from the intent, setTitleText replaces it when the document title
     * changes, and setShareContent overwrites it, so MSG_SHOWSHAREBAR and the error view use
     * whichever of these came last.
     */
    private String myTitle;

    protected LinearLayout parent;
    protected FrameLayout videoLayout;
    private LinearLayout rel_container;
    protected MyWebView webView;
    /**
     * Carries most bridge work and the isLoggedIn gate. matchIbeiliao writes its loggedIn field,
     * so it must exist before getWeburl runs.
     */
    protected H5Bridge mWebViewPresenter;
    /**
     * Set by doBack just before goBack and cleared by the next onPageFinished, which then reloads
     * the page if backReload marked its URL. While set, backReload does not mark pages.
     */
    private boolean isGoBack;
    private WebviewAct context;
    private View rel_title_bar, view_top_line;

    private TextView titleTextView;

    public TextView btnMore;
    private View backBtn, btnOff, btnShare;
    private File h5_ttf_file;

    /**
     * Share payload stored by setShareContent and read by the MSG_SHOWSHAREBAR case; method is the
     * page function that jsSetBack asks the back key to call.
     */
    private String url, image, content, method;
    /**
     * Back-key mode from jsSetBack. Only 1 sends onBackPressed to method, and setWebNavBarLeftBtn
     * resets it to -1.
     */
    private int type;
    /**
     * Set by backReload; the next onPageFinished consumes it and records that page's URL in
     * mArrayListBackReloadUrl.
     */
    private boolean canAddBackUrl;
    /**
     * Read once in onCreate. It decides which chrome client is used and whether the whole-document
     * draw and the rotation dialog step apply.
     */
    private boolean mIsX5Enabled;

    /**
     * Pending file-chooser callbacks: the single-Uri form comes from openFileChooser and the array
     * form from onShowFileChooser. Each is nulled after use so one result is never delivered
     * twice.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mValueCallback;

    private View lin_empty;
    private ProgressBar progressbar;
    /**
     * isIbeiliao is true when the current URL's host passes matchIbeiliao; it drives button
     * visibility at start, getParm, getUserInfo and media auto-play. autoPlayMedia takes the
     * H5_AUTO_PLAY_MEDIA extra, default true.
     */
    private boolean isIbeiliao, autoPlayMedia = true;
    private String weburl;
    /**
     * Both set from the page by setSelectImgMax. photosType <= 0 selects the in-app multi-image
     * screen and a value above 0 the system chooser; it is read when the picker opens and again
     * when its result arrives.
     */
    private int selectImgMax = 1, photosType = 0;
    /**
     * True while the leftmost nav-bar button carries a JS callback; onBackPressed then runs
     * backTitleButton's callback instead of navigating.
     */
    private boolean setBackMethod;
    private boolean isPayH5; // h5回调控制标识
    /**
     * Request codes checked in onActivityResult; both results count only with RESULT_OK.
     */
    public static final int REQEUSTCODE_SHOW_LOGIN = 520;
    public static final int REQEUSTCODE_CHOOSE_MEMBER = 1705;
    /**
     * URLs marked through backReload. Coming back to one of them via doBack reloads it; a URL is
     * stored once.
     */
    private ArrayList<String> mArrayListBackReloadUrl = new ArrayList<String>();

    /**
     * String parameters from the WebViewParm intent extra. getParm serializes them, and
     * canSetTitleAuto and kid are read from them.
     */
    private HashMap<String, String> webViewParm;
    /**
     * 顶部标题栏颜色
     */
    private ColorStateList titleBtnGray, titleBtnOrange;

    protected View mContentView;
    private int btnMortType = 0;// 0：更多按钮分享当前网页 1：更多按钮作为分享按钮

    private Dialog mAssistDialog;
    /**
     * leftBtns[0] is the back container (icon text_left plus label text_back) and leftBtns[1] the
     * close button; rightBtns holds share, then more. The nav-bar setters index both arrays by the
     * button's position in the page JSON.
     */
    private View[] leftBtns, rightBtns;
    private TextView tv_title_center;
    /**
     * Set by onReceivedError; from then on btnBackMethod closes the activity instead of calling
     * the page.
     */
    private boolean webError = false;
    /**
     * Paddings in pixels for 5 dp and 24 dp, computed once in findViewById for the nav-bar
     * setters.
     */
    private int dp_5, dp_24;

    /**
     * While true, setTitleText stops copying the document title into the bar. It is set from
     * WebViewParm or when the page calls setupNavBar.
     */
    private boolean canSetTitleAuto;
    /**
     * version is the app version name handed to the page. newWebTitle keeps the intent title and
     * is sent in the NewWebviewEvent posted from onDestroy.
     */
    private String version, newWebTitle;

    /**
     * Kept from onCreate so processBiz can restore the WebView history instead of loading weburl
     * again.
     */
    private Bundle savedInstanceState;

    /**
     * Runs the view changes that JS requests on the thread that created the activity. Every
     * message is dropped while the bridge reports not logged in, so then hiddeTopBar,
     * showCloseButton and the fullscreen top-bar toggle have no effect.
     */
    @SuppressLint("HandlerLeak")
    protected Handler webviewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mWebViewPresenter.isLoggedIn()) {
                return;
            }
            switch (msg.what) {
                case MSG_HIDETOPBAR:
                    rel_title_bar.setVisibility(View.GONE);
                    break;
                case MSG_SHOWTOPBAR:
                    rel_title_bar.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDEMOREBUTTON:// 隐藏更多
                    btnMore.setVisibility(View.INVISIBLE);
                    break;
                case MSG_SHOWMOREBUTTON:// 显示更多
                    btnMore.setVisibility(View.VISIBLE);
                    break;
                case MSG_SHOWSHAREBAR:// 显示分享

                    // Shares the payload last stored by setShareContent: content, image, url and
                    // myTitle.
                    ShareUtil.shareContentWithType(WebviewAct.this, 2, content, image, url, "",
                            6, -1, true, myTitle);
                    break;
                case MSG_SHOWKEYBOARD:// 显示键盘

                    // The isActive value is only logged; the keyboard is toggled after a 100 ms
                    // delay on a Timer thread.
                    final InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
                    final boolean active = inputManager.isActive();
                    AppLogger.logWarn(WebviewAct.class.getSimpleName(), "" + active);
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            AppLogger.logWarn(WebviewAct.class.getSimpleName(), active + "run");
                            if (inputManager != null) {
                                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }, 100);
                    break;
                case MSG_SHOWCLOSEBUTTON:
                    btnOff.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDECLOSEBUTTON:
                    btnOff.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        // Handles the native title-bar buttons wired in setListener. setupNavBar can replace or
        // remove these listeners on buttons the page restyles.
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                onBackPressed();
                break;
            case R.id.webview_off:// 关闭当前页
                finish();
                break;
            case R.id.webview_share:
                webviewHandler.sendEmptyMessage(MSG_SHOWSHAREBAR);
                break;
            case R.id.webview_right:
                // Type 0 shares the current page URL with a default description and link icon;
                // type 1 means setBtnShareState turned this button into the share button for the
                // page's own payload.
                if (btnMortType == 0) {//仅显示更多
                    ShareUtil.shareContentWithType(WebviewAct.this, 2,
                            getString(R.string.bm_share_web_content_default), "IMG_ICON_LINK", webView.getUrl(), "",
                            6, -1, true, myTitle);
                } else {
                    webviewHandler.sendEmptyMessage(MSG_SHOWSHAREBAR);
                }
                break;
            default:
                break;
        }
    }

    private Dialog menuDialog;

    /**
     * Builds a bottom sheet with five actions over weburl and the shown title: share to a class,
     * share to others, open in the browser, copy the link, reload. Each item's tag under
     * dialog_shareform_item holds its id 1 to 5, and every tap dismisses the sheet.
     */
    private void showDialog() {

        menuDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.bottom_shareutil, null);
        GridView grid_share = (GridView) inflate.findViewById(R.id.grid_share);
        ArrayList<ShareForm> formList = new ArrayList<ShareForm>();
        formList.add(new ShareForm(1, "分享到班级", R.drawable.share_wv_class));
        formList.add(new ShareForm(2, "分享给他人", R.drawable.share_wv_other));
        formList.add(new ShareForm(3, "系统浏览器打开", R.drawable.share_wv_browser));
        formList.add(new ShareForm(4, "复制链接", R.drawable.share_copy));
        formList.add(new ShareForm(5, "刷新", R.drawable.share_wv_refresh));

        grid_share.setAdapter(new ShareFormAdapter(this, formList));

        String title = titleTextView.getText().toString();

        // Titles longer than 20 characters are cut to their first 20 before being formatted into
        // the share text.
        if (title != null && title.length() > 20) {
            title = title.substring(0, 20);
        }
        title = this.getString(R.string.share_dongtai, title);

        final String contentUrl = weburl;
        String content = title + contentUrl;
        // The same map goes to both share screens under EXTRA_SHARE_DATA; imgurl is stored as
        // null.
        final HashMap<String, String> data = new HashMap<String, String>();
        data.put("content", title);
        data.put("imgurl", null);
        data.put("contentUrl", contentUrl);
        data.put("contentString", content);
        grid_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int intValue = (Integer) view.getTag(R.layout.dialog_shareform_item);
                Intent intent = new Intent();
                switch (intValue) {
                    // 分享到班级
                    case 1:
                        intent.setClass(getBaseContext(), ShareCustomActivity.class);
                        intent.putExtra(AppConstants.EXTRA_SHARE_DATA, data);
                        startActivity(intent);
                        break;
                    // 分享给他人
                    case 2:
                        intent.setClass(getBaseContext(), ChatHomeContactAty.class);
                        intent.putExtra(AppConstants.EXTRA_SHARE_DATA, data);
                        startActivity(intent);
                        break;
                    case 3:// 浏览器打开
                        Uri uri = Uri.parse(weburl);
                        UiUtils.openUri(WebviewAct.this, uri);
                        break;
                    case 4:// 复制链接
                        PublicUtils.copyText2(weburl, WebviewAct.this);
                        ToastUtils.showCenterToast(WebviewAct.this,
                                WebviewAct.this.getString(R.string.webview_tx_copysuccess));
                        break;
                    case 5:// 刷新
                        webView.reload();
                        break;
                    default:
                        break;
                }
                dialogDismiss();
            }
        });
        inflate.findViewById(R.id.text_share_friends).setVisibility(View.GONE);
        inflate.findViewById(R.id.text_share_class).setVisibility(View.GONE);

        View cancel = mFindViewById(inflate, R.id.text_share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss();
            }
        });
        // The sheet spans the full screen width, and the y offset of the screen height with the
        // window animation pushes it to the bottom edge.
        int[] screenSize = UiUtils.getScreenSize(this);
        menuDialog.setContentView(inflate, new ViewGroup.LayoutParams(screenSize[0], ViewGroup.LayoutParams.WRAP_CONTENT));
        Window menuWindow = menuDialog.getWindow();
        menuWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams attributes = menuWindow.getAttributes();
        attributes.x = 0;
        attributes.y = screenSize[1];// 设置偏移量
        menuDialog.onWindowAttributesChanged(attributes);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.show();
    }

    private void dialogDismiss() {
        // Checks isShowing so both the item handler and the cancel button can call it.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WebView.enableSlowWholeDocumentDraw only works if called before any system WebView
        // exists, which is why it runs before super.onCreate. It lets the system WebView draw the
        // whole document, not only the visible part; X5 skips it.
        mIsX5Enabled = isX5Enable();
        if (!mIsX5Enabled && Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The WebView's back and forward history goes into the bundle; processBiz restores it
        // instead of loading weburl again.
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
            AppLogger.logError("webview save state...");
        }
    }

    @Override
    protected void loadLayout() {
        // The inflated root is kept in mContentView because setTitleColorWithStatusBar recolors
        // the title-bar children through it.
        mContentView = getLayoutInflater().inflate(R.layout.activity_webview, null);
        setContentView(mContentView);
        isSetNavBarTran = false;
    }

    @Override
    protected void findViewById() {
        // Binds the views and precomputes paddings and title color lists for the nav-bar setters.
        // context is kept for the share and navigation calls made from the bridge.
        context = WebviewAct.this;

        backBtn = findViewById(R.id.navi_bar_leftbtn);
        rel_container = (LinearLayout) mFindViewById(R.id.rel_container);
        webView = (MyWebView) findViewById(R.id.webview);
        titleTextView = (TextView) findViewById(R.id.webview_title);
        tv_title_center = (TextView) mFindViewById(R.id.tv_title_center);

        view_top_line = mFindViewById(R.id.view_top_line);
        btnOff = findViewById(R.id.webview_off);
        btnMore = (TextView) findViewById(R.id.webview_right);
        btnShare = findViewById(R.id.webview_share);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        rel_title_bar = findViewById(R.id.rel_title_bar);
        // 设置图标字体
        setTvIconType((TextView) backBtn.findViewById(R.id.text_left));

        leftBtns = new View[]{backBtn, btnOff};

        rightBtns = new View[]{btnShare, btnMore};

        dp_5 = DensityUtil.dip2px(this, 5.0F);
        dp_24 = DensityUtil.dip2px(this, 24.0F);

        titleBtnGray = ContextCompat.getColorStateList(this, R.drawable.selector_titlebtn_color);
        titleBtnOrange = ContextCompat.getColorStateList(this, R.drawable.btn_orange_selector);

        parent = (LinearLayout) findViewById(R.id.parent);
        videoLayout = (FrameLayout) findViewById(R.id.videoLayout);
    }

    @Override
    protected void setListener() {
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        btnOff.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void processBiz() {
        AppLogger.logInfo("WebviewAct proceBiz call");
        // Registered so onEvent and both onEventMainThread methods receive their events; onDestroy
        // unregisters.
        EventBus.register(this);

        // Created before getWeburl, whose matchIbeiliao writes the bridge's loggedIn field.
        mWebViewPresenter = new H5Bridge(this, webView);

        Intent data = getIntent();

        boolean zoomenable = false;
        // Intent flags: hideBar hides the title bar, and showOff or showMore set to false hide
        // close or more; their defaults keep both.
        if (data.getBooleanExtra("hideBar", false)) {
            rel_title_bar.setVisibility(View.GONE);
        }
        if (!data.getBooleanExtra("showOff", true)) {
            btnOff.setVisibility(View.INVISIBLE);
        }
        if (!data.getBooleanExtra("showMore", true)) {
            btnMore.setVisibility(View.INVISIBLE);
        }
        zoomenable = getIntent().getBooleanExtra("zoomenable", false);
        // 设置title
        myTitle = getIntent().getStringExtra("title");
        newWebTitle = myTitle;
        if (!TextUtils.isEmpty(myTitle)) {
            initTitleView(myTitle);
        }

        // Same call setSliderClose makes with the page's flag; here the flag starts at 1.
        mWebViewPresenter.updateSwipeBack(mSwipeBackLayout, 1);

        webViewParm = (HashMap<String, String>) getIntent().getSerializableExtra("WebViewParm");
        if (webViewParm != null) {
            String setTitleAuto = webViewParm.get("canSetTitleAuto");
            // canSetTitleAuto is true only when the parameter is exactly the string "true".
            canSetTitleAuto = "true".equals(setTitleAuto);
        }

        // Resolves weburl and isIbeiliao. Internal pages then lose close and more, and hideMoreBtn
        // can hide more on any page.
        getWeburl();
        if (isIbeiliao) {// 如果是内部页面，隐藏关闭按钮/更多按钮
            btnOff.setVisibility(View.GONE);
            btnMore.setVisibility(View.GONE);
        }
        if (data.getBooleanExtra("hideMoreBtn", false)) {
            btnMore.setVisibility(View.INVISIBLE);
        }

        // A saved bundle wins over the URL so history survives recreation; an empty weburl loads
        // nothing.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (!TextUtils.isEmpty(weburl)) {
            webView.loadUrl(weburl);
        }
        webView.setZoom(zoomenable);

        initSwipeFinishAty();

        version = ConfigUtil.getVersionName(this);
        // Exposes every @JavascriptInterface method of this activity to page scripts as
        // window.beiliao.
        webView.addJavascriptInterface(this, BEILIAO);

        initWebChromeClient();

        AppWebViewClient client = new AppWebViewClient();
        // AppState.tabNames is written into the client's scheme table; see setExtraSchemes.
        client.setExtraSchemes(AppState.tabNames);
        webView.setWebViewClient(client);
        isPayH5 = data.getBooleanExtra("H5_PAY", false);
        autoPlayMedia = data.getBooleanExtra("H5_AUTO_PLAY_MEDIA", true);
        // The H5_PAY extra resets the bar to back plus close and hides more and share. The flag is
        // cleared right after this reset.
        if (isPayH5) {// 如果是H5支付页面： 对标题栏重置(覆盖h5回调)
            isPayH5 = false;
            backBtn.setVisibility(View.VISIBLE);// 显示返回按钮
            btnMore.setVisibility(View.INVISIBLE);// 隐藏更多按钮
            btnShare.setVisibility(View.GONE);// 隐藏分享按钮
            btnOff.setVisibility(View.VISIBLE);// 显示带返回的关闭按钮
        }

        setTitleColorWithStatusBar();
    }

    /**
     * Applies the current kindergarten's skin to the status bar and title bar when weburl matches
     * the skin's webRegex. Pattern.matches needs the whole URL to match, not a part. A null style
     * or regex throws inside the try and counts as no match, which restores the default status
     * bar. Colors that do not parse fall back to white and text_title.
     */
    protected void setTitleColorWithStatusBar() {
        KindergartenStyleBean currentKindergartenStyle = SkinStyleManager.getCurrentKindergartenStyle(this);
        boolean pattern_match_target = false;
        try {
            pattern_match_target = Pattern.matches(currentKindergartenStyle.webRegex, weburl);
        } catch (Exception e) {

        }
        if (currentKindergartenStyle != null && pattern_match_target) {
            int status_bar_color = StringUtils.parseColor(currentKindergartenStyle.navColor, getResources().getColor(R.color.white));
            int status_bar_font_color = StringUtils.parseColor(currentKindergartenStyle.navTextColor, getResources().getColor(R.color.text_title));

            setStatusBarColor(status_bar_color);

            ViewHelper.from(mContentView).setBackgroundColor(R.id.rel_title_bar, status_bar_color).
                    setTextColor(R.id.text_left, status_bar_font_color).
                    setTextColor(R.id.text_back, status_bar_font_color).
                    setTextColor(R.id.webview_off, status_bar_font_color).
                    setTextColor(R.id.webview_title, status_bar_font_color).
                    setTextColor(R.id.webview_share, status_bar_font_color).
                    setTextColor(R.id.webview_right, status_bar_font_color).
                    setTextColor(R.id.tv_title_center, status_bar_font_color);
            // The divider under the title bar is hidden while the skin color is applied.
            view_top_line.setVisibility(View.INVISIBLE);
        } else {
            setStatusBarDefault();
        }
    }

    private void initSwipeFinishAty() {
        // When contact info is enabled, the swipe-to-close gesture is turned off if weburl equals
        // any entry's glturl; the first match ends the scan.
        if (ContactInfoManager.getInstance().enabled) {
            SimpleArrayMap<String, ContactInfoParseBean.ContactInfoData> tempMap = ContactInfoManager.getInstance().contactInfoMap;
            String key = null;
            ContactInfoParseBean.ContactInfoData data = null;
            for (int i = 0, size = tempMap.size(); i < size; i++) {
                key = tempMap.keyAt(i);
                data = tempMap.get(key);

                if (TextUtils.equals(weburl, data.glturl)) {
                    mSwipeBackLayout.setEnableGesture(false);// 禁用左滑关闭当前Activity
                    break;
                }

            }
        }
    }

    private void initTitleView(String webviewTitle) {
        // Shows a non-empty title in the centered label and hides the left-aligned one, but still
        // sets its text because showDialog reads it. Nothing happens while the title bar is
        // hidden, so a title sent then is not shown when the bar comes back.
        if (rel_title_bar != null) {
            if (rel_title_bar.getVisibility() == View.VISIBLE && titleTextView != null) {

                if (tv_title_center != null && !TextUtils.isEmpty(webviewTitle)) {
                    titleTextView.setVisibility(View.INVISIBLE);
                    tv_title_center.setVisibility(View.VISIBLE);
                    tv_title_center.setText(webviewTitle);
                    titleTextView.setText(webviewTitle);
                }
            }
        }
    }

    protected void initWebChromeClient() {
        // X5 gets the plain file-chooser client. The system WebView gets the video client, which
        // is handed parent and videoLayout for fullscreen video.
        if (mIsX5Enabled) {
            FileChooserChromeClient chromeClient = new FileChooserChromeClient();
            webView.setWebChromeClient(chromeClient);
        } else {
            WebChromeClientWithVideo chromeClient = new WebChromeClientWithVideo(this, parent, videoLayout);
            webView.setWebChromeClient(chromeClient);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onRotationChanged(newConfig);
    }

    private void onRotationChanged(Configuration newConfig) {
        // For the system WebView, returning to portrait shows and at once dismisses one reusable
        // empty dialog, with failures only printed.
        if (!mIsX5Enabled && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mAssistDialog == null) {
                mAssistDialog = new AlertDialog.Builder(this).create();
            }
            try {
                mAssistDialog.show();
                mAssistDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        // Landscape (rotation 90 or 270) turns the status bar black; any other rotation reapplies
        // the skin colors through setTitleColorWithStatusBar.
        if (rotation == Surface.ROTATION_90 || Surface.ROTATION_270 == rotation) {
            setStatusBarColor(Color.BLACK);
            setStatusBarFontColor(false);
        } else {
            setTitleColorWithStatusBar();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch by request code: 1 is the file chooser, 888 with result 999 is image selection
        // for the bridge, and the member, login, 666 and 1000 branches each answer a JS callback
        // named in WEB_CALLBACK. Every result, matched or not, also goes to UMShareAPI at the end.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // photosType picks the handler that matches the picker openPicker opened, so it must
            // not change between opening the picker and this result.
            if (photosType <= 0) {
                uploadImgFromMyPhotos();
            } else {
                uploadImgFromSysPhotos(resultCode, data);
            }
        } else if (requestCode == 888 && resultCode == 999) {
            if (data != null) {
                mWebViewPresenter.onImagesSelected(data);
            }

        } else if (resultCode == RESULT_OK && requestCode == REQEUSTCODE_CHOOSE_MEMBER) {
            if (data != null) {
                String call_back = data.getStringExtra("WEB_CALLBACK");
                ArrayList<SelectGroupMemberViewBean> selectedMembers = (ArrayList<SelectGroupMemberViewBean>)
                        data.getSerializableExtra("INTENT_SELECTED_MEMBER");
                // Members are encoded as "" when the extra is missing, "[]" when the list is
                // empty, and otherwise as JSON of the fields marked @Expose only. A missing
                // WEB_CALLBACK falls back to receiveNotifyMembers.
                String strParasm = "";
                if (selectedMembers == null) {
                    strParasm = "";
                } else if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    strParasm = gson.toJson(selectedMembers);
                } else if (selectedMembers.isEmpty()) {
                    strParasm = "[]";
                }
                mWebViewPresenter.invokeJsCallbackWithFlag(true, strParasm, TextUtils.isEmpty(call_back) ? "receiveNotifyMembers" : call_back);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQEUSTCODE_SHOW_LOGIN) {
            if (data != null) {
                String call_back = data.getStringExtra("WEB_CALLBACK");
                String call_back_param = data.getStringExtra("WEB_CALLBACK_PARAM");
                // A null callback name or parameter is sent as an empty string.
                mWebViewPresenter.invokeJsCallbackWithFlag(true, call_back_param == null ? "" : call_back_param, call_back == null ? "" : call_back);
            }
        } else if (resultCode == RESULT_OK && requestCode == 666) {
            if (data != null) {
                String call_back = data.getStringExtra("WEB_CALLBACK");
                mWebViewPresenter.invokeJsCallbackWithFlag(true, "", call_back);
            }
        } else if (resultCode == RESULT_OK && requestCode == 1000) {
            // Result of chooseClasses: allClasses is sent as JSON, or as "" when the list is empty
            // or absent.
            String call_back = data.getStringExtra("WEB_CALLBACK");
            List<NoticeParamBean.Notice> selectedModes = (List<NoticeParamBean.Notice>) data.getSerializableExtra("allClasses");
            String strParasm = "";
            if (!ListUtil.isEmpty(selectedModes)) {
                strParasm = GsonUtil.toJson(selectedModes);
            }
            mWebViewPresenter.invokeJsCallbackWithFlag(true, strParasm, call_back);
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void uploadImgFromSysPhotos(int resultCode, Intent data) {
        // 系统选择图片回传
        if (mUploadMessage != null) {
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (mValueCallback != null) {
            Uri[] uriArray = new Uri[]{data == null || resultCode != RESULT_OK ? null : data.getData()};
            mValueCallback.onReceiveValue(uriArray[0] != null ? uriArray : null);
            mValueCallback = null;
        }
    }

    private void uploadImgFromMyPhotos() {
        // 多选图片回传
        if (mValueCallback != null) {
            Uri[] uris = SelectedImages.takeSelectedUris();
            if (uris != null) {
                mValueCallback.onReceiveValue(uris);
            }
            mValueCallback = null;
        }
        // 单选图片回传
        else if (mUploadMessage != null) {
            Uri uri = SelectedImages.takeSelectedUri();
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
    }

    private void setTitleText(com.tencent.smtt.sdk.WebView view) {
        // Called on title receipt and on page finish. Unless the page controls the bar, a changed
        // document title replaces myTitle, which is stored as "找不到网页" when null or containing
        // "web"; the bar gets the raw title. Example: "open web demo" sets myTitle to 找不到网页 while
        // the bar shows "open web demo".
        String webviewTitle = view.getTitle();
        if (!canSetTitleAuto) {
            if (!TextUtils.equals(myTitle, webviewTitle)) {
                myTitle = webviewTitle == null || webviewTitle.contains("web") ? "找不到网页" : webviewTitle;
                initTitleView(webviewTitle);
            }
        }

    }

    /**
     * 选择人
     *
     * @param jsonData 已选中的人
     */
    @JavascriptInterface
    public void chooseUsers(String title, String jsonData, String callBack) {
        // Opens the group-member picker by route with select type 2, pre-checking the page's
        // members when the JSON yields a list. The result returns under REQEUSTCODE_CHOOSE_MEMBER
        // carrying callBack as WEB_CALLBACK.
        List<SelectGroupMemberViewBean> selectedModes = (List<SelectGroupMemberViewBean>) GsonUtil.listFromJson(jsonData, new TypeToken<List<SelectGroupMemberViewBean>>() {
        }.getType());
        Bundle bundle = new Bundle();
        if (selectedModes != null) {
            bundle.putSerializable("INTENT_CHECKED_MEMBER", (ArrayList<SelectGroupMemberViewBean>) selectedModes);
        }
        bundle.putInt("INTENT_SELECT_TYPE", 2);
        bundle.putString("WEB_CALLBACK", callBack);
        bundle.putString("INTENT_SELECTED_MEMBER_TITLE", getString(R.string.bm_chat_choose_user_receive));
        ActivityNavigator.startActivityForResult(context, "com.ralvodor.app.contact.selectgroupmember", bundle, REQEUSTCODE_CHOOSE_MEMBER);
    }

    /**
     * 选择班级
     *
     * @param jsonData 已选班级
     */
    @JavascriptInterface
    public void chooseClasses(String jsonData, String callBack) {

        // The class list and id come from the intent. If either is missing, both are taken from
        // the current kindergarten, using String.valueOf(kg.memberCount) as the id and the cached
        // classes for it. With no current kindergarten the call does nothing.
        String kid = getIntent().getStringExtra("kid");
        ArrayList classes = (ArrayList) getIntent().getSerializableExtra("CheckinClassBeans");
        if (TextUtils.isEmpty(kid) || classes == null) {
            Kindergarten kg = KindergartenListManager.getInstance().getCurrentKindergarten();
            if (kg == null) {
                return;
            }
            kid = String.valueOf(kg.memberCount);
            classes = NotificationCache.getInstance().getClassesFor(kid);
        }

        List<NoticeParamBean.Notice> selectedModes = (List<NoticeParamBean.Notice>) GsonUtil.listFromJson(jsonData, new TypeToken<List<NoticeParamBean.Notice>>() {
        }.getType());
        // PublishMultiClassSelect answers with request code 1000, handled in onActivityResult;
        // already chosen classes are passed only when the JSON gives a non-empty list.
        Intent intent = new Intent(this, PublishMultiClassSelect.class);
        if (!ListUtil.isEmpty(selectedModes)) {
            intent.putExtra("selectedClasses", (ArrayList<NoticeParamBean.Notice>) selectedModes);
        }
        intent.putExtra("WEB_CALLBACK", callBack);
        intent.putExtra("CheckinClassBeans", classes);
        intent.putExtra("classSelectType", 2);
        intent.putExtra("CheckinKid", kid);
        intent.putExtra("autoFix", false);

        startActivityForResult(intent, 1000);
    }

    /***
     * 有的页面需要登录
     *
     * @param call_back 回调
     ***/
    @JavascriptInterface
    public void showLogin(String call_back) {
        // Opens login only when the bridge gate is open. The result comes back as
        // REQEUSTCODE_SHOW_LOGIN with WEB_CALLBACK and its parameter.
        if (mWebViewPresenter.isLoggedIn()) {
            LoginActivity.startActivityForShowLogin(this, call_back, REQEUSTCODE_SHOW_LOGIN);
        }
    }

    /***
     * 获取弹窗参数
     ***/
    @JavascriptInterface
    public String getDialogInfo() {
        String result = "";// 未登录情况下, 返回空字符串
        if (!mWebViewPresenter.isLoggedIn()) {
            return result;
        }
        String strExtra = getIntent().getStringExtra("WEB_DIALOG_INFO");
        // Returns the WEB_DIALOG_INFO extra unchanged, or "" when it is absent.
        result = strExtra == null ? result : strExtra;
        return result;
    }

    @JavascriptInterface
    public void sendAnswer(String msg) {
        // 将回答结果返回给上一页面
        if (mWebViewPresenter.isLoggedIn()) {
            // Hands the answer and the caller's INTENT_WEB_PARAMS_TRANSFER extra back as RESULT_OK
            // and closes; it does nothing while the gate is closed.
            Intent intent = new Intent();
            intent.putExtra("INTENT_MESSAGE_ANSWER", msg);
            intent.putExtra("INTENT_WEB_PARAMS_TRANSFER", getIntent().getSerializableExtra("INTENT_WEB_PARAMS_TRANSFER"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    protected void onDestroy() {
        // 发送事件给前一个打开页面，刷新
        NewWebviewEvent newWebEvent = new NewWebviewEvent();
        // Other open instances receive this in onEventMainThread(NewWebviewEvent) and call their
        // page's newWebviewCallback with this page's title.
        newWebEvent.code = 0;
        newWebEvent.title = newWebTitle;
        EventBus.post(newWebEvent);
        if (webView != null) {
            // The WebView leaves its container before destroy, and the fields are nulled so a
            // later doBack sees no WebView and simply finishes.
            rel_container.removeView(webView);
            webView.destroy();
            webView = null;
            rel_container = null;
        }
        if (webviewHandler != null) {
            // Queued messages are removed so pending bar changes do not run on a destroyed
            // activity.
            webviewHandler.removeCallbacksAndMessages(null);
            webviewHandler = null;
        }
        EventBus.unregister(this);
        super.onDestroy();
        AppLogger.logInfo("WebViewAct destory call");
    }

    public void onEvent(JsCallEvent event) {
        AppLogger.logWarn(event.toString());
        // Calls a no-argument page function named by the event; for example "refresh" becomes
        // javascript:refresh();.
        webView.loadUrl(String.format("javascript:%s();", event.getFunctionName()));
    }

    @Override
    public void onBackPressed() {
        // Back-key order: a payment page closes at once, a nav-bar back button with a callback
        // runs it, jsSetBack type 1 calls its method, and otherwise doBack goes back in history or
        // finishes.
        if (isPayH5) {// 支付完成后, 点击对标题栏左侧返回键时,直接关闭当前页面
            finish();
        } else if (setBackMethod && backTitleButton != null) {
            btnBackMethod(backTitleButton);
        } else if (type == 1 && !TextUtils.isEmpty(method)) {
            webView.loadUrl(String.format("javascript:%s();", method));
        } else {
            doBack();// 如果没有设置返回H5回调方法，点击返回键时，执行页面回退
        }
    }

    // 获取weburl地址
    private void getWeburl() {
        weburl = getIntent().getStringExtra("weburl");
        if (weburl == null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                weburl = uri.toString().substring(new String("babyweb://com.ralvodor/").length());
            }
        }
        if (TextUtils.isEmpty(weburl)) {
            weburl = "";
        } else {
            if (weburl.startsWith("www.")) {
                weburl = "http://" + weburl;
            }
            // Unless encoded is false, the whole URL is Base64-encoded and appended to the fixed
            // link prefix, and the internal-host check then runs on that wrapped URL.
            boolean encode = getIntent().getBooleanExtra("encoded", true);
            if (encode) {
                byte[] encode1 = Base64.encode(weburl.getBytes(), Base64.DEFAULT);
                weburl = "http://m.webapp.example/link/" + new String(encode1);

            }
            matchIbeiliao(weburl);// 识别地址是否为内部host
        }
        tryOpenAutoPlayMedia();
        AppLogger.logWarn(getClass().getSimpleName(), "weburl=" + weburl);
    }

    private void tryOpenAutoPlayMedia() {
        // Lets media start without a tap, only for internal pages with autoPlayMedia set; the
        // setting exists from API 17 on.
        if (isIbeiliao && autoPlayMedia) {
            if (Build.VERSION.SDK_INT >= 17) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
        }
    }

    //识别地址是否为内部host
    private void matchIbeiliao(String weburl) {
        // Recomputes isIbeiliao and copies it into the bridge's loggedIn field. It runs at start
        // and on every http(s) navigation, so the gate follows the page now loading. An empty
        // normalized URL counts as external.
        boolean contains = false;
        String parseUrl = UriUtils.normalize(weburl);
        if (!TextUtils.isEmpty(parseUrl)) {
            // the host, as CreditMallActivity passes it: the default rule matches a whole host
            contains = UrlUtils.isAllowedHost(AppState.mainTabs, UriUtils.getHost(parseUrl));
        }
        isIbeiliao = contains;
        mWebViewPresenter.loggedIn = isIbeiliao;
    }

    public void setTvIconType(TextView tv) {
        // Uses h5_icon_font.ttf from the app directory for icon glyphs; the File object is made
        // once but existence is checked on every call.
        Typeface typeface = null;
        if (h5_ttf_file == null) {
            h5_ttf_file = new File(FileUtils.getAppDir() + "/h5_icon_font.ttf");
        }

        if (h5_ttf_file.exists()) {
            try {
                typeface = Typeface.createFromFile(h5_ttf_file);
                AppLogger.logInfo("/h5_icon_font,存在");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 字体文件不可用时使用默认字体，并清空字体地址
        if (typeface == null) {
            typeface = TextFont.TypefaceUtils.getDefaultTypeface(context);
            PrefsHelper.putStringSync("H5_TTF_URL", "");
            AppLogger.logInfo("/h5_icon_font,不存在或读取存在异常");
        }
        if (typeface != null) {
            tv.setTypeface(typeface);
        }
    }

    /**
     * 统计页面PV
     *
     * @param eventid
     * @param label
     */
    @JavascriptInterface
    public void countPV(String eventid, String label) {
        // Skips reporting when the bridge has not been built yet.
        if (mWebViewPresenter != null) {
            mWebViewPresenter.reportPageView(eventid, label);
        }
    }

    /**
     * 事件统计
     *
     * @param paramsJson
     */
    @JavascriptInterface
    public void stat(String paramsJson) {
        if (mWebViewPresenter != null) {
            mWebViewPresenter.reportStatistics(paramsJson);
        }
    }

    @JavascriptInterface
    public void newWebview(String parafromjs, String call_back) {
        // Opening is left to the bridge; when another instance closes, its NewWebviewEvent reaches
        // this page's newWebviewCallback.
        mWebViewPresenter.openWebView(parafromjs, call_back);
    }

    /**
     * H5控制是否滑动finish当前H5
     */
    @JavascriptInterface
    public void setSliderClose(int flag) {
        mWebViewPresenter.updateSwipeBack(mSwipeBackLayout, flag);
    }

    /**
     * 添加日程
     */
    @JavascriptInterface
    public void setCalendarEvent(String eventJson) {
        try {
            // Times in the JSON are seconds and become milliseconds, e.g. startTime 90 gives
            // 90000. Missing fields read as 0 or "", and malformed JSON or calendar failures are
            // only printed.
            JSONObject json = new JSONObject(eventJson);
            CalendarUtils.CalendarEvent.create()
                    // 标题
                    .setTitle(json.optString("title"))
                    // 描述
                    .setLocation(json.optString("description"))
                    // 开始时间
                    .setBeginTime(json.optLong("startTime") * 1000)
                    // 结束时间
                    .setEndTime(json.optLong("endTime") * 1000)
                    // 提醒时间
                    .setReminderTime(json.optLong("reminderTime") * 1000)
                    // 添加
                    .addToCalendar(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示用户并退出
     *
     * @param msg
     */
    @JavascriptInterface
    public void logout(String msg) {
        mWebViewPresenter.toastAndExit(msg);
    }

    @JavascriptInterface
    public void payResult(int resultCode, String webCallBack) {
        mWebViewPresenter.notifyPayResult(resultCode, webCallBack);
    }


    private WebviewTitleParseBean.TitleButton backTitleButton;// 记录左top按钮,回调

    @JavascriptInterface
    public void setupNavBar(String navbar) {
        // Once the page sends a nav bar, canSetTitleAuto stops document titles from overwriting
        // it. Parsing runs on the calling thread and the view changes are posted to
        // webviewHandler; the left setter runs before the right one, and each replaces the earlier
        // buttons.
        if (mWebViewPresenter.isLoggedIn()) {
            canSetTitleAuto = true;
            AppLogger.logInfo("navbar == " + navbar);
            if (!TextUtils.isEmpty(navbar)) {

                final WebviewTitleParseBean topTitleBar = GsonUtil.fromJson(navbar, WebviewTitleParseBean.class);
                webviewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (topTitleBar != null && !TextUtils.isEmpty(topTitleBar.navigationBarTitle)) {
                            initTitleView(topTitleBar.navigationBarTitle);
                        }
                        setWebNavBarLeftBtn(topTitleBar);
                        setWebNavBarRightBtn(topTitleBar);
                    }
                });
            }
        }

    }

    private void setWebNavBarRightBtn(WebviewTitleParseBean topTitleBar) {
        // Hides both right buttons, then shows one per JSON entry by position: entry 0 drives
        // share and entry 1 drives more. A null or unstyled entry hides slot 0 with GONE but slot
        // 1 with INVISIBLE, which keeps its width in the layout.
        rightBtns[0].setVisibility(View.GONE);
        rightBtns[1].setVisibility(View.GONE);
        if (topTitleBar.rightButtons == null || topTitleBar.rightButtons.isEmpty()) {
            return;
        }
        int size = topTitleBar.rightButtons.size();
        for (int i = 0; i < size; i++) {
            final WebviewTitleParseBean.TitleButton button = topTitleBar.rightButtons.get(i);
            if (button == null || TextUtils.isEmpty(button.style)) {
                if (i == 0) {
                    rightBtns[i].setVisibility(View.GONE);
                } else {
                    rightBtns[i].setVisibility(View.INVISIBLE);
                }
            } else {
                rightBtns[i].setVisibility(View.VISIBLE);
                TextView tv_right_button = (TextView) rightBtns[i];

                if (i == 1) {
                    tv_right_button.setPadding(dp_5, 0, 0, 0);
                } else {
                    tv_right_button.setPadding(0, 0, 0, 0);
                }

                // title style shows text in the default typeface; icon style shows a glyph in the
                // H5 icon font, with wider padding in slot 1.
                switch (button.style) {
                    case TITLE_STYLE:
                        if (!TextUtils.isEmpty(button.title)) {
                            tv_right_button.setTypeface(Typeface.DEFAULT);
                            tv_right_button.setText(button.title);
                        }
                        break;
                    case ICON_STYLE:
                        if (!TextUtils.isEmpty(button.icon)) {
                            setTvIconType(tv_right_button);
                            tv_right_button.setText(button.icon);
                            if (i == 1) {
                                tv_right_button.setPadding(dp_24, 0, dp_5, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // Visible buttons call their page callback through btnBackMethod. Without a callback
            // the listener is removed, so the native onClick action is gone too.
            if (rightBtns[i].getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(button.callback)) {
                    rightBtns[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnBackMethod(button);
                        }
                    });
                } else {
                    rightBtns[i].setOnClickListener(null);
                }
            }
        }
    }

    private void setWebNavBarLeftBtn(WebviewTitleParseBean topTitleBar) {
        // Starts with back INVISIBLE, which keeps its space, and close GONE, then styles by
        // position: entry 0 the back container, entry 1 the close slot.
        leftBtns[0].setVisibility(View.INVISIBLE);
        leftBtns[1].setVisibility(View.GONE);
        if (topTitleBar.leftButtons == null || topTitleBar.leftButtons.isEmpty()) {
            return;
        }
        int size = topTitleBar.leftButtons.size();
        for (int i = 0; i < size; i++) {
            final WebviewTitleParseBean.TitleButton button = topTitleBar.leftButtons.get(i);
            if (button != null && !TextUtils.isEmpty(button.style)) {
                leftBtns[i].setVisibility(View.VISIBLE);
                if (i == 0) {
                    // A back button styled by the page ends the close-on-back payment behaviour of
                    // onBackPressed.
                    isPayH5 = false;

                    View view_left_button = leftBtns[i];

                    TextView tv_left_button = (TextView) view_left_button.findViewById(R.id.text_left);
                    TextView tv_back_button = (TextView) view_left_button.findViewById(R.id.text_back);

                    tv_back_button.setVisibility(View.VISIBLE);
                    tv_left_button.setVisibility(View.VISIBLE);
                    tv_left_button.setPadding(0, 0, dp_5, 0);

                    // both shows icon and text, icon hides the text, title hides the icon, and
                    // back or an unknown style restores the default back text and icon.
                    switch (button.style) {
                        case BOTH_STYLE:
                            if (!TextUtils.isEmpty(button.title)) {
                                tv_back_button.setText(button.title);
                            }
                            if (!TextUtils.isEmpty(button.icon)) {
                                tv_left_button.setText(button.icon);
                            }
                            break;
                        case ICON_STYLE:
                            if (!TextUtils.isEmpty(button.icon)) {
                                tv_left_button.setText(button.icon);
                                tv_left_button.setPadding(dp_5, 0, dp_24, 0);
                            }
                            tv_back_button.setVisibility(View.GONE);
                            break;

                        case TITLE_STYLE:
                            if (!TextUtils.isEmpty(button.title)) {
                                tv_back_button.setText(button.title);
                            }
                            tv_left_button.setVisibility(View.GONE);
                            break;
                        case BACK_STYLE:
                        default:
                            tv_back_button.setText(R.string.back);
                            tv_left_button.setText("U");
                            break;
                    }

                } else {
                    TextView tv_left_button = (TextView) leftBtns[i];
                    tv_left_button.setPadding(dp_5, 0, 0, 0);

                    switch (button.style) {

                        case TITLE_STYLE:
                            if (!TextUtils.isEmpty(button.title)) {
                                tv_left_button.setTypeface(Typeface.DEFAULT);
                                tv_left_button.setText(button.title);
                            }
                            break;
                        case ICON_STYLE:
                            if (!TextUtils.isEmpty(button.icon)) {
                                setTvIconType(tv_left_button);
                                tv_left_button.setText(button.icon);
                                // Icon padding in the close slot depends on whether the back text
                                // is on screen.
                                if (leftBtns[0].findViewById(R.id.text_back).isShown()) {
                                    tv_left_button.setPadding(dp_24, 0, dp_5, 0);
                                } else {
                                    tv_left_button.setPadding(0, 0, dp_5, 0);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // 设置返回键点击时，增加callback方法
            if (leftBtns[i].getVisibility() == View.VISIBLE) {
                if (i == 0) {// 左上角第一个
                    // The leftmost button overrides jsSetBack: type -1 keeps onBackPressed from
                    // calling the stored method. With a callback, both a tap and the back key run
                    // it; without one the native handler comes back.
                    type = -1;
                    if (!TextUtils.isEmpty(button.callback)) {
                        setBackMethod = true;
                        backTitleButton = button;
                        leftBtns[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnBackMethod(button);
                            }
                        });
                    } else {
                        leftBtns[i].setOnClickListener(this);
                        setBackMethod = false;
                    }
                } else {
                    // The close slot calls its callback on tap; without one it loses its listener
                    // and does nothing.
                    if (!TextUtils.isEmpty(button.callback)) {// 左上角第二个
                        leftBtns[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnBackMethod(button);
                            }
                        });
                    } else {
                        leftBtns[i].setOnClickListener(null);
                    }
                }

            }
        }
    }

    private void btnBackMethod(WebviewTitleParseBean.TitleButton button) {
        // Calls callback with the parameters as one single-quoted string, e.g. callback goBack and
        // parameters 2 load javascript:goBack('2'), and empty parameters give goBack(''). After a
        // load error the activity closes instead.
        if (webError) {
            finish();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:").append(button.callback).append("('")
                    .append(TextUtils.isEmpty(button.callbackParameters) ? "" : button.callbackParameters).append("')");
            AppLogger.logInfo("navbar url == " + sb.toString());
            webView.loadUrl(sb.toString());
        }
    }

    @JavascriptInterface
    public void playVideoOnlineAndroid(String url) {
        mWebViewPresenter.playVideo(url);
    }

    /**
     * 设置场景：0 分享按钮功能
     */
    @JavascriptInterface
    public void jsSetControl(int type, String jsonStr) {
        // Only type 0, the share-button setup, is acted on; other types are ignored.
        if (mWebViewPresenter.isLoggedIn()) {
            JsWebViewParseBean jsWebViewParseBean = (JsWebViewParseBean) GsonUtil.fromJson2(jsonStr, JsWebViewParseBean.class);
            // 如果为空，说明json数据格式有问题
            AppLogger.logInfo("type = " + type + "\njsonStr == " + jsonStr);
            switch (type) {
                case 0:
                    if (jsWebViewParseBean != null) {
                        setBtnShareState(jsWebViewParseBean);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setBtnShareState(final JsWebViewParseBean jsWebViewParseBean) {
        // With show 1 and a non-empty url the payload is stored. If more is visible, share appears
        // beside it and more keeps sharing the current page (type 0); otherwise more is relabelled
        // as share and shares the payload (type 1). Any other value hides share.
        webviewHandler.post(new Runnable() {

            @Override
            public void run() {
                if (jsWebViewParseBean.show == 1 && !TextUtils.isEmpty(jsWebViewParseBean.url)) {
                    setShareContent(jsWebViewParseBean.url, jsWebViewParseBean.title,
                            jsWebViewParseBean.image, jsWebViewParseBean.content);
                    if (btnMore.getVisibility() == View.VISIBLE) {
                        btnShare.setVisibility(View.VISIBLE);
                        btnMortType = 0;
                    } else {
                        btnShare.setVisibility(View.GONE);
                        btnMore.setText(R.string.share);
                        btnMore.setVisibility(View.VISIBLE);
                        btnMortType = 1;
                    }
                } else {
                    btnShare.setVisibility(View.GONE);
                }
            }
        });

    }

    @JavascriptInterface
    public void doBack() {
        // Posted to the UI thread because the page can call it too. isGoBack tells onPageFinished
        // that the next page came from history.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (webView != null && webView.canGoBack()) {
                    isGoBack = true;
                    webView.goBack();
                } else {
                    // 直接结束当前Activity
                    finish();
                }
            }
        });

    }

    /**
     * 标记当前页面，回退到该页面时刷新
     */
    @JavascriptInterface
    public void backReload(String refreshUrls) {
        // Marks whichever page finishes loading next; pages reached by going back are not marked.
        if (mWebViewPresenter.isLoggedIn()) {
            if (webView != null && !isGoBack) {
                canAddBackUrl = true;
            }
        }

    }

    @JavascriptInterface
    public void closeWindow() {
        if (mWebViewPresenter.isLoggedIn()) {
            finish();
        }

    }

    @JavascriptInterface
    public void closeWindow(String function_name) {
        if (mWebViewPresenter.isLoggedIn()) {
            EventBus.post(new CloseWindowEvent(function_name));
            finish();
        }
    }

    @JavascriptInterface
    public String getVersion() {
        // Pages that fail the gate get "" instead of the version name.
        return mWebViewPresenter.isLoggedIn() ? version : "";
    }

    @JavascriptInterface
    public String getMobileInfo() {
        return mWebViewPresenter.getMobileInfo(version);
    }

    //选择图片数量（拍照+选图）
    @JavascriptInterface
    public void setSelectImgMax(int selectImgMax, int photosType) {
        // Ignored while the gate is closed, leaving the earlier limit and picker type in place.
        if (mWebViewPresenter.isLoggedIn()) {
            this.selectImgMax = selectImgMax;
            this.photosType = photosType;
        }
    }

    @JavascriptInterface
    public void showCloseButton() {
        // These button methods only queue messages; webviewHandler applies them on the UI thread
        // and only while the gate is open.
        webviewHandler.sendEmptyMessage(MSG_SHOWCLOSEBUTTON);
    }

    @JavascriptInterface
    public void hideCloseButton() {
        webviewHandler.sendEmptyMessage(MSG_HIDECLOSEBUTTON);
    }

    @JavascriptInterface
    public void hideMoreButton() {
        webviewHandler.sendEmptyMessage(MSG_HIDEMOREBUTTON);
    }

    @JavascriptInterface
    public void showMoreButton() {
        webviewHandler.sendEmptyMessage(MSG_SHOWMOREBUTTON);
    }

    @JavascriptInterface
    public void showToast(int toast_time, String toast_context) {
        mWebViewPresenter.showToast(toast_time, toast_context);
    }

    @JavascriptInterface
    public String getParm() {
        // Only internal pages receive parameters. Entries are joined as key=value pairs with &,
        // and the trailing & is removed: a map of kid=3 and a=b gives kid=3&a=b or a=b&kid=3, by
        // HashMap order. A null or empty map gives "".
        if (!isIbeiliao) {
            return "";
        }

        StringBuffer param = new StringBuffer();
        String result = "";
        if (webViewParm != null) {
            for (Map.Entry<String, String> entry : webViewParm.entrySet()) {
                AppLogger.logWarn(entry.getKey() + "=" + entry.getValue() + "&");
                param.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
            if (!TextUtils.isEmpty(param.toString())) {
                result = param.toString().substring(0, param.toString().length() - 1);
            }
        } else {
            result = param.toString();
        }
        return result;
    }

    @JavascriptInterface
    public void copyToClipboard(String text) {
        mWebViewPresenter.copyToClipboard(text);
    }

    @JavascriptInterface
    public void showKeyboard() {
        webviewHandler.sendEmptyMessage(MSG_SHOWKEYBOARD);
    }

    @JavascriptInterface
    public void showShareBar(String url, String title, String src, String content) {
        // The payload is stored first so the MSG_SHOWSHAREBAR case reads it.
        setShareContent(url, title, src, content);
        webviewHandler.sendEmptyMessage(MSG_SHOWSHAREBAR);
    }

    @JavascriptInterface
    public void showShareBar(final String url, final String title, final String src,
                             final String content, final String channels) {
        setShareContent(url, title, src, content);
        webviewHandler.post(new Runnable() {
            @Override
            public void run() {
                ShareUtil.ShareParams params = ShareUtil.ShareParams.create();
                // channels is a comma list, e.g. "a,b" becomes [a, b]; when empty, no channel list
                // is set on the params.
                if (!TextUtils.isEmpty(channels)) {
                    List<String> platforms = Arrays.asList(channels.split(","));
                    params.setChannels(platforms);
                }
                ShareUtil.share(WebviewAct.this, params
                        .setShareType(2).setTitle(title).setImageUrl(content)
                        .setImagePath(src).setLinkUrl(url).setExtraText("")
                        .setContentType(6).setExtraCode(-1)
                        .setShowOtherOptions(true));
            }
        });
    }

    private void setShareContent(String url, String myTitle, String image, String content) {
        // Also replaces myTitle, which later shares and the error view show.
        this.url = url;
        this.myTitle = myTitle;
        this.image = image;
        this.content = content;
    }

    @JavascriptInterface
    public void showBottomBar() {
    }

    @JavascriptInterface
    public void hideBottomBar() {
    }

    @JavascriptInterface
    public void showTopBar() {
        webviewHandler.sendEmptyMessage(MSG_SHOWTOPBAR);
    }

    @JavascriptInterface
    public void hiddeTopBar() {
        webviewHandler.sendEmptyMessage(MSG_HIDETOPBAR);
    }

    @JavascriptInterface
    public String getOpenid() {
        return mWebViewPresenter.getOpenId();
    }

    @JavascriptInterface
    public void refreshList(int channel, int type) {
        mWebViewPresenter.handleNavigation(channel, type);
    }

    @JavascriptInterface
    public String isUserLogin() {
        return mWebViewPresenter.getNotifyStatus();
    }

    @JavascriptInterface
    public void call(String number) {
        mWebViewPresenter.callPhone(number);
    }

    @JavascriptInterface
    public String getUserInfo() {
        return mWebViewPresenter.getUserInfoJson(isIbeiliao, version);
    }

    /**
     * 支付
     */
    @JavascriptInterface
    public void pay2(String object) {
        mWebViewPresenter.startPay(object);
    }

    /**
     * 支付
     *
     * @param object 接口返回的json串
     */
    @JavascriptInterface
    public void pay(String object, int type) {
        mWebViewPresenter.startPayWithMode(object, type);
    }

    /**
     * 支付
     *
     * @param url 支付地址
     */
    @JavascriptInterface
    public void rechargeBLWallet(String url) {
        mWebViewPresenter.openWallet(url);
    }

    /**
     * 设置返回键处理：type 为 1 时，返回键调用 H5 的 method 方法
     */
    @JavascriptInterface
    public void jsSetBack(int type, String method) {
        // Type 1 with a method makes the back key call that page function; the payment
        // close-on-back flag is cleared too. A later setupNavBar left button sets type back to -1.
        if (mWebViewPresenter.isLoggedIn()) {
            this.type = type;
            this.method = method;
            isPayH5 = false;
        }
    }

    /**
     * 确认弹框
     *
     * @param jsonActivateStr
     */
    @JavascriptInterface
    public void showConfirmDialog(final String jsonActivateStr) {
        mWebViewPresenter.showConfirmDialog(jsonActivateStr);
    }

    /**
     * 底部菜单
     *
     * @param jsonActivateStr
     */
    @JavascriptInterface
    public void showBottomMenu(final String jsonActivateStr) {
        mWebViewPresenter.showBottomMenu(jsonActivateStr);
    }

    @JavascriptInterface
    public void callUs(String number) {
        mWebViewPresenter.dialPhoneNumber(number);
    }

    @JavascriptInterface
    public void contactUs(String json) {
        mWebViewPresenter.shareContent(json);
    }

    @JavascriptInterface
    public void backToRoot() {
        mWebViewPresenter.openMainPage();
    }

    @JavascriptInterface
    public void shareToWX(String shareUrl, String title, String desc, String picUrl) {
        // These four share calls run only while the bridge gate is open and otherwise do nothing.
        if (mWebViewPresenter.isLoggedIn()) {
            ShareUtil.shareWeixin(context, shareUrl, title, desc, picUrl);
        }
    }

    @JavascriptInterface
    public void shareToFriend(String shareUrl, String title, String desc, String picUrl) {
        if (mWebViewPresenter.isLoggedIn()) {
            ShareUtil.shareWeixinCircle(context, shareUrl, title, desc, picUrl);
        }
    }

    @JavascriptInterface
    public void shareToQQ(String shareUrl, String title, String desc, String picUrl) {
        if (mWebViewPresenter.isLoggedIn()) {
            ShareUtil.shareQQ(context, shareUrl, title, desc, picUrl);
        }

    }

    @JavascriptInterface
    public void shareToQzone(String shareUrl, String title, String desc, String picUrl) {
        if (mWebViewPresenter.isLoggedIn()) {
            ShareUtil.shareQZone(context, shareUrl, title, desc, picUrl);
        }

    }

    @JavascriptInterface
    public void contactTeacher(String json, String nickname, String head_url, String wxqrcode_url) {
        if (mWebViewPresenter.isLoggedIn()) {
            // kid comes from WebViewParm and is null when that map is absent.
            mWebViewPresenter.openAddFromTeacherList(json, nickname, head_url, wxqrcode_url,
                    webViewParm == null ? null : webViewParm.get("kid"));
        }
    }

    @JavascriptInterface
    public void isLuckey() {
        mWebViewPresenter.openFreeCallCenter();
    }

    @JavascriptInterface
    public void seeManInfo(String url) {
        mWebViewPresenter.openManagerInfo(url);
    }

    @JavascriptInterface
    public void imgViewer(String scr) {
        mWebViewPresenter.openImageViewer(scr);
    }

    /**
     * 转发到会话分享界面
     *
     * @param json
     */
    @JavascriptInterface
    public void forwardContent(String json) {
        mWebViewPresenter.forwardToChat(json);
    }

    /**
     * 返回签名后的图片地址
     *
     * @param aliUrl
     * @return String
     */
    @JavascriptInterface
    public String uploadImgPrivateSign(String aliUrl) {
        return mWebViewPresenter.getSignedImageUrls(aliUrl);
    }

    /**
     * 选择图片并上传
     *
     * @param number 图片数量
     */
    @JavascriptInterface
    public void uploadImgPrivate(int number) {
        mWebViewPresenter.pickImages(number);
    }

    /**
     * 选择图片并上传
     *
     * @param number 图片数量
     */
    @JavascriptInterface
    public void uploadImg(int number) {
        mWebViewPresenter.pickImagesPrivate(number);
    }

    @JavascriptInterface
    public void savePage() {
        // Runs on the UI thread. Without storage permission it asks for it and shows a toast, so
        // the page has to call again. Otherwise it captures the page, tries the second capture on
        // X5 when the first gives null, and saves on an IO thread as a PNG named from the prefix
        // and the current millis in the camera directory.
        final WebviewAct activity = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionManager.getInstance().requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
                    ToastUtils.showToastRes(activity, R.string.permission_require_write_external_storage);
                } else {
                    Bitmap screenshot = ScreenshotUtils.captureWebPicture(webView);
                    if (screenshot == null && isX5Enable()) {
                        screenshot = ScreenshotUtils.captureWebView(WebviewAct.this, webView);
                    }
                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(getString(R.string.bm_saving_pic));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    Observable.just(screenshot).map(new Func1<Bitmap, String>() {
                        @Override
                        public String call(Bitmap bitmap) {
                            // The result string codes the outcome: null means no bitmap, "" means
                            // saving failed, and anything else is the saved path.
                            String saveFile = null;
                            if (bitmap != null) {
                                String saveFileName = FileUtils.getCameraDir() + File.separator + PATH_SAVE_PAGE + System.currentTimeMillis() + ".png";
                                File file = BitmapHelper.saveBitmap(saveFileName, bitmap, true, Bitmap.CompressFormat.PNG);
                                if (file != null) {
                                    saveFile = saveFileName;
                                } else {
                                    saveFile = "";
                                }
                            }
                            return saveFile;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                            if (s == null) {
                                ToastUtils.showToastRes(WebviewAct.this, R.string.error_save_page);
                                return;
                            } else if ("".equals(s)) {
                                ToastUtils.showToastRes(WebviewAct.this, R.string.error_save_page_permission);
                                return;
                            } else {
                                // The media scan lets the gallery see the new file.
                                BitmapHelper.notifyMediaScan(WebviewAct.this, new File(s));
                            }
                            ToastUtils.showToastRes(WebviewAct.this, R.string.ok_save_page);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any error while saving closes the dialog and shows the save-failed
                            // message.
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                            ToastUtils.showToastRes(WebviewAct.this, R.string.error_save_page);
                        }
                    });
                }
            }
        });
    }

    private boolean isX5Enable() {
        return X5Utils.isX5Inited();
    }

    public void onEventMainThread(ForwardContentEvent event) {
        // Only code 0 calls forwardContentcallback with the event's content.
        if (event == null) {
            return;
        }
        switch (event.code) {
            case 0:
                mWebViewPresenter.invokeJsCallback(event.code, event.content, "forwardContentcallback");
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(NewWebviewEvent newWebEvent) {
        // Code 0 comes from an instance's onDestroy and calls newWebviewCallback with that page's
        // title.
        if (newWebEvent == null) {
            return;
        }
        switch (newWebEvent.code) {
            case 0:
                mWebViewPresenter.invokeJsCallbackWithFlag(false, newWebEvent.title, "newWebviewCallback");
                break;
            default:
                break;
        }
    }

    /**
     * Routes navigations: listed schemes go to other apps, app schemes to ProtocolRouter, and
     * http(s) stays in the WebView. It also records backReload pages and swaps in the error view
     * when a load fails.
     */
    protected class AppWebViewClient extends WebViewClient {

        /**
         * Order matters: shouldOverrideUrlLoading dials for index 0 and opens an external app for
         * every other index.
         */
        private String[] schemes = new String[]{
                "tel:",
                "weixin://",
                "alipays://",
                "taobao://",
        };
        private int schemeCount = schemes.length;

        public AppWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler handler, SslError sslError) {
            // Cancels the load on any certificate error, so the request does not go on.
            handler.cancel();
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            // 处理当前顶部标题栏
            setTitleText(view);
            // Runs after setTitleText: a page reached by history is reloaded if it was marked,
            // then a pending backReload mark stores this URL.
            if (isGoBack) {
                isGoBack = false;
                reloadBackUrl(view, url);
            }
            if (canAddBackUrl) {
                canAddBackUrl = false;
                if (!mArrayListBackReloadUrl.contains(url)) {
                    mArrayListBackReloadUrl.add(url);
                    AppLogger.logWarn("backReload url == " + url);
                }
            }
        }

        private void reloadBackUrl(com.tencent.smtt.sdk.WebView view, String url) {
            // Reloads only when the finished URL equals one that was marked, character for
            // character.
            if (!mArrayListBackReloadUrl.isEmpty()) {
                // 回退到已标记的 url 地址时，立即刷新页面
                if (mArrayListBackReloadUrl.contains(url)) {
                    view.reload();
                }
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
            // Returning true means the app has handled the URL and the WebView stays put; false
            // lets the WebView load it. The CMBKeyboardFunc handler is asked first, then the
            // scheme table, then app schemes, and http(s) re-checks the host and returns false.
            // Any other scheme, and any exception, ends in true, so such URLs are not loaded.
            AppLogger.logWarn("url=" + url);
            try {
                CMBKeyboardFunc keyBoard = new CMBKeyboardFunc(WebviewAct.this);
                if (keyBoard.HandleUrlCall(webView, url)) {
                    return true;
                }

                for (int i = 0; i < schemeCount; i++) {
                    if (url.startsWith(schemes[i])) {
                        switch (i) {
                            case 0://打电话
                                return dialPhone(url);
                            default:
                                return openExternalApp(url);
                        }
                    }
                }

                // ProtocolRouter builds its intent and the method falls through to return true.
                if (ProtocolRouter.isAppScheme(url)) {
                    ProtocolRouter.createIntent(WebviewAct.this, url);
                } else if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
                    matchIbeiliao(url);
                    AppLogger.logVerbose("url___webapp内部链接 " + isIbeiliao);
                    return false;
                }
            } catch (Throwable e) {
            }
            return true;
        }

        private boolean openExternalApp(String url) {//打开第三方app
            try {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    if (url.startsWith("weixin://")) {
                        ToastUtils.showToastLong(getApplicationContext(), "您没有安装微信");
                    } else if (url.startsWith("alipays://")) {
                        ToastUtils.showToastLong(getApplicationContext(), "您没有安装支付宝");
                    }
                    e.printStackTrace();
                }
            } catch (Throwable e) {
            }
            return true;
        }

        private boolean dialPhone(String url) {
            // ACTION_DIAL opens the dialer with the number filled in, without calling. If that
            // fails, false hands the tel: URL back to the WebView.
            boolean result = false;
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                result = true;
            } catch (Exception e) {
                AppLogger.logError("", e);
            }
            return result;
        }

        public void setExtraSchemes(String[] extraSchemes) {
            // A null array changes nothing. Slot 0, "tel:", is kept, and slot i from 1 up takes
            // extraSchemes[i - 1] in place; the array is not resized, so schemeCount stays its
            // length.
            if (extraSchemes == null) {
                return;
            }
            int extraSchemeLength = extraSchemes.length;
            String[] newSchemes = schemes;
            if (extraSchemeLength > 0) {
                for (int i = 0; i < extraSchemeLength; i++) {
                    if (i != 0) {
                        newSchemes[i] = extraSchemes[i - 1];
                    }
                }
                newSchemes = schemes;
                schemeCount = newSchemes.length;
            }
        }

        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
            // Swaps the page for an error view. The ViewStub can be inflated only once, so
            // lin_empty is cached and its reload button is wired the first time only. Right
            // buttons are hidden, the title bar is forced visible and the last myTitle is shown;
            // reload hides the error view, shows the page and reloads.
            super.onReceivedError(view, errorCode, description, failingUrl);
            webError = true;
            if (lin_empty == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.stub_webview_empty);
                lin_empty = viewStub.inflate();
                lin_empty.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lin_empty.setVisibility(View.GONE);
                        parent.setVisibility(View.VISIBLE);
                        if (webView != null)
                            webView.reload();
                    }
                });
            }
            if (rightBtns != null) {
                for (int i = 0; i < rightBtns.length; i++) {
                    if (rightBtns[i] != null) {
                        rightBtns[i].setVisibility(View.GONE);
                    }
                }
            }
            parent.setVisibility(View.GONE);
            lin_empty.setVisibility(View.VISIBLE);
            rel_title_bar.setVisibility(View.VISIBLE);
            initTitleView(WebviewAct.this.myTitle);
        }
    }

    /**
     * File-chooser and progress logic shared by both chrome clients, writing the activity's
     * pending callbacks and selectImgMax. A request fills one callback: the array one through
     * chooseFile, the single one through setUploadCallback.
     */
    class FileChooserHelper {
        boolean chooseFile(com.tencent.smtt.sdk.WebView view, final ValueCallback<Uri[]> filePathCallback,
                           WebChromeClient.FileChooserParams fileChooserParams) {
            mValueCallback = filePathCallback;
            // Clamps the page's limit to at least 1, e.g. 0 becomes 1 and 5 stays 5; the clamped
            // value stays in selectImgMax.
            selectImgMax = selectImgMax > 1 ? selectImgMax : 1;
            openPicker(selectImgMax);
            return true;
        }

        void setUploadCallback(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            // Single-file requests always pick one image and set selectImgMax to 1 for later
            // pickers too.
            selectImgMax = 1;
            openPicker(selectImgMax);
        }

        void setUploadCallbackAccept(ValueCallback<Uri> uploadMsg, String acceptType) {
            setUploadCallback(uploadMsg);
        }

        void setUploadCallbackTypes(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            setUploadCallback(uploadMsg);
        }

        void onTitleReceived(com.tencent.smtt.sdk.WebView view, String title) {
            setTitleText(view);
        }

        void onProgress(com.tencent.smtt.sdk.WebView view, int progress) {
            // Progress 100 hides the bar; any lower value shows it if hidden and updates it.
            if (progress == 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                if (progressbar.getVisibility() == View.GONE) {
                    progressbar.setVisibility(View.VISIBLE);
                }
                progressbar.setProgress(progress);
            }
        }

        private void openPicker(int maxNum) {
            // photosType <= 0 opens MediaSelectActivity in mode 0 with the limit; otherwise it
            // opens the system chooser for openable images, which returns one item. Both use
            // request code 1, and onActivityResult checks photosType again to choose the handler.
            if (photosType <= 0) {
                Intent i = new Intent(WebviewAct.this, MediaSelectActivity.class);
                i.putExtra("select_mode", 0);
                i.putExtra("select_image_max", maxNum);
                startActivityForResult(i, 1);
            } else {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        }

    }

    /**
     * Chrome client used with X5: it forwards chooser, title and progress callbacks to its
     * FileChooserHelper, and the title and progress calls still reach the base class.
     */
    protected class FileChooserChromeClient extends WebChromeClient {

        FileChooserHelper chooser = new FileChooserHelper();

        public FileChooserChromeClient() {
            super();
        }

        @Override
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView view, final ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            return chooser.chooseFile(view, filePathCallback, fileChooserParams);
        }

        public void setUploadCallback(ValueCallback<Uri> uploadMsg) {
            chooser.setUploadCallback(uploadMsg);
        }

        public void setUploadCallbackAccept(ValueCallback<Uri> uploadMsg, String acceptType) {
            chooser.setUploadCallbackAccept(uploadMsg, acceptType);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            chooser.setUploadCallbackTypes(uploadMsg, acceptType, capture);

        }

        @Override
        public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
            super.onReceivedTitle(view, title);
            chooser.onTitleReceived(view, title);
        }

        private void openPicker(int maxNum) {
            chooser.openPicker(maxNum);
        }

        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {// 进度改变(增加加载网页进度)
            chooser.onProgress(view, newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Chrome client used without X5: the same forwarding as FileChooserChromeClient, built on
     * FullscreenChromeClient for fullscreen video.
     */
    protected class WebChromeClientWithVideo extends FullscreenChromeClient {

        FileChooserHelper chooser = new FileChooserHelper();

        public WebChromeClientWithVideo() {
            super();
        }

        public WebChromeClientWithVideo(Activity activity, View layout, ViewGroup container) {
            super(activity, layout, container);
        }

        public WebChromeClientWithVideo(Activity activity, View layout, ViewGroup container, View loading) {
            super(activity, layout, container, loading);
        }

        @Override
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView view, final ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            return chooser.chooseFile(view, filePathCallback, fileChooserParams);
        }

        public void setUploadCallback(ValueCallback<Uri> uploadMsg) {
            chooser.setUploadCallback(uploadMsg);
        }

        public void setUploadCallbackAccept(ValueCallback<Uri> uploadMsg, String acceptType) {
            chooser.setUploadCallbackAccept(uploadMsg, acceptType);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            chooser.setUploadCallbackTypes(uploadMsg, acceptType, capture);
        }

        @Override
        public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
            super.onReceivedTitle(view, title);
            chooser.onTitleReceived(view, title);
        }

        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {// 进度改变(增加加载网页进度)
            chooser.onProgress(view, newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        protected void onFullscreenChanged(boolean fullscreen) {
            super.onFullscreenChanged(fullscreen);
            // Fullscreen hides the top bar and forces landscape; leaving it shows the bar and
            // forces portrait. The bar messages are ignored while the bridge gate is closed, but
            // the orientation change still happens.
            if (fullscreen) {
                webviewHandler.sendEmptyMessage(MSG_HIDETOPBAR);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                webviewHandler.sendEmptyMessage(MSG_SHOWTOPBAR);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

}
