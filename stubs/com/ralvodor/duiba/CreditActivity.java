/*
 * Stand-in for the credit-mall vendor's (Duiba) H5 activity, which no registry serves: a screen
 * with a navigation bar over a WebView that opens the mall URL given in the "url" extra, runs the
 * mall's own "dbnewopen / dbbackroot / dbback" links and reports the mall's JS calls (copy code,
 * login, refresh) to CreditsListener. Only the members CreditMallActivity uses.
 */
package com.ralvodor.duiba;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class CreditActivity extends Activity {

    /** What the app does on the mall's share, login, copy-code and refresh calls. */
    public interface CreditsListener {
        void onShareClick(WebView view, String action, String fromUrl, String toUrl, String uid);

        void onLoginClick(WebView view, String uid);

        void onCopyCode(WebView view, String code);

        void onLocalRefresh(WebView view, String s);
    }

    public static CreditsListener creditsListener;

    protected String url;
    protected String navColor;
    protected String titleColor;
    protected WebView mWebView;
    protected LinearLayout mLinearLayout;
    protected RelativeLayout mNavigationBar;
    protected TextView mTitle;
    protected TextView mShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        navColor = intent.getStringExtra("navColor");
        titleColor = intent.getStringExtra("titleColor");

        mLinearLayout = new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        initNavigationBar();
        if (navColor != null) {
            mNavigationBar.setBackgroundColor(Color.parseColor(navColor));
        }
        if (titleColor != null && mTitle != null) {
            mTitle.setTextColor(Color.parseColor(titleColor));
        }
        mLinearLayout.addView(mNavigationBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initWebView();
        mLinearLayout.addView(mWebView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mLinearLayout);
        mWebView.loadUrl(url);
    }

    /** A plain bar with a centred title; subclasses inflate their own. */
    protected void initNavigationBar() {
        mNavigationBar = new RelativeLayout(this);
        mTitle = new TextView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mNavigationBar.addView(mTitle, lp);
        mShare = new TextView(this);
    }

    protected void initWebView() {
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void copyCode(final String code) {
                if (creditsListener != null) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            creditsListener.onCopyCode(mWebView, code);
                        }
                    });
                }
            }

            @JavascriptInterface
            public void localRefresh(final String credits) {
                if (creditsListener != null) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            creditsListener.onLocalRefresh(mWebView, credits);
                        }
                    });
                }
            }

            @JavascriptInterface
            public void login() {
                if (creditsListener != null) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            creditsListener.onLoginClick(mWebView, url);
                        }
                    });
                }
            }
        }, "duiba_app");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mTitle != null && title != null) {
                    mTitle.setText(title);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrlByDuiba(view, url);
            }
        });
    }

    /**
     * The mall's navigation links: "dbnewopen" opens the page in a new screen, "dbbackroot" and
     * "dbback" close this one; other http(s) pages load here, any other scheme goes to the system.
     */
    protected boolean shouldOverrideUrlByDuiba(WebView view, String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (url.contains("dbnewopen")) {
            Intent intent = new Intent(this, getClass());
            intent.putExtra("url", url.replace("dbnewopen", "none"));
            intent.putExtra("navColor", navColor);
            intent.putExtra("titleColor", titleColor);
            startActivity(intent);
        } else if (url.contains("dbbackroot") || url.contains("dbback")) {
            finish();
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            view.loadUrl(url);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ignored) {
                return false;
            }
        }
        return true;
    }

    /** A failed page shows the vendor's error title. */
    protected void onReceivedErrorByBeiliao(WebView view, int errorCode, String description, String failingUrl) {
        if (mTitle != null) {
            mTitle.setText(description);
        }
    }

    /** Back goes back in the page history, and closes the screen at its first page. */
    protected void onBackClick() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
