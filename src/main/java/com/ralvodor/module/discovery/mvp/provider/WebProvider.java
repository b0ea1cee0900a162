/*
 * Hosts the topic page in a MyWebView subclass and links it with native code. loadUrl starts the
 * page, the WebViewClient marks the page start and arms a 50 s timeout, and the chrome client
 * turns progress into WebLoadEvent posts and TopicView calls. The page calls back through
 * JavaScript bridge methods for statistics, user info, visibility and post data, and getPostData
 * waits until setTopicData has stored that data. destroy notifies the page, drops the WebView and
 * clears any pending timeout work.
 */
package com.ralvodor.module.discovery.mvp.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.bean.WebViewUserInfoBean;
import com.ralvodor.event.WebLoadEvent;
import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.module.discovery.mvp.contract.TopicView;
import com.ralvodor.performance.timing.PerformanceMonitor;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.MyWebView;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * mvp模式实现的话题落地页
 */
public class WebProvider implements TopicProvider{

    /**
     * Delay between a page start and the timeout check: 50000 ms, or 50 s.
     */
    private static final int TIMEOUT_MILLIS = 50000;
    private ViewGroup container;
    private  int screenHeight;
    /**
     * Set from loadUrl's isPreLoad; besides the loading state, it gates the 100% progress path
     * that shows content and fits the minimum height.
     */
    private boolean pendingLoad = false;
    private TopicWebView webView;
    private TopicView viewCallback;
    private Context context;
    private TopicWebViewClient webViewClient;
    private TopicDetailBean topicDetail;
    /**
     * -1 until adjustHeight first sees a positive height, which then caps later growth.
     */
    private int originalHeight = -1;

    /**
     * Message code sent by TimeoutRunnable and checked by TimeoutHandler; error-free progress
     * removes it.
     */
    private static final int TIMEOUT_WHAT = 9527;
    private Handler timeoutHandler;
    private TimeoutRunnable timeoutRunnable;

    /**
     * Written by setTopicData and polled by getPostData from the page's bridge thread; volatile
     * makes the write visible to that loop.
     */
    private volatile String postJson;

    public WebProvider(ViewGroup containerView, TopicView callback) {
        this.container = containerView;
        this.viewCallback = callback;
        this.context = container.getContext();

        // Handler, runnable and client are built before initWebView, which installs webViewClient
        // on the new view; in the other order the view would get null.
        timeoutHandler = new TimeoutHandler(context);
        timeoutRunnable = new TimeoutRunnable();
        webViewClient = new TopicWebViewClient();

        initWebView();
    }

    private void initWebView(){
        screenHeight = DensityUtil.getScreenHeight(context);
        webView = new TopicWebView(context);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setZoom(false);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        // The view joins the shared container here, so creating this provider already puts the
        // page in the layout.
        container.addView(webView);
    }

    /**
     * Only a preload shows the loading state here; content appears later through pageVisible or
     * through progress reaching 100.
     */
    @Override public void loadUrl(String url, boolean isPreLoad) {
        this.pendingLoad = isPreLoad;
        webView.loadUrl(url);
        if (pendingLoad) {
            viewCallback.showLoading();
        }
    }

    private void notifyPageLoaded(){
        viewCallback.showContent();
    }

    private void notifyLoadError(){
        viewCallback.showNetworkError();
    }

    /**
     * Reads content height from the callback's view but sets the minimum on the field: with a
     * screen of 1920, content of 800 gives a minimum of 800, while content of 2400 changes
     * nothing.
     */
    private void adjustMinHeight(WebView webview){
        int contentHeight = webview.getContentHeight();
        if(contentHeight < screenHeight && webView != null){
            webView.setMinimumHeight(contentHeight);
        }
    }


    @Override public void setBeCovered(String stat) {
        if(webView != null){
            // Calls the page's beCovered function with the state and the view's active flag, both
            // passed as quoted strings.
            String url ="javascript:beCovered('" + stat + "','"
                    + webView.getIsActive() + "')";
            webView.loadUrl(url);
            AppLogger.logDebug("setBeCovered--url：" + url);
        }
    }


