/*
 * Hosts web pages in the Tencent X5 WebView and lets page script call back into the app through a
 * JavaScript bridge. init, reached from every constructor, sets up the settings, cache mode, user
 * agent, download handling and the bridge, so `settings` is ready before any other method uses it.
 * Bridge methods run off the main thread, so they post their work to the UI thread before starting
 * activities or storing data for the host. jsPostClick types 5 and 6 store the parsed bean in two
 * fields that the host reads back through their getters, and setPlateId must be called beforehand
 * if a topic-list click should close the current screen. destroy clears the page and releases
 * static WebView callbacks before handing off to the base class.
 */
package com.ralvodor.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ZoomButtonsController;

import com.ralvodor.base.BaseMarker;
import com.ralvodor.bean.ImgViewerParseBean;
import com.ralvodor.bean.UserMobileInfo;
import com.ralvodor.bean.event.CommunityDurationEvent;
import com.ralvodor.bean.event.CountDurationBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.helper.AppState;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.HuatiListActivity;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.tracker.device.ChannelNames;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.UriUtils;
import com.ralvodor.util.UrlUtils;
import com.ralvodor.video.download.VideoDownloadAct;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 此类中的　addJavascriptInterface接口将暴露给所有h5网页，会有被攻击的风险
 */
public class MyWebView extends WebView implements BaseMarker {
    /**
     * Name under which this object is registered as the page's JavaScript bridge object in init.
     */
    private static final String BEILIAO = "beiliao";
    //UA后边追加
    private static final String agentAppend = " Beiliao(Android/Teacher_%s)";
    /**
     * Cached result of getSettings(), assigned in init; the cache methods below rely on it being
     * non-null.
     */
    private WebSettings settings;
    /**
     * Context passed to the constructor; the bridge code casts it to Activity, so this view must
     * be created with an Activity context.
     */
    private Context mContext;
    /**
     * Plate id of the list that opened this page; compared in toPlateListAty.
     */
    private String plateId;
    /**
     * Stays -1 until page script calls setIsActive; the host reads it through getIsActive.
     */
    private int isActive = -1;

