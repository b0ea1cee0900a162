/*
 * Sets up the teacher app's processes at startup. attachBaseContext starts the cold-start timer in
 * the main process and installs secondary dex files. onCreate then sets the tracker channel and
 * calls loadSDK, which initialises analytics, HTTP, the database, sharing, image loading, crash
 * reporting and media upload only when the process name equals the package name. Other processes
 * skip loadSDK but still run AppSetup.init and super.onCreate, while the pre-21 dex-loading
 * process returns before all of it. initHttp registers shared request parameters, dialog factories
 * and a response hook on the HttpClient singleton, and initUpload installs a preprocessor that
 * compresses media before upload.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.ralvodor.app.AppSetup;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.crash.CrashReporter;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.loaddex.DexInstaller;
import com.ralvodor.patch.PatchManager;
import com.ralvodor.performance.timing.PerformanceMonitor;
import com.ralvodor.performance.timing.StartupTimer;
import com.ralvodor.sharelibrary.toast.ChatNavigator;
import com.ralvodor.speech.SpeechHelper;
import com.ralvodor.stub.NoOpCallback;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.device.ChannelNames;
import com.ralvodor.tracker.device.DeviceInfo;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.upload.general.UploadBean;
import com.ralvodor.upload.general.UploadManager2;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.AppLinkOptions;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ChannelUtils;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.CrashHandler;
import com.ralvodor.util.DbHelper;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageUtils;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.chat.ChatSessionManager;
import com.ralvodor.util.ShareLauncherImpl;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.X5Utils;
import com.ralvodor.video.VideoCompressor;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoaderConfig;
import com.lantemex.ImageLoaderManager;
import com.squareup.leakcanary.LeakCanary;
import com.mirirex.ContactInfoManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

public class MyApplication extends Application {

    static {
        // Glide keeps its request under this key, as the adapters tag the image views it loads into.
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String currentProcessName = ConfigUtil.getProcessName(this);
        // Only the main process, whose name equals the package name, touches the startup timer; a
        // null name from getProcessName skips it.
        if (currentProcessName != null && currentProcessName.equals(getPackageName())) {
            // The two literals are equal, so setEnabled receives false here.
            StartupTimer.setEnabled(!TextUtils.equals("release", "release"));
            StartupTimer.onColdStart();
        }

        // From API 21 the runtime loads secondary dex files itself and MultiDex.install handles
        // that path. Older devices go through DexInstaller, which is skipped in its own dex-loading
        // splash process.
        if (Build.VERSION.SDK_INT >= 21) {
            MultiDex.install(base);
        } else if (!DexInstaller.getInstance().isInMiniProcess(base)) {
            DexInstaller.getInstance().installDex(base);
        }
    }

    @Override
    public void onCreate() {
        // Below API 21, the dex-loading splash process (DexInstaller) skips all initialisation,
        // including super.onCreate.
        if (Build.VERSION.SDK_INT < 21 && DexInstaller.getInstance().isInMiniProcess(this))
            return;
        // This and the rest of onCreate run in every process except the pre-21 dex-loading one,
        // but loadSDK returns early outside the main process.
        setTrackerChannel();
        loadSDK();
        // AppSetup.init and super.onCreate run even where loadSDK returned early, so they are the
        // only steps secondary processes get.
        AppSetup.init(this);
        super.onCreate();
    }


    private void setTrackerChannel() {
        ChannelNames.channel = "sunrise";
    }


    private void initLeakMonitor() {
        // LeakCanary runs its analysis in its own process, and installation is skipped there.
        if (!LeakCanary.isInAnalyzerProcess(this))
            LeakCanary.install(this);
    }

    public void loadSDK() {
        String currentProcessName = ConfigUtil.getProcessName(this);
        // A secondary process, or a null process name, returns here, so none of the setup below
        // runs outside the main process.
        if (currentProcessName == null || !currentProcessName.equals(getPackageName())) {
            return;
        }

        initLeakMonitor();
        initUpload();
        ConversationCache.init(this);
        PrefsHelper.init(this);
        TrackManager.getInstance().init(this);
        ChatSessionManager.getInstance().init(this);
        TrackManager.enabled = true;

        // 初始化http等请求框架
        initHttp();
        PatchManager.init(this);

        // 数据库初始
        DbHelper.initDb(this, "beiliao_teacher.db", ConfigUtil.getVersionCode(this), AppConstants.BEAN_CLASSES,
                new DbHelper.InitCallback() {
                    // Runs once DbHelper finishes opening the database file with the app's version
                    // code. The push-message cache is initialised only at that point, and a
                    // ChatNewMessageEvent is posted on the EventBus after it.
                    @Override
                    public void onInitialized() {
                        AppLogger.logInfo("BeiliaoDbUtils-->onInitFinish()");
                        PushMessageCache.getInstance().init(MyApplication.this);
                        EventBus.post(new ChatNewMessageEvent());
                    }
                }
        );
        ShareUtil.initPlatformConfig(this);
        ActivityNavigator.setPackageOverride("com.ralvodor.teacher");
        ChatHelper.initEasemobDefault(this);

        initX5(this);
        //初始化图片加载库
        initImageLoader(this);
        initAppLink();
        initShare();
        initLiveStream();
        UiUtils.resetFontScale(this);
        // Umeng's activity duration tracking and its uncaught-exception capture are switched off
        // before CrashHandler and Bugly are initialised.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setCatchUncaughtExceptions(false);
        CrashHandler.getInstance().init(getApplicationContext());
        initBugly();
        SpeechHelper.initUtility(this);
        // Exceptions from this callback are only printed, so the remaining setup still reaches the
        // PerformanceMonitor line.
        try {
            NoOpCallback.getInstance().onInit(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same equal-literal comparison yields false, so performance monitoring is disabled.
        PerformanceMonitor.setEnabled(!TextUtils.equals("release", "release"));
    }

    /**
     * 初始化X5浏览器
     */
    private void initX5(Context context) {
        // Throwable, not just Exception, is caught, so a failure to load the X5 browser core is
        // logged and startup continues.
        try {
            X5Utils.initX5(context);
        } catch (Throwable e) {
            AppLogger.logInfo("initX5", "----" + e.getMessage(), new Object[0]);
        }
    }

    /**
     * 初始化推流
     */
    private void initLiveStream() {
        LiveStreamLauncher.initStreaming(this);
    }

    /**
     * 初始化腾讯bugly
     */
    public void initBugly() {
        try {
            // The channel comes from ChannelUtils, with the manifest's UMENG_CHANNEL meta-data
            // passed as the default. initHttp sends the same value as the channel parameter.
            String channel = ChannelUtils.getChannelOrDefault(this, ConfigUtil.getMetaString(this, "UMENG_CHANNEL"));
            String bugly_appid = ConfigUtil.getMetaString(this, "BUGLY_ID");
            // Bugly's debug mode comes from a boolean resource rather than from the build, and any
            // failure in this block is caught and logged.
            boolean isDebugModel = getResources().getBoolean(R.bool.Bugly_Debug_Model);
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
            strategy.setAppChannel(channel);
            CrashReporter.init(this, bugly_appid, isDebugModel, strategy);
            AppLogger.logInfo("init bugly-->bugly_appid=" + bugly_appid + " app channel=" + channel + " isDebugModel="
                    + isDebugModel);
        } catch (Throwable e) {
            AppLogger.logInfo("initBugly", "-----" + e.getMessage(), new Object[0]);
        }
    }

    public void initHttp(){
        // PrefsHelper is initialised again here because the openid parameter below reads from it,
        // which lets initHttp work even when called on its own.
        PrefsHelper.init(this);
        String umengChannel = ChannelUtils.getChannelOrDefault(this, ConfigUtil.getMetaString(this, "UMENG_CHANNEL"));
        String umengAppKey = ConfigUtil.getMetaString(this, "UMENG_APPKEY");
        // Umeng is started with the app key and channel taken from manifest meta-data.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, umengAppKey, umengChannel));
        AppLogger.logWarn(String.format("c=%s,a=%s", umengChannel, umengAppKey));
        // http
        final HttpClient client = HttpClient.getInstance();
        // Both comparisons are between fixed literals and are false, so init receives false.
        client.init(this, "debug".equals("release") || "prepublish".equals("release"));
        client.setUserAgent(buildUserAgent());
        client.addParam("clientid", "1");
        // The openid value is read from preferences once, at this call, and is not read again here
        // if it changes later.
        client.addParam("openid", PrefsHelper.getString("openid", ""));
        client.addParam("platform", "2");
        client.addParam("teacher", "1");
        client.addParam("version", ConfigUtil.getCurrentVersion());
        // versioncode is the fixed string "133", while league_versioncode below comes from the
        // installed package's version code.
        client.addParam("versioncode", "133");
        client.addParam("league_version", ConfigUtil.getVersionName(this));
        client.addParam("league_versioncode", String.valueOf(ConfigUtil.getVersionCode(this)));
        // Joins the SDK level and release name with an underscore, for example SDK 28 on Android 9
        // gives "28_9".
        client.addParam("platform_version", android.os.Build.VERSION.SDK_INT + "_" + android.os.Build.VERSION.RELEASE);
        client.addParam("model", android.os.Build.MODEL);
        client.addParam("channel", umengChannel);
        client.addParam("imei", DeviceInfo.getStableDeviceId(this));
        // The loading dialog is an indeterminate spinner that the user can cancel and that shows
        // the loading string.
        client.setLoadingFactory(new HttpClient.DialogFactory() {
            @Override
            public Dialog createDialog(Activity context, final RequestParams request) {
                final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                ProgressDialog dlg = new ProgressDialog(context);
                // Fresh LayoutParams with WRAP_CONTENT width and height replace the window
                // attributes, so the dialog shrinks to its content.
                dlg.getWindow().setAttributes(lp);
                dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dlg.setIndeterminate(true);
                dlg.setCancelable(true);
                dlg.setMessage(context.getString(R.string.loading));
                return dlg;
            }
        });
        // The error dialog offers a retry button that resends the same RequestParams through
        // client.retry. client is final so that the anonymous listener can capture it.
        client.setErrorFactory(new HttpClient.DialogFactory() {

            @Override
            public Dialog createDialog(final Activity context, final RequestParams request) {
                ConfirmDialog confirm = new ConfirmDialog(context);
                confirm.setConfirmBean(new DialogConfirmBean()
                        .setmContent(context.getString(R.string.retryMes))
                        .setmOkText(context.getString(R.string.dialogutil_btn_retry))
                        .setmOnClickBtn(new DialogBtnClickListener() {

                            @Override
                            public void onItemClick3(View v, int position) {
                                client.retry(request);
                            }
                        }));
                return confirm;
            }
        });
        //错误回调
        final Context app = this;
        // Every response body is parsed as an ErrorBean. The logout and display checks below are
        // independent, so a 1004 response can both log the user out and show its error.
        client.setResponseListener(new HttpClient.ResponseListener() {

            @Override
            public void onResponse(final RequestParams request, String json) {
                ErrorBean error = GsonUtil.fromJson(json, ErrorBean.class);
                if (error != null && error.errcode == 1004) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Relogin due to api request token invalid, this api is ");
                    // The logout message names the request URL. For a null request or URL it ends
                    // with "this api is " and nothing after.
                    sb.append(request != null && request.url != null ? request.url : "");
                    PublicUtils.logoutWithInfo(MyApplication.this, sb.toString());
                }
                // The error is shown with the application context only for requests that ask for
                // their result to be handled, and it is shown even when parsing gave null.
                if (request != null && request.isHandleResult()) {
                    HttpErrorHandler.showBeanError(app, error);
                }
            }

        });
        ContactInfoManager.getInstance().context = this;
    }

    @NonNull
    private String buildUserAgent() {
        // "4.21.0" is not empty, so version is "4.21.0". With appName "sunrise" the first branch
        // runs, giving "ikidchat-teacher-android-Kidchat(Android/Teacher_4.21.0);sunrise".
        String version = TextUtils.isEmpty("4.21.0") ? "1.6"
                : "4.21.0";
        StringBuilder userAgents = new StringBuilder();
        String appName = "sunrise";
        userAgents.append("ikidchat-teacher-android-Kidchat(Android/Teacher_").append(version).append(")");
        if ("sunrise".equals(appName)) {
            userAgents.append(";sunrise");
        } else if ("maple".equals(appName)) {
            userAgents.append(";maple");
        } else if ("cedar".equals(appName)) {
            userAgents.append(";cedarkids");
        } else if ("willow".equals(appName)) {
            userAgents.append(";willowlab");
        } else {
            userAgents.append(";kidchat");
        }
        return userAgents.toString();
    }

    /**
     * 初始化图片加载库的默认配置
     */
    public void initImageLoader(Context context) {
        // The image loader gets the builder's default configuration, with no options set.
        ImageLoaderConfig config = new ImageLoaderConfig.ImageLoaderConfigBuilder(context).build();
        ImageLoaderManager.getInstance().setConfig(config);
    }

    private void initAppLink() {
        ProtocolRouter.setRouterFactory(new AppLinkOptions());
    }

    private void initShare() {
        ChatNavigator.getInstance().setListener(new ShareLauncherImpl());
    }

    private void initUpload() {
        // Every upload passes through this preprocessor, and the returned path is the file that
        // gets uploaded.
        UploadManager2.getInstance().setPreprocessor(new UploadManager2.MediaMetaPreprocessor() {
            @Override
            public String preprocess(UploadBean bean) {
                super.preprocess(bean);
                // A one-element array lets the anonymous compression callback store its result
                // where the return below can read it.
                final File[] files = new File[1];
                // The return reads files[0] as soon as compressVideo returns, so only a path
                // delivered by then is used. Otherwise, or when image compression returns null,
                // the original path is uploaded.
                if (bean.isVideo()) {
                    // 压缩视频
                    VideoCompressor.getInstance().compressVideo(bean.originalPath, MyApplication.this.getApplicationContext(), new VideoCompressor.CompressCallback() {
                        @Override
                        public void onResult(String path, int progress) {
                            files[0] = new File(path);
                        }
                    });
                } else {
                    // 压缩图片
                    files[0] = ImageUtils.compressImage(bean.originalPath);
                }
                // 返回本地文件路径。
                return files[0] != null ? files[0].getAbsolutePath() : bean.originalPath;
            }
        });
    }

}
