/*
 * Shows the points mall in a web view built by CreditActivity, opened through startActivity with
 * white bar and dark title colours plus the target URL as intent extras. Before the base setup
 * runs, onCreate installs a listener whose one callback with a body copies a redeem code to the
 * clipboard. initWebView exposes this activity to page scripts as "beiliao" and installs a client
 * that rechecks isIbeiliao on navigation and page start, so getUserInfo hands out user data only
 * while the page's host is in the allowed list. initNavigationBar swaps in a title bar with a
 * font-icon back button and a hidden share button.
 */
package com.ralvodor.module.creditmall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.base.BaseMarker;
import com.ralvodor.bean.WebViewUserInfoBean;
import com.ralvodor.duiba.CreditActivity;
import com.ralvodor.helper.AppState;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UriUtils;
import com.ralvodor.util.UrlUtils;
import com.ralvodor.sharelibrary.view.TextFont;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

import app.prefs.PrefsHelper;

/**
 * 积分商城
 */
public class CreditMallActivity extends CreditActivity implements BaseMarker {

    /**
     * 积分商城地址
     */
    public static final String INTENT_URL = "url";

    /**
     * Colours go in as hex strings under the navColor and titleColor keys and the mall address
     * under INTENT_URL; launching is routed through ActivityLauncher rather than calling
     * context.startActivity directly.
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, CreditMallActivity.class);
        intent.putExtra("navColor", "#FFFFFF");
        intent.putExtra("titleColor", "#333333");
        intent.putExtra(INTENT_URL, url);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Starts false, so getUserInfo returns null until a page start or navigation lands on an
     * allowed host and matchIbeiliao sets it.
     */
    private boolean isIbeiliao = false;// 当前页面是否属于允许获取用户信息的域名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the listener is already in place while the base
        // class's onCreate runs; the share, login and local refresh callbacks are left empty.
        creditsListener = new CreditActivity.CreditsListener() {
            @Override
            public void onShareClick(WebView view, String action, String fromUrl, String toUrl, String uid) {
            }

            @Override
            public void onLoginClick(WebView view, String uid) {

            }

            @Override
            public void onCopyCode(WebView view, String code) {
                // TextUtils.isEmpty covers both null and "", so in either case nothing reaches the
                // clipboard and no toast is shown, only a log line.
                if (!TextUtils.isEmpty(code)) {
                    PublicUtils.copyText2(code, CreditMallActivity.this);
                    ToastUtils.showToastRes(CreditMallActivity.this, R.string.credit_mall_copy);
                } else {
                    AppLogger.logVerbose("Credit mall copied code is empty");
                }
            }

            @Override
            public void onLocalRefresh(WebView view, String s) {

            }
        };
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // Mixed content mode only exists from API 21; compatibility mode lets an HTTPS page still
        // load some HTTP resources.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Page scripts reach the annotated getUserInfo through the window object named beiliao;
        // because the bridge is this activity, the answer depends on this activity's isIbeiliao.
        mWebView.addJavascriptInterface(this, "beiliao");
        // This client replaces any set before it, so each override forwards to the base class's
        // helpers (shouldOverrideUrlByDuiba, onReceivedErrorByBeiliao) to keep the base behaviour.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The host check runs on the URL the view holds once the base class has decided,
                // so a link it opens in a new screen or hands to another app leaves the flag with
                // the page still shown here.
                boolean overridden = shouldOverrideUrlByDuiba(view, url);
                matchIbeiliao(view.getUrl());
                return overridden;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                AppLogger.logDebug("credit mall", "page started url: " + s);
                // Checked on every page start so the flag follows the page from the start of its
                // load, not only after a link click.
                matchIbeiliao(s);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                onReceivedErrorByBeiliao(webView, i, s, s1);
            }
        });
    }

    /**
     * 供页面js获取用户信息，仅对允许的域名返回
     */
    @JavascriptInterface
    public String getUserInfo() {
        // Reads the flag and the app's version name at call time, so the same script gets data on
        // an allowed page and null after navigating away.
        return getUserInfo(isIbeiliao, ConfigUtil.getVersionName(getApplicationContext()));
    }


    public String getUserInfo(boolean isIbeiliao, String version) {

        // A false flag returns null before any preference is read.
        if (!isIbeiliao) {
            return null;
        }
        // Missing preferences come back as empty strings, so openid, mobile and accesstoken are ""
        // rather than null in the bean.
        String openid = PrefsHelper.getString("openid", "");
        String mobile = PrefsHelper.getString("mobile", "");
        String model = Build.MODEL;
        String accesstoken = PrefsHelper.getString("accesstoken", "");

        WebViewUserInfoBean bean = new WebViewUserInfoBean();
        bean.mobile = mobile;
        bean.openid = openid;
        bean.version = version;
        // The device model gets an _h5 suffix, e.g. a Build.MODEL of "ABC-123" is sent as
        // "ABC-123_h5".
        bean.model = model + "_h5";
        bean.accesstoken = accesstoken;


        return GsonUtil.toJson(bean);
    }

    @Override
    protected void initNavigationBar() {
        // Inflated with no parent, so the bar's own root layout parameters are not applied here;
        // mTitle, the back button and mShare are all looked up inside this bar.
        mNavigationBar = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_web_title, null);
        mTitle = (TextView) mNavigationBar.findViewById(R.id.tv_title_center);
        initBackBtn(mNavigationBar);
        // initShareBtn must run before the next two lines because it is what assigns mShare;
        // INVISIBLE keeps the button's space in the bar, unlike GONE.
        initShareBtn(mNavigationBar);
        // 隐藏分享按钮,只使用left_btn返回
        mShare.setVisibility(View.INVISIBLE);
        mShare.setClickable(false);
    }

    private void initBackBtn(View mNavigationBar) {
        // The button and its icon text are looked up by ids from the wallet module's R class, not
        // this module's.
        View v = mNavigationBar.findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        setTvIconType((TextView) v.findViewById(com.ralvodor.wallet.R.id.text_left));
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    private void initShareBtn(RelativeLayout mNavigationBar) {
        mShare = (TextView) mNavigationBar.findViewById(R.id.webview_share);
        mShare.setText("");
    }

    /**
     * Uses the downloaded icon font at the app dir's h5_icon_font.ttf when it exists and loads;
     * otherwise falls back to the default typeface and clears the saved H5_TTF_URL with a
     * synchronous write. The text view's font is left untouched only if both give no typeface.
     */
    public void setTvIconType(TextView textView) {
        Typeface typeface = null;
        File fontFile = new File(FileUtils.getAppDir() + "/h5_icon_font.ttf");
        if (fontFile.exists()) {
            try {
                typeface = Typeface.createFromFile(fontFile);
                AppLogger.logInfo("/h5_icon_font,存在");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (typeface == null) {
            typeface = TextFont.TypefaceUtils.getDefaultTypeface(this);
            PrefsHelper.putStringSync("H5_TTF_URL", "");
            AppLogger.logInfo("/h5_icon_font,不存在或读取存在异常");
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }


    /**
     * 匹配是否为允许的域名，如果是才返回用户信息
     */
    private void matchIbeiliao(String url) {
        String host = UriUtils.getHost(url);
        // This runs on every navigation and page start, so the flag always reflects the page the
        // view holds. A URL with no host turns it off.
        isIbeiliao = TextUtils.isEmpty(host) ? false : UrlUtils.isAllowedHost(AppState.mainTabs, host);
    }

}