    /**
     * Online with caching wanted gives LOAD_DEFAULT, offline gives LOAD_CACHE_ELSE_NETWORK, and
     * needCache false gives LOAD_NO_CACHE. The network check happens only when this is called; the
     * mode is not updated when connectivity changes later.
     */
    public void setWebViewCache(boolean needCache) {
        // 设置缓存
        if (needCache) {
            // 设置需要缓存
            if (UiUtils.isNetworkConnected(mContext)) {
                // 有网络时使用默认缓存策略
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                // 无网络时使用缓存
                setWebViewOnlyLocalCache(true);
            }
        } else {
            // 设置不用Cache
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    /**
     * 设置此webview优先读取本地缓存，没有缓存时才加载网络资源
     *
     * @param onlyLocalCache
     */
    public void setWebViewOnlyLocalCache(boolean onlyLocalCache) {
        // Passing false leaves the current cache mode untouched rather than restoring a default.
        if (onlyLocalCache) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * 设置webview是否可以缩放
     *
     * @param zoomEnable
     */
    public void setZoom(boolean zoomEnable) {
        // Local variable shadows the field; both refer to this view's settings object.
        WebSettings settings = getSettings();
        // Passing false changes nothing, so zoom stays as it was configured before.
        if (zoomEnable) {
            settings.setBuiltInZoomControls(zoomEnable);
            hideZoomButton(settings, this);
        }
    }

    /**
     * 隐藏webvie的zoom按钮
     *
     * @param settings
     */
    @SuppressLint("NewApi")
    private void hideZoomButton(WebSettings settings, WebView webview) {
        // API 11 and above can hide the on-screen zoom buttons through the settings; older
        // releases fall back to reflection.
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false);
        } else {
            setZoomControlGone(webview);
        }
    }

    /**
     * Replaces the WebView's private zoom-buttons controller with one whose controls are already
     * GONE. If the field does not exist or cannot be set, the exception is only printed and the
     * buttons stay as they were.
     */
    private void setZoomControlGone(View view) {
        Field field;
        try {
            field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
                    view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public MyWebView(Context context) {
        super(context);
        init(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init(Context context) {
        this.mContext = context;
        settings = getSettings();
        // 将图片调整到手机屏幕大小
        settings.setUseWideViewPort(true);
        // 是否允许支持js访问file://scheme URL
        settings.setAllowFileAccess(true);
        // 网页内容的宽度是否可大于WebView控件的宽度。
        settings.setLoadWithOverviewMode(true);
        /**支持js**/
        settings.setJavaScriptEnabled(true);
        // Appends the app tag and the channel to the default user agent. For current version V and
        // channel name C, the suffix becomes " Beiliao(Android/Teacher_V)SAAS/C", with no space
        // before SAAS.
        settings.setUserAgentString(settings.getUserAgentString() + String.format(agentAppend, ConfigUtil.getCurrentVersion()) + "SAAS/" + ChannelNames.getName());
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath("/data/data/com.ralvodor/cache");
        settings.setDatabaseEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // setAllowUniversalAccessFromFileURLs exists from API 16, so older releases skip it.
        if (ConfigUtil.getSdkInt() >= 16) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        /**
         * 去掉webview滚动条空白
         */
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        /**
         * enable dom storage
         */
        settings.setDomStorageEnabled(true);

        /**
         * 解决https加载不了图片的问题
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop on.
            settings.setMixedContentMode(0);
        }
        // Must come after `settings` is assigned, since setWebViewCache dereferences it.
        setWebViewCache(true);
        // Exposes every @JavascriptInterface method of this object to page script under the name
        // in BEILIAO; those methods are called on a bridge thread rather than the main thread.
        addJavascriptInterface(this, BEILIAO);//暴露js方法
        /** 通过反射关闭 file URL 的跨域访问 */
        try {
            // Repeats the universal file-URL access setting through reflection on the settings
            // class; reflection failures are printed and construction continues.
            if (Build.VERSION.SDK_INT >= 16) {
                Class<?> clazz = settings.getClass();
                Method method = clazz.getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(settings, false);// 运行时为该方法设置参数
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        /**下载交给外部应用处理*/
        setDownloadListener(new FileDownloadListener());
    }

    /**
     * 返回isActive 当前 webview 是否是active状态
     *
     * @return
     */
    public int getIsActive() {
        // Returns -1 until page script has set a value.
        return isActive;
    }

    /**
     * 设置 webview 是否是 active 状态
     *
     * @param isActive
     */
    @JavascriptInterface
    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    private JsCommunityParseBean shareDataFromJs;
    private JsCommunityParseBean heightDataFromJs;

    /**
     * 跳转，分别为
     *
     * @param type        0 ==> 跳转到 用户个人详情
     *                    1 ==> HuatiListActivity 跳转到 话题列表页
     *                    2 ==> BigImageActivity 跳转到 大图查看页
     *                    3 ==> 跳转到 视频播放
     *                    4 ==> 跳转到 web详情页
     *                    5 ==> 设置分享相关信息
     *                    6 ==> 设置高度信息
     * @param jsonString
     */
    @JavascriptInterface
    public void jsPostClick(final int type, String jsonString) {
        // An unparsable or empty JSON string yields a null bean, and the click is then ignored.
        final JsCommunityParseBean bean = GsonUtil.fromJson(jsonString, JsCommunityParseBean.class);//解析json
        AppLogger.logInfo(bean + " jsonStr==" + jsonString + " type == " + type);
        if (bean != null) {
            // The bridge thread cannot start activities or touch views, so the dispatch runs on
            // the UI thread through the view's message queue. Types outside 0 to 6 fall through
            // and do nothing.
            post(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case 0:
                            MyWebView.this.toUserInfoAty(bean);
                            break;
                        case 1:
                            toPlateListAty(bean);
                            break;
                        case 2:
                            toBigImgAty(bean);
                            break;
                        case 3:
                            /**to "在线" video-paly*/
                            toPlayVideo(bean);
                            break;
                        case 4:

                            toWebView(bean.url);
                            break;
                        case 5:
                            // Types 5 and 6 only store the bean; the host collects it later
                            // through getShareDataFromJs or getHeightDataFromJs.
                            shareDataFromJs = bean;
                            break;
                        case 6:
                            heightDataFromJs = bean;
                            break;
                    }
                }
            });
        }
    }


    /**
     * @param videoUrl 用于直接播放在线视频
     */
    @JavascriptInterface
    public void playVideoOnlineAndroid(final String videoUrl) {
        // An empty URL shows a toast instead of opening the player.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtils.showToastLong(getContext(), "视频地址不合法...");
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    // The player receives the URL as an online video flagged as coming from a
                    // topic page.
                    Intent intent = new Intent(mContext, BabyVideoPlayActivity.class);
                    intent.putExtra("pathVideo", videoUrl);
                    intent.putExtra("isOnLine", true);
                    intent.putExtra("ishuati", true);
                    mContext.startActivity(intent);
                }
            });
        }
    }