    @Override public void destroy() {
        if(webView != null){
            // The page is told it is covered before the view is destroyed, since no script can run
            // afterwards.
            setBeCovered("cover");
            webView.destroy();
            webView.isActivated();
            webView = null;
        }

        if (timeoutHandler != null) {
            // Removing every callback and message keeps a pending timeout from running or showing
            // a toast once the view is gone.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override public void countDuration() {
        if(webView != null){
            // Asks the page script to report its stay duration; nothing comes back to native code
            // here.
            String url ="javascript:window.ibeiliao.countDurationCb()";
            webView.loadUrl(url);
            AppLogger.logInfo("setCountDuration--url："+url);
        }
    }

    @Override public MyWebView getWebView() {
        return this.webView;
    }

    @Override public void setPlateId(String id) {
        if(webView != null){
            webView.setPlateId(id);
        }
    }

    @Override
    public void setTopicData(TopicDetailBean data, String json) {
        topicDetail = data;
        // Storing the JSON releases any getPostData call waiting for it.
        postJson = json;
    }

    @Override public void onShown() {
        // no need to deal with
    }

    @Override public TopicDetailBean getTopicDetail() {
        return topicDetail;
    }

    /**
     * Keeps the view from growing past its first laid-out height: if the first positive height is
     * 1200 and a later one is 1500, the layout height goes back to 1200. A height of 0 is ignored
     * and shrinking is left alone.
     */
    @Override public void adjustHeight() {
        int height = webView.getHeight();
        if (height >  0) {
            if (originalHeight == -1) {
                originalHeight = height;
            }
            if (originalHeight < height) {
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                layoutParams.height = originalHeight;
                webView.setLayoutParams(layoutParams);
            }
        }
    }

    private class TopicWebView extends MyWebView {
        public TopicWebView(Context context) {
            super(context);
        }

        @Override
        @JavascriptInterface public void stat(final String event) {
            if (!TextUtils.isEmpty(event)) {
                Observable.just(event)
                        .flatMap(new Func1<Object, Observable<?>>() {
                            @Override public Observable<?> call(Object obj) {
                                String json = (String) obj;
                                boolean isEmpty = TextUtils.isEmpty(json);
                                try {
                                    if (!isEmpty) {
                                        JSONObject jsonObject = new JSONObject(json);
                                        String page_name = jsonObject.optString("page_name");
                                        // A page_name event records a page start and end at once;
                                        // otherwise the JSON is a timed event with event_id,
                                        // start_time and end_time, and a missing number reads as
                                        // 0.
                                        if (!TextUtils.isEmpty(page_name)) {
                                            // 页面打点
                                            TrackManager.getInstance()
                                                    .pageStart(page_name);
                                            TrackManager.getInstance()
                                                    .pageEnd(page_name);
                                        }else {
                                            Long startTime = jsonObject.optLong("start_time");
                                            long endTime = jsonObject.optLong("end_time");
                                            String eventId = jsonObject.optString("event_id");
                                            JSONObject attributesObject = null;
                                            try {
                                                attributesObject = jsonObject.optJSONObject("attributes");
                                            } catch (Exception e) {
                                            }
                                            if (attributesObject != null) {
                                                //将json转map
                                                Iterator<String> keys = attributesObject.keys();
                                                HashMap<String, String> eventMap = new HashMap<>();
                                                while (keys.hasNext()) {
                                                    String key = keys.next();
                                                    String value = (String)attributesObject.get(key);
                                                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                                        eventMap.put(key, value);
                                                    }
                                                    AppLogger.logInfo("webviewstat", "attributes====key=>" + key + "value===" + value);
                                                }
                                                UmengUtils.trackDurationWithMapSafely(eventId, startTime, endTime, eventMap);
                                                AppLogger.logInfo("webviewstat", "event_id====key=>" + eventId + "start_time===" + startTime + "end_time===" +endTime);
                                            } else {
                                                    UmengUtils.trackDurationSafely(eventId, startTime, endTime);
                                                    AppLogger.logInfo("webviewstat", "event_id====key=>" + eventId + "start_time===" + startTime + "end_time===" +endTime);
                                            }
                                        }
                                    }
                                }catch (Exception e) {
                                    AppLogger.logError("webviewstat", "Exception=====>" + e.getMessage());
                                    e.printStackTrace();
                                }
                                return null;
                            }
                }).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new HttpSubscriber<Object>(){
                            @Override
                            public void onNext(Object o) {
                                super.onNext(o);
                            }
                        });

            }
        }

        /**
         * Returns an empty string unless isAppHostPage holds; otherwise returns the JSON of the
         * stored openid, mobile and access token, the app version and the device model with "_h5"
         * appended, so a model X becomes "X_h5".
         */
        @JavascriptInterface public String getUserInfo() {
            // 仅对允许的域名下的页面返回用户信息
            if (!isAppHostPage()) {
                return "";
            }
            String openId = PrefsHelper.getString("openid", "");
            String phone = PrefsHelper.getString("mobile", "");
            String model = Build.MODEL;
            String accesstoken = PrefsHelper.getString("accesstoken", "");

            String userObjectJson = "";
            WebViewUserInfoBean userObject = new WebViewUserInfoBean();
            userObject.mobile = phone;
            userObject.openid = openId;
            userObject.version = ConfigUtil.getVersionName(getContext());
            userObject.model = model + "_h5";
            userObject.accesstoken = accesstoken;
            userObjectJson = GsonUtil.toJson(userObject);
            // A null or empty serialization result is returned as an empty string.
            userObjectJson = TextUtils.isEmpty(userObjectJson) ? "" : userObjectJson;
            return userObjectJson;
        }

        @JavascriptInterface public void pageVisible() {
            // The page reports it is visible; this shows content and ends the topic-detail timing
            // whether or not the load was a preload.
            notifyPageLoaded();
            PerformanceMonitor.onTopicDetailEnd();
        }

