/*
 * Runs the launch splash screen. It initialises shared helpers, asks SplashPresenter for a splash
 * ad, and shows whichever callback arrives: a plain image, a boot image or video, or a third-party
 * ad bean, each with a countdown. The splash ends through navigateNext, which is reached from the
 * countdown, the image timeout in SplashHandler, an ad tap, a skip tap, or a return to the screen
 * after onStop. navigateNext either opens the login screen or, for a stored login, prepares state;
 * the home screen and any landing page are then opened by onEvent(ManagerEventBean). The flags
 * mAdClicked, mSkipped, mTimedOut and mNavigated are shared by these paths, so a late image is
 * ignored and the landing page opens at most once.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import com.ralvodor.ad.AdStatistics;
import com.ralvodor.event.ActivityEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.WelcomeFinishEvent;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.module.splash.SplashContract;
import com.ralvodor.module.splash.SplashPresenter;
import com.ralvodor.parseBean.BootimgParseBean;
import com.ralvodor.util.X5Utils;
import com.ralvodor.sharelibrary.toast.CountDownUtil;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.tracker.trackdata.TrackPageName;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.CacheWarmer;
import com.ralvodor.util.ChannelUtils;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.EventPoster;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.view.BLVideoView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;
import com.mirirex.ContactInfoManager;
import com.mirirex.bean.ManagerEventBean;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.util.HashMap;

@TrackPageName
public class WelcomeActivity extends FrameBaseActivity implements View.OnClickListener,
    SplashContract.SplashImageCallback, CountDownUtil.CountDownListener {

    private static final String TAG = "WelcomeActivity->";
    private static final String TIMELINE = "timeline";// 时间轴
    private static final String COMMUNITY = "community";
    private static final String IBEILIAO = "ibeiliao";
    /**
     * Scheme that getDataStringFixed rewrites to IBEILIAO before the data string is routed.
     */
    private static final String IBEILIAO_T = "ibeiliaot";
    private static final int MSG_SPLASH_TIMEOUT = 1000;
    /**
     * Message id that processBiz posts to SplashHandler after IMAGE_TIMEOUT_MS.
     */
    private static final int MSG_IMAGE_TIMEOUT = 1001;
    private static final long SPLASH_DELAY_MS = 3000;
    /**
     * 3000 ms gives the splash request and image load three seconds before SplashHandler moves on
     * without an image.
     */
    private static final long IMAGE_TIMEOUT_MS = 3000;

    private ImageLoaderManager mImageLoader;
    /**
     * Launch data URI copied from the intent by navigateNext and cleared by clearStartUrl once it
     * has been routed.
     */
    private String mDataString;

    // 视图组件
    private ImageView mRemoteAdView;                 // 远程广告图
    private ImageView mBottomLogoView;               // 底部LOGO
    private RelativeLayout mBottomLogoLayout;        // 底部LOGO布局
    private TextView mRemoteText;
    private TextView mSkipTextView;
    private TextView mNotSkipTextView;
    private SplashHandler mHandler;
    private SplashContract.SplashLoader mSplashPresenter;                // 启动页面数据层
    private BootimgParseBean.Bootimg mBootImage;                      // 远程启动广告图数据
    private String mSplashImageUrl;
    /**
     * Set only when an ad image is actually displayed, so openLandingPage has nothing to open for
     * a plain timeout.
     */
    private String mLandingUrl;                      // 着陆页，广告点击后跳转页面
    /**
     * Set on an ad tap. It stops the countdown from navigating again and is the condition
     * openLandingPage checks.
     */
    private boolean mAdClicked = false;
    /**
     * Set first inside openLandingPage, so the landing page and the click report happen at most
     * once however often navigateNext runs.
     */
    private boolean mNavigated = false;
    /**
     * Set by an image callback that arrived before the timeout; the timeout handler navigates only
     * while this is still false.
     */
    private boolean mImageLoaded;
    private BootimgParseBean.Inmobi mInmobi;
    /**
     * Set when the image timeout fires. Image callbacks check it, so an image arriving afterwards
     * cannot start a second countdown.
     */
    private boolean mTimedOut;
    /**
     * Filled by buildAdParams and attached to the in-app landing intent as the "HAS_CLICK_AD"
     * extra.
     */
    private HashMap<String, String> mAdParams = new HashMap<>();
    private RelativeLayout mVideoLayout;
    private BLVideoView mVideoView;
    private String mCoverUrl;
    // 点击跳过后标记为true
    private boolean mSkipped = false;
    private BootimgParseBean mBootParseBean;
    private String mExtraUrl;
    private String adMessage;
    /**
     * Picks the skip or not-skip countdown view. It is true for third-party ads and for boot
     * images whose countdown is 1.
     */
    private boolean mCountDownSkippable = false;
    /**
     * True once the third-party ad image is shown, so a later tap also reports the click tracking
     * URLs.
     */
    private boolean mInmobiShown = false;
    /**
     * Copied from the third-party ad. When true, the landing URL is opened through a generic VIEW
     * intent instead of ProtocolRouter.
     */
    private boolean mOpenExternal = false;
    /**
     * Set in onStop and not cleared in this class. onResume uses it to move on when the user
     * returns and no video is playing.
     */
    private boolean mStopped;

    @Override
    protected void loadLayout() {
        isSetStatusBar = false;
        // The same animation resource is used for both enter and exit.
        overridePendingTransition(R.anim.loaddex_anim, R.anim.loaddex_anim);
        setContentView(R.layout.activity_guidepage);
    }

    @Override
    protected void findViewById() {
        mRemoteAdView = (ImageView) findViewById(R.id.remote_ad);
        mRemoteText = (TextView) findViewById(R.id.remote_text);
        mSkipTextView = (TextView) findViewById(R.id.tv_ad_skip);
        mNotSkipTextView = (TextView) findViewById(R.id.tv_ad_not_skip);
        mBottomLogoView = (ImageView) findViewById(R.id.iv_bottom_logo);
        mBottomLogoLayout = (RelativeLayout) findViewById(R.id.rel_bottom_logo);
        mVideoView = (BLVideoView) findViewById(R.id.videoView);
        mVideoLayout = (RelativeLayout) findViewById(R.id.rel_video);
    }

    @Override
    protected void setListener() {
        mRemoteText.setOnClickListener(this);
        mRemoteAdView.setOnClickListener(this);
        mSkipTextView.setOnClickListener(this);
        // Taps on the not-skip text reach onClick but fall to the default case, so they do
        // nothing.
        mNotSkipTextView.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored intent is replaced so that getDataStringFixed reads the new launch data; the
        // whole splash setup then runs again.
        setIntent(intent);
        processBiz();
    }

    @Override
    protected void processBiz() {
        // Each run builds a new handler, and onDestroy removes its pending messages.
        mHandler = new SplashHandler(this);
        mImageLoader = ImageLoaderManager.getInstance();
        EventPoster.onActivityDestroyed(this);
        // The chat SDK is initialised only while ChatHelper.isEasemobInited is false.
        if (!ChatHelper.isEasemobInited) {
            ChatHelper.initEasemob(getApplicationContext(), true);
        }
        // These loops only write annotation details to the log; nothing reads the result.
        final Annotation[] annotations = getClass().getAnnotations();
        for (Annotation annotation : annotations) {
            AppLogger.logError("initsdk", "=====for===>" + annotation.getClass(), new Object[0]);
        }
        AppLogger.logError("initsdk", "========>" + getClass().getAnnotation(TrackPageName.class), new Object[0]);
        // Initialised here, before onEvent(ManagerEventBean) reads the stored chat credentials
        // through PrefsHelper.
        PrefsHelper.init(this);
        StorageUtils.checkStorageAndClean(this);
        X5Utils.initX5(getApplicationContext());

        mSplashPresenter = new SplashPresenter(this, this);

        // 获取后台广告数据
        mHandler.sendEmptyMessageDelayed(MSG_IMAGE_TIMEOUT, IMAGE_TIMEOUT_MS);
        mSplashPresenter.requestSplash();
        CacheWarmer.warmUp();
    }

    // 首发版本显示播放一帧动画
    private void showShoufaAnimation() {
        String ch = ChannelUtils.getChannel(WelcomeActivity.this);
        String versionName = ConfigUtil.getVersionName(WelcomeActivity.this);
        if ("huawei".equalsIgnoreCase(ch) && "4.18.0".equals(versionName)) {
            final View shoufaView = findViewById(R.id.rel_bottom_shoufa);
            shoufaView.setVisibility(View.VISIBLE);
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_actvity_left_exit);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shoufaView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            shoufaView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shoufaView.startAnimation(animation);
                }
            }, 1800);
            shoufaView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSplashFinished();
                }
            }, 1000);
        } else {
            onSplashFinished();
        }
    }

    private void onSplashFinished() {
    }

    private void startCountDown() {
        // A skippable countdown writes into mSkipTextView, which the user can tap to skip;
        // otherwise it writes into mNotSkipTextView. onCountDownCompleted receives the end.
        int countRes = mCountDownSkippable ? R.string.splash_count_down_skip : R.string.splash_count_down_not_skip;
        CountDownUtil.startCountDown(getApplicationContext(), mCountDownSkippable ? mSkipTextView : mNotSkipTextView,
            countRes, 1L, 3, this);
    }

    @Override
    public void refresh(Object... args) {
    }

    /**
     * 埋点: 上报Inmobi事件地址
     *
     * @param inmobi Inmobi
     * @param type   1为点击，其他为展示
     */
    private void trackInmobiEvent(BootimgParseBean.Inmobi inmobi, int type) {
        int eventId = 0;
        // A click (type 1) reads the tracking entry keyed 8; any other type, such as the show
        // report with 0, reads entry 18. Every URL in that entry is reported, and a missing entry
        // or an empty list reports nothing.
        if (type == 1) {
            eventId = 8;
        } else {
            eventId = 18;
        }
        if (inmobi.eventTracking != null) {
            BootimgParseBean.InmobiUrlBean imp = inmobi.eventTracking.get(eventId);
            if (imp != null && !ListUtil.isEmpty(imp.urls)) {
                for (String url : imp.urls) {
                    AdStatistics.reportUrl(getApplicationContext(), url);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // 快速点击时过滤
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.remote_ad:
            case R.id.remote_text:// 点击远程启动广告图片
                mAdClicked = true;
                // buildAdParams must run before navigateNext, because openLandingPage attaches
                // mAdParams to the landing intent.
                buildAdParams();
                navigateNext();
                // Click tracking URLs are reported only if the third-party ad image was actually
                // shown.
                if (mInmobiShown) {
                    trackInmobiEvent(mInmobi, 1);
                }
                break;
            case R.id.tv_ad_skip:// 点击跳过广告
                AppLogger.logVerbose("跳过广告...");
                // mSkipped stops onCountDownCompleted from calling navigateNext a second time.
                mSkipped = true;
                navigateNext();
                break;

            default:
                break;
        }
    }

    /**
     * If both a boot image and a third-party ad are set, the second block overwrites the shared
     * keys. For example, ad_source ends as "3" and ad_url as the landing page, while ad_id keeps
     * the boot image id. With neither set, the map stays empty.
     */
    private void buildAdParams() {
        if (mBootImage != null) {
            mAdParams.put("ad_action", "1");
            mAdParams.put("ad_id", "" + mBootImage.ad_id);
            mAdParams.put("ad_size", mBootImage.width + "*" + mBootImage.height);
            mAdParams.put("ad_position", "2");
            mAdParams.put("ad_source", "0");
            mAdParams.put("ad_type", "0");
            mAdParams.put("ad_url", mBootImage.url);
            mAdParams.put("ad_sort", "1");
            mAdParams.put("start_time", TrackCrypto.currentTimeSeconds() + "");
        }
        if (mInmobi != null) {
            mAdParams.put("ad_action", "1");
            mAdParams.put("ad_size", mInmobi.width + "*" + mInmobi.height);
            mAdParams.put("ad_position", "2");
            mAdParams.put("ad_source", "3");
            mAdParams.put("ad_type", "0");
            mAdParams.put("ad_url", mInmobi.landingPage);
            mAdParams.put("ad_sort", "1");
            mAdParams.put("start_time", TrackCrypto.currentTimeSeconds() + "");
        }
    }

    private void navigateNext() {
        // Stops any video first. releasePlayer also sets mVideoView to null, which onResume relies
        // on to tell whether playback is live.
        releasePlayer();
        mDataString = getDataStringFixed();
        //是否需要登陆
        if (LoginStateHelper.needsLogin(this)) {
            //打开登录页
            ActivityLauncher.startActivity(this, new Intent(this, LoginActivity.class));
            // 打开ProtocolRoute页面
            if (!TextUtils.isEmpty(mDataString) && mDataString.contains(COMMUNITY)) {
                ProtocolRouter.createIntent(this, mDataString);
            } else {
                openLandingPage();
            }
        } else {
            // 有登录信息
            AppLogger.logVerbose("免登陆");
            // The logged-in branch starts no screen itself. The home screen is opened later by
            // onEvent(ManagerEventBean) when its actionType is not 1.
            ConversationCache.loaded = false;
            PublicUtils.saveLoginPrefs(this);
            ContactInfoManager.getInstance().setNeedLogin(true);
        }
    }

    private void openLandingPage() {
        // Acts only after an ad tap and only once, because mNavigated is set before anything else.
        if (mAdClicked && !mNavigated) {
            mNavigated = true;
            if (!TextUtils.isEmpty(mLandingUrl)) {
                // With mOpenExternal false, ProtocolRouter builds the in-app intent and the ad
                // params travel with it. Otherwise the URL goes to whichever app handles a VIEW
                // intent.
                if (!mOpenExternal) {
                    Intent intent = ProtocolRouter.createIntent(WelcomeActivity.this, mLandingUrl, false, "post_source_0");
                    intent.putExtra("HAS_CLICK_AD", mAdParams);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(mLandingUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
            // The click report is sent even when mLandingUrl is empty.
            reportAdClick();
        }
    }

    private void reportAdClick() {
        // A missing bean reports 0. Otherwise the id fields are parsed with StringUtils.parseInt.
        int ad_id = mBootImage == null ? 0 : StringUtils.parseInt(mBootImage.ad_id);
        int bootId = mBootParseBean == null ? 0 : StringUtils.parseInt(mBootParseBean.bootId);
        RequestParams params = new RequestParams(false);
        params.addParamValue("ad_id", ad_id);
        params.addParamValue("bootId", bootId);
        HttpClient.getInstance().request(R.string.teacher_activityad_click, params, null);
    }

    @Override
    public void onBackPressed() {
        AppLogger.logVerbose(TAG, "onBackPressed", new Object[0]);
        // Back finishes the splash without opening any other screen.
        finish();
    }

    /**
     * Bound to the looper of the thread that builds it in processBiz, and reads the activity's
     * flags directly. The weak reference is checked before any message is acted on.
     */
    private class SplashHandler extends Handler {

        private WeakReference<Context> mContextRef;

        SplashHandler(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mContextRef.get() != null) {
                // A splash timeout navigates only if the user has neither tapped the ad nor
                // skipped.
                if (msg.what == MSG_SPLASH_TIMEOUT && !mAdClicked && !mSkipped) {
                    navigateNext();
                } else if (msg.what == MSG_IMAGE_TIMEOUT) {
                    // mTimedOut is set even when an image did load, so any later image callback is
                    // blocked; navigation happens only if no image loaded.
                    mTimedOut = true;
                    if (!mImageLoaded) {
                        AppLogger.logInfo(TAG, "load image time out。。。", new Object[0]);
                        navigateNext();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        AppLogger.logVerbose(TAG, "onDestroy", new Object[0]);
        if (mHandler != null) {
            // Removing all messages stops a pending image timeout from calling navigateNext after
            // destroy.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        EventBus.unregister(this);
        CountDownUtil.cancelCountDown();
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    @Override
    protected void onStop() {
        if (mVideoView != null) {
            // Video pauses while the screen is stopped and restarts in onResume.
            mVideoView.pause();
        }
        mStopped = true;
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (mVideoView != null) {
            mVideoView.start();
        } else if (mStopped) {
            navigateNext();
        }
        super.onResume();
    }

    @Override
    public void onCountDownCompleted() {
        AppLogger.logVerbose("onCountDownCompleted");
        // Moves on only when neither an ad tap nor a skip has already called navigateNext.
        if (!mAdClicked && !mSkipped) {
            navigateNext();
        }
    }

    @Override
    public void onCountDown(int secondsUntilFinished) {
    }

    @Override
    public void showSuperKindergartenSplashImage(String imageUrl, final String landingUrl) {
        AppLogger.logInfo(TAG, "showSuperKindergartenSplashImage", new Object[0]);
        mSplashImageUrl = imageUrl;
        if (!TextUtils.isEmpty(mSplashImageUrl)) {
            ImageLoadHelper.loadBitmapInto(this, mSplashImageUrl, 0, 0,
                new SimpleTarget<android.graphics.Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource,
                                  Transition<? super Bitmap> glideAnimation) {
                        // A late image is ignored. The landing URL is kept only when the image is
                        // shown.
                        if (!mTimedOut) {
                            mImageLoaded = true;
                            mLandingUrl = landingUrl;
                            mBottomLogoLayout.setVisibility(View.GONE);
                            mRemoteAdView.setImageBitmap(resource);
                            // This path does not set mCountDownSkippable, so the countdown uses
                            // its current value, which is false unless an earlier callback set it.
                            startCountDown();
                        }
                    }
                });
        }
    }

    @Override
    public void showBeiliaoSplashImage(BootimgParseBean.Bootimg bootimg) {
        AppLogger.logInfo(TAG, "showBeiliaoSplashImage", new Object[0]);
        this.mBootImage = bootimg;
        // For video (media_type 1) the cover holds the video address, which is played in the
        // video branch below. Any other media_type loads the cover as an image.
        mCoverUrl = mBootImage.cover;
        // An empty cover shows nothing, and the image timeout then ends the splash.
        if (!TextUtils.isEmpty(mCoverUrl)) {
            if (mBootImage.media_type == 1) {
                mVideoLayout.setVisibility(View.VISIBLE);
                // Playing a video does not set mImageLoaded, so the image timeout still calls
                // navigateNext three seconds after processBiz, and that stops the video.
                mVideoView.playVideo(mCoverUrl);
            } else {
                ImageLoadHelper.loadBitmapInto(this, mCoverUrl, 0, 0, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        if (!mTimedOut) {
                            mImageLoaded = true;
                            mRemoteAdView.setImageBitmap(resource);
                            mLandingUrl = mBootImage.url;
                            // A countdown of 1 selects the skippable view; any other value selects
                            // the not-skip one.
                            mCountDownSkippable = mBootImage.countdown == 1 ? true : false;
                            // The show is reported only once the image is on screen, not when the
                            // data arrives.
                            AdStatistics.reportSplashShow(WelcomeActivity.this, mBootImage);
                            startCountDown();
                        }
                    }
                });
            }

        }
    }

    @Override
    public void showInmobiSplashImage(final BootimgParseBean.Inmobi inmobi) {
        AppLogger.logInfo(TAG, "showInmobiSplashImage", new Object[0]);
        mInmobi = inmobi;
        if (!TextUtils.isEmpty(mInmobi.url)) {
            ImageLoadHelper.loadBitmapInto(this, mInmobi.url, 0, 0,
                new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        if (!mTimedOut) {
                            mImageLoaded = true;
                            mRemoteAdView.setImageBitmap(resource);
                            // Type 0 reports the show tracking entry. mInmobiShown, set below,
                            // lets a later tap report the click entry.
                            trackInmobiEvent(mInmobi, 0);
                            AdStatistics.reportSplashShow(WelcomeActivity.this, mInmobi);
                            mLandingUrl = mInmobi.landingPage;
                            // Third-party ads always use the skippable countdown.
                            mCountDownSkippable = true;
                            mInmobiShown = true;
                            mOpenExternal = mInmobi.openExternal;
                            startCountDown();
                        }
                    }

                });
        }
    }

    @Override
    public void onSplashImageEmpty() {
        AppLogger.logInfo(TAG, "onSplashImageEmpty", new Object[0]);
    }

    /**
     * 收到事件时关闭欢迎页面
     */
    public void onEvent(WelcomeFinishEvent activityEvent) {
        AppLogger.logVerbose(TAG, "onEvent-》welcomeAtyFinishEvent", new Object[0]);
        // A null event, or an activity that is already finishing, is ignored, so finish runs once.
        if (activityEvent != null && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void onEventMainThread(ActivityEvent activityEvent) {
    }

    public void onEvent(ManagerEventBean manager) {
        if (manager != null) {
            AppLogger.logVerbose("管理通回调");
            // actionType 1 leads to the login screen and forwards a "community" data string to
            // ProtocolRouter, as navigateNext does. Any other value is treated as logged in.
            if (manager.actionType == 1) {
                ActivityLauncher.startActivity(this, new Intent(this, LoginActivity.class));
                if (!TextUtils.isEmpty(mDataString) && mDataString.contains(COMMUNITY)) {
                    ProtocolRouter.createIntent(this, mDataString);
                }

            } else {
                // The stored chat credentials are read back from PrefsHelper and passed to
                // ChatHelper.loginHuanxin.
                String username = PrefsHelper.getString("CHAT_HUANLIAO_USERNAME", "");
                String password = PrefsHelper.getString("CHAT_HUANLIAO_PASSWORD", "");

                ChatHelper.loginHuanxin(this, username, password);
                Intent i = new Intent();
                // VersionRouter fills the intent's target before the extras are added and the
                // activity is started.
                VersionRouter.routeToHome(this, i);
                i.putExtra("refresh", true);
                i.putExtra("fromWelcome", true);
                i.putExtra("Class", "ClassHome");

                startActivity(i);
                //打开着陆页
                openLandingPage();
                clearStartUrl();
            }
        }
    }

    /**
     * 打开启动的URL后将其清除
     */
    private void clearStartUrl() {
        // Routes the launch data once. Clearing mDataString stops a later event from routing it
        // again.
        if (!TextUtils.isEmpty(mDataString)) {
            ProtocolRouter.createIntent(this, mDataString);
            mDataString = null;
        }
    }

    @Nullable
    private String getDataStringFixed() {
        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();
        if (!TextUtils.isEmpty(dataString) && TextUtils.equals(scheme, IBEILIAO_T)) {
            try {
                dataString = dataString.replaceFirst(IBEILIAO_T, IBEILIAO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataString;
    }
}