    /**
     * type 为 0 时，当前页面属于允许的域名才返回用户及设备信息的json
     */
    @JavascriptInterface
    public String jsGetData(int type, String data) {
        // Any type other than 0, or a page outside the app's hosts, returns an empty string to the
        // script.
        String result = "";
        switch (type) {
            case 0:
                if (isAppHostPage()) {
                    result = getUserMobileInfo();
                }
                break;
        }
        return result;
    }

    /**
     * Whether the page this view shows is on the app's own hosts. The bridge calls in on a thread
     * of its own, and the view's URL is read on the main thread.
     */
    protected boolean isAppHostPage() {
        // getUrl must be read on the main thread, so the read is wrapped in a task whose result
        // this thread can wait for.
        FutureTask<String> page = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return getUrl();
            }
        });
        // On the main thread the task runs directly; posting it and then blocking in get() would
        // wait forever on the same thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            page.run();
        } else {
            new Handler(Looper.getMainLooper()).post(page);
        }
        try {
            // get() blocks the bridge thread until the main thread has run the task. Any failure,
            // or a URL with no host, counts as not an app page.
            String host = UriUtils.getHost(page.get());
            return !TextUtils.isEmpty(host) && UrlUtils.isAllowedHost(AppState.mainTabs, host);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Parsing and upload happen on the UI thread of the Activity the view was created with; only
     * type 1 (audio durations) is handled, and parse errors are printed.
     */
    @JavascriptInterface
    public void countDuration(final int type, final String json) {
        if (!TextUtils.isEmpty(json)) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CountDurationBean bean = (CountDurationBean) GsonUtil.fromJson2(json, CountDurationBean.class);
                        if (bean == null) {
                            return;
                        }
                        switch (type) {
                            case 1:
                                uploadCountDurationData(type, bean.audio);
                                break;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Turns each duration entry into one tracking event; a null list or a type below 1 sends
     * nothing.
     */
    private void uploadCountDurationData(int type, ArrayList<CountDurationBean.CountDurationData> list) {
        if (list == null || type < 1) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            CountDurationBean.CountDurationData bean = list.get(i);
            CommunityDurationEvent event = new CommunityDurationEvent();
            event.key = bean.event_id;
            // Times that cannot be parsed become 0 instead of failing the whole batch.
            event.startTime = StringUtils.parseLong(bean.start_time, 0L);
            event.endTime = StringUtils.parseLong(bean.end_time, 0L);
            // Sized for the four audio keys put below.
            event.map = new HashMap<String, String>(4);
            switch (type) {
                case 1:
                    event.map.put("post_id", bean.post_id);
                    event.map.put("audio_name", bean.audio_name);
                    event.map.put("audio_url", bean.audio_url);
                    event.map.put("audio_count", bean.audio_count);
                    EventTracker.getInstance().trackCommunityDuration(getContext(), 2, event);
                    break;
            }
        }
    }

    /**
     * Preference values fall back to empty strings, so a logged-out user still yields valid JSON
     * with empty token, openid and mobile.
     */
    private String getUserMobileInfo() {
        UserMobileInfo mobileInfo = new UserMobileInfo();
        mobileInfo.accesstoken = PrefsHelper.getString("accesstoken", "");
        mobileInfo.openid = PrefsHelper.getString("openid", "");
        mobileInfo.mobile = PrefsHelper.getString("mobile", "");
        mobileInfo.version = ConfigUtil.getCurrentVersion();
        mobileInfo.model = Build.MODEL;
        mobileInfo.brand = Build.BRAND;
        mobileInfo.sdk = Build.VERSION.SDK_INT;
        return GsonUtil.toJson(mobileInfo);
    }

    private void toWebView(String url) {
        ProtocolRouter.createIntent(mContext, url);
    }

    /**
     * Sends the member id twice, as the raw string under "targetid" and parsed to a long in the
     * bundle; VersionRouter.routeToUserInfo receives the intent before it is started.
     */
    private void toUserInfoAty(JsCommunityParseBean bean) {
        if (bean != null) {
            Intent intent = new Intent();
            intent.putExtra("targetid", bean.memberid);
            Bundle bundle = new Bundle();
            bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(bean.memberid));
            intent.putExtras(bundle);
            VersionRouter.routeToUserInfo(mContext, intent);
            ActivityLauncher.startActivity(mContext, intent);
        }
    }

    /**
     * Clicking the plate this page was opened from finishes the Activity instead of stacking
     * another list. bean.plate_id must not be null, because equals is called on it.
     */
    private void toPlateListAty(JsCommunityParseBean bean) {
        if (bean.plate_id.equals(plateId)) {
            ((Activity) mContext).finish();
        } else {
            Intent intent = new Intent(mContext, HuatiListActivity.class);
            intent.putExtra("plate_id", bean.plate_id);
            ActivityLauncher.startActivity(mContext, intent);
        }
    }

    /**
     * Passes the image list, start position and share fields, marked as coming from a JS click on
     * a topic page.
     */
    private void toBigImgAty(JsCommunityParseBean bean) {
        Intent intent = new Intent(mContext, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pics", bean.pics);
        bundle.putInt("position", bean.position);
        bundle.putString("COMMUNITY_SHARE_CONTENT", bean.share_content);
        bundle.putString("COMMUNITY_SHARE_ID", bean.share_id);
        bundle.putString("COMMUNITY_SHARE_URL", bean.share_url);
        bundle.putBoolean("COMMUNITY_JS_CLICK", true);
        bundle.putBoolean("ishuati", true);
        intent.putExtras(bundle);
        ActivityLauncher.startActivity(mContext, intent);
    }

    /**
     * Nothing happens when the bean has no video. With no external storage path the video goes
     * straight to the player; otherwise it opens in the download screen, and both get the same URL
     * as "pathVideo" and "path".
     */
    private void toPlayVideo(JsCommunityParseBean bean) {
        JsCommunityParseBean.MyVideo videoData = bean.video;
        if (videoData == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < 8) {
            ToastUtils.showCenterToast(mContext, mContext.getString(R.string.videorecoder_lowversion));
            return;
        }
        Intent intent = new Intent();
        if (UiUtils.getExternalStoragePath().equals("")) {
            intent.setClass(mContext, BabyVideoPlayActivity.class);
        } else {
            intent.setClass(mContext, VideoDownloadAct.class);
        }
        intent.putExtra("pathVideo", videoData.video_url);
        intent.putExtra("isOnLine", true);
        intent.putExtra("from", 2);
        intent.putExtra("path", videoData.video_url);
        intent.putExtra("isRecordEnter", false);
        intent.putExtra("ishuati", true);
        intent.putExtra("canshare", true);
        intent.putExtra("COMMUNITY_JS_CLICK", true);
        intent.putExtra("COMMUNITY_JSCOMMUNITYPARSEBEAN", bean);
        intent.putExtra("video_definition", videoData.original_definition);
        ActivityLauncher.startActivity(mContext, intent);
    }

    /**
     * Order matters: the page is cleared and loading stopped while the view is still usable, the
     * static callback is released, and super.destroy runs last because the view cannot be used
     * after it.
     */
    @Override
    public void destroy() {

        loadUrl("");// 清掉以前加载的url
        stopLoading();// 停止加载
        onPause();
        releaseAllWebViewCallback();
        super.destroy();
    }

    /**
     * 通过反射清空 BrowserFrame 的静态字段 sConfigCallback
     */
    private void releaseAllWebViewCallback() {
        // Below API 16 the static field is reached by walking declared field types from the
        // WebView core to its frame. Every lookup failure is swallowed, so destroy always
        // continues.
        if (Build.VERSION.SDK_INT < 16) {
            try {
                Field mWebViewCoreField = WebView.class.getDeclaredField("mWebViewCore");
                Class<?> mWebViewCoreObject = mWebViewCoreField.getType();

                Field mBrowserFrameField = mWebViewCoreObject.getDeclaredField("mBrowserFrame");
                Class<?> mBrowserFrameObject = mBrowserFrameField.getType();

                Field sConfigCallbackField = mBrowserFrameObject.getDeclaredField("sConfigCallback");
                sConfigCallbackField.setAccessible(true);

                // The field is static, so set is called with a null target.
                sConfigCallbackField.set(null, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {

            }
        } else {
            try {
                // From API 16 the frame class is looked up by name instead.
                Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField(
                        "sConfigCallback");
                if (sConfigCallback != null) {
                    sConfigCallback.setAccessible(true);
                    sConfigCallback.set(null, null);
                }
            } catch (NoSuchFieldException e) {
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            }
        }

    }

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    public JsCommunityParseBean getShareDataFromJs() {
        return shareDataFromJs;
    }

    public JsCommunityParseBean getHeightDataFromJs() {
        return heightDataFromJs;
    }

    /**
     * 统计接口
     *
     * @param jsonStr
     */
    @JavascriptInterface
    public void stat(String jsonStr) {
        // Parsing and reporting run on a new thread; the result is observed on the main thread by
        // a subscriber that adds nothing to the base class.
        if (!TextUtils.isEmpty(jsonStr)) {
            Observable.just(jsonStr).flatMap(new Func1<String, Observable<?>>() {
                @Override
                public Observable<?> call(String jsonStr) {
                    return recordStat(jsonStr);
                }

                public Observable<?> recordStat(String jsonStr) {
                    boolean isEmpty = TextUtils.isEmpty(jsonStr);
                    String attributes_key = "attributes";
                    try {
                        if (!isEmpty) {
                            JSONObject obj = new JSONObject(jsonStr);
                            // A page_name turns the call into a page view: start and end are
                            // reported back to back.
                            String page_name = obj.optString("page_name");
                            if (!TextUtils.isEmpty(page_name)) {
                                TrackManager.getInstance().pageStart(page_name);
                                TrackManager.getInstance().pageEnd(page_name);
                            } else {
                                String start_time_key = "start_time";
                                String end_time_key = "end_time";
                                String event_id_key = "event_id";
                                // Missing start_time or end_time read as 0.
                                Long startTime = obj.optLong(start_time_key);
                                long end_time = obj.optLong(end_time_key);
                                String event_id = obj.optString(event_id_key);
                                JSONObject attributes = null;
                                try {
                                    attributes = obj.optJSONObject(attributes_key);
                                } catch (Exception e) {
                                }
                                if (attributes != null) {
                                    Iterator<String> iterator = attributes.keys();
                                    HashMap<String, String> attributesMap = new HashMap<>();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        // A non-string attribute value throws here, the outer
                                        // catch logs it, and the whole event is then dropped.
                                        // Empty keys or values are skipped but still logged.
                                        String value = (String) attributes.get(key);
                                        if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                                            attributesMap.put(key, value);
                                        }
                                        AppLogger.logInfo("webviewstat", "attributes====key=>" + key + "value===" + value);
                                    }
                                    // Events with attributes go through the map variant; otherwise
                                    // only the id and the times are sent.
                                    UmengUtils.trackDurationWithMapSafely(event_id, startTime, end_time, attributesMap);
                                    AppLogger.logInfo("webviewstat", "event_id====key=>" + event_id + "start_time===" + startTime + "end_time===" + end_time);
                                } else {
                                    UmengUtils.trackDurationSafely(event_id, startTime, end_time);
                                    AppLogger.logInfo("webviewstat", "event_id====key=>" + event_id + "start_time===" + startTime + "end_time===" + end_time);
                                }
                            }
                        }

                    } catch (Exception e) {
                        AppLogger.logError("webviewstat", "Exception=====>" + e.getMessage());
                        e.printStackTrace();
                    }
                    return null;
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber<Object>() {
                @Override
                public void onNext(Object o) {
                    super.onNext(o);
                }
            });
        }

    }

    /**
     * 大图查看
     *
     * @param jsonStr
     */
    @JavascriptInterface
    public void imgViewer(String jsonStr) {
        AppLogger.logVerbose("jsonStr == " + jsonStr);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // A malformed or incomplete payload throws inside the try and is only printed, so
                // no viewer opens.
                ImgViewerParseBean imgViewerParseBean = (ImgViewerParseBean) GsonUtil.fromJson2(jsonStr, ImgViewerParseBean.class);
                Intent intent = new Intent(mContext, BigImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("pics", imgViewerParseBean.imgList);
                bundle.putInt("position", imgViewerParseBean.position);
                bundle.putBoolean("H5_IMG_VIEWER", true);
                intent.putExtras(bundle);
                ActivityLauncher.startActivity(mContext, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 下载链接交给外部应用打开
     */
    private class FileDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled inside the view; the URL is handed to UiUtils.openUri to
            // open elsewhere.
            Uri uriUrl = Uri.parse(url);
            UiUtils.openUri(getContext(), uriUrl);
        }
    }
}