        @JavascriptInterface public String getPostData() {
            // 等待话题数据就绪, 页面关闭时提前退出
            while (true){
                boolean isFinishing = false;
                if (context instanceof Activity) {
                    isFinishing = ((Activity) context).isFinishing();
                }
                if (isFinishing) {
                    AppLogger.logError("break out when topic activity stop");
                    break;
                }
                if (postJson != null) {
                    break;
                }
            }

            JSONObject data = new JSONObject();
            String postData = "";
            try {
                JSONObject json = new JSONObject(postJson);
                // From here the name postJson means this local inner post object, which hides the
                // field.
                JSONObject postJson = json.getJSONObject("post");
                // replys, cdnUrl, post_time and likeCount come from post; extra_data, share_id and
                // share_url come from the top level.
                data.put("replys", postJson.getString("replys"));
                data.put("extra_data", json.getJSONObject("extra_data"));
                data.put("cdnUrl", postJson.getString("cdnUrl"));
                data.put("share_id", json.getString("share_id"));
                data.put("share_url", json.getString("share_url"));
                data.put("post_time", postJson.getString("post_time"));
                data.put("likeCount", postJson.getString("likeCount"));
                postData = data.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // If a key is missing, the fields copied before it are still returned; for
                // example, only replys and extra_data come back if cdnUrl is absent.
                postData = data.toString();
            }
            return postData;
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override public void onProgressChanged(WebView view, int progress) {
            // With no network, every progress update reports a network error and skips the
            // tracking below.
            if(!UiUtils.isNetworkConnected(context)){
                notifyLoadError();
                return;
            }
            // The first update of at least 1% after onPageStarted settles the load: with no error
            // seen (-1) it posts 1 and cancels the timeout, and after onReceivedError (0) the
            // timeout stays armed. Either way the flags reset for the next page.
            if (webViewClient.isPageStarted() && progress >= 1) {
                if (webViewClient.getErrorCode() == -1) {
                    webViewClient.setErrorCode(1);
                    WebLoadEvent.post(webViewClient.getErrorCode());
                    timeoutHandler.removeMessages(TIMEOUT_WHAT);
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
                webViewClient.setPageStarted(false);
                webViewClient.setErrorCode(-1);
            } else if (pendingLoad && progress == 100) {
                adjustMinHeight(view);
                notifyPageLoaded();
            }
        }
    }

    private class TimeoutRunnable implements Runnable {

        @Override public void run() {
            // Runs 50 s after a page start; a load still under 100% sends the timeout message,
            // while a finished load or a destroyed view does nothing.
            if (timeoutHandler != null && webView != null
                    && webView.getProgress() < 100) {
                Message msg = Message.obtain();
                msg.what = TIMEOUT_WHAT;
                timeoutHandler.sendMessage(msg);
            }
        }
    }

    private class TopicWebViewClient extends WebViewClient {

        private boolean pageStarted;

        /**
         * -1 means no result yet, 0 means onReceivedError fired, and 1 means progress came without
         * an error.
         */
        private int errorCode = -1;

        @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error.
            handler.cancel();
        }

        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) { // intercept url loading to support tel:
            // tel: links open the dialer and app-scheme links go to ProtocolRouter; returning true
            // keeps the WebView from loading them, and every other URL loads normally.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent("android.intent.action.DIAL", Uri
                        .parse(url));
                ActivityLauncher.startActivity(context, intent);
                return true;
            } else if (ProtocolRouter.isAppScheme(url)) {
                ProtocolRouter.createIntent(context, url);
                return true;
            }
            return false;
        }

        @Override public void onPageFinished(WebView view, String url) {
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (timeoutHandler != null) {
                // Each page start arms a new timeout check; onProgressChanged removes it only when
                // the start had no error.
                timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);
            }
            pageStarted = true;
        }

        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Setting 0 posts the failure and keeps the next progress update from posting success
            // or cancelling the timeout.
            this.errorCode = 0;
            WebLoadEvent.post(this.errorCode);
        }

        void setPageStarted(boolean pageStarted) {
            this.pageStarted = pageStarted;
        }

        boolean isPageStarted() {
            return pageStarted;
        }

        int getErrorCode() {
            return errorCode;
        }

        void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    /**
     * 超时handler
     */
    private class TimeoutHandler extends Handler {

        /**
         * The context is held weakly so a pending message does not keep it alive; once it is
         * cleared, messages are dropped.
         */
        private final WeakReference<Context> contextRef;

        public TimeoutHandler(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override public void handleMessage(Message msg) {
            if (contextRef.get() == null) {
                return;
            }
            // A timeout shows a toast only while the view still exists.
            if (msg.what == TIMEOUT_WHAT && webView != null) {
                ToastUtils.showToastRes(contextRef.get().getApplicationContext(), R.string.wv_timeout_errmsg);
            }
        }
    }
}
