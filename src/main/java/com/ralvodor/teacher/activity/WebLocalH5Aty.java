/*
 * Shows a local or given H5 page in a WebView under a title bar. When the Intent extras are empty
 * it falls back to the privacy page URL and title. The back button closes the page, and onDestroy
 * releases the WebView.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.tencent.smtt.sdk.WebView;

/**
 * 本地H5页面，默认显示隐私协议
 */
public class WebLocalH5Aty extends FrameBaseActivity {
    private CusRelativeLayoutOnlyTitle titleBar;
    private WebView webView;
    
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_privacy);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void setListener() {
        titleBar.backView.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        String localH5Url = intent.getStringExtra("LOCAL_H5_URL");
        String backString = intent.getStringExtra("backString");
        String title = intent.getStringExtra("title");
        // Null and empty extras both fall back to resource defaults. The same rule applies to the
        // back text and the title below.
        if(TextUtils.isEmpty(localH5Url)) {
            localH5Url = getString(R.string.privacy_uri);
        }
        webView.loadUrl(localH5Url);
        
        //设置标题
        titleBar.backTextView.setText(TextUtils.isEmpty(backString) ? getString(R.string.back) : backString);
        titleBar.titleTextView.setText(TextUtils.isEmpty(title) ? getString(R.string.privacy_title) : title);
    }
    
    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        // The WebView is removed from titleBar before it is destroyed. The reference is then
        // cleared, so this block runs only once.
        if(webView != null) {
            titleBar.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
