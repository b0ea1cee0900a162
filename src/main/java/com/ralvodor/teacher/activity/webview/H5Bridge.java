/*
 * Lets pages in a WebView call into the app and get answers back. Most public methods check the
 * loggedIn flag and then use runOnUiThread to open screens, show toasts and dialogs, post events
 * or start payments. Getters return device and user data as plain strings or JSON. Results go back
 * to the page as javascript: URLs built by invokeJsCallback or invokeJsCallbackWithFlag, which
 * check the function name and escape the payload. Image upload needs an order of calls: a pick
 * method sets pickMode and opens the picker, onImagesSelected queues the files, and
 * ImageUploadCallback drains the queue before it reports the URL list.
 */
package com.ralvodor.teacher.activity.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.bean.ForwardContentParseBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.ImgViewerParseBean;
import com.ralvodor.bean.MobileInfoBean;
import com.ralvodor.bean.WebDialogBottomMenuParseBean;
import com.ralvodor.bean.WebDialogConfirmParseBean;
import com.ralvodor.bean.WebViewUserInfoBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ClassChatRefreshEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.TvUrlChangedEvent;
import com.ralvodor.helper.CustomerServiceManager;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.http.UploadManager2;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.module.freecall.activity.FreeCallCenterActivity;
import com.ralvodor.pay.PayManager;
import com.ralvodor.pay.bean.BasePayResult;
import com.ralvodor.pay.bean.PayResultBean;
import com.ralvodor.pay.channel.callback.PaymentCallback;
import com.ralvodor.pay.channel.callback.PayResultHandler;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.model.ClassRefreshEvent;
import com.ralvodor.sharelibrary.events.ShareRefreshEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.AddFromTeacherListAty;
import com.ralvodor.teacher.activity.ChatHomeContactAty;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.upload.QiniuSigner;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DateUtils;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.EventPoster;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.wallet.mywallet.MyWalletActivity;
import com.tencent.smtt.sdk.WebView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Func1;

public class H5Bridge {
    /**
     * Event id that reportPageView sends with every page-view report, together with the source and
     * url pair.
     */
    private static final String PAGE_VIEW_EVENT = "event_page_view";
    private WebView webView;
    /**
     * Gate for most bridge methods. It starts false, so until it is set to true they do nothing or
     * return null or an empty string. openWallet, reportStatistics, onImagesSelected and the two
     * invoke methods do not check it, and getUserInfoJson checks its own parameter instead.
     */
    public boolean loggedIn = false;
    private Activity activity;
    private Context context;
    private Context appContext;
    /**
     * Used only by startPay. It sends the PayResultBean as JSON to the page function of the same
     * name under the window namespace object.
     */
    private PayResultHandler pay2Callback;
    /**
     * Used only by startPayWithMode. It passes results on in the same way as pay2Callback, but
     * under the name payCallback.
     */
    private PayResultHandler payCallback;
    /**
     * One map reused by every reportPageView call. Each call overwrites its two keys, source and
     * url, which is why the initial capacity is 2.
     */
    private HashMap<String, String> statParams;
    /**
     * Holds two things at once: the pre-selection handed to the picker and the queue of files
     * still to upload. ImageUploadCallback removes one entry from the front per successful upload,
     * so its size is the number of uploads still pending.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * Created on first upload and shared by every upload after it, so all completions report into
     * the same selectedImages and uploadedImageUrls.
     */
    private ImageUploadCallback uploadCallback;
    /**
     * URLs returned by successful uploads, in the order the callbacks arrive. onImagesSelected
     * replaces it for each new batch.
     */
    private ArrayList<String> uploadedImageUrls;
    /**
     * Upload target chosen by the last pick call: 0 sends files through uploadMode2 and 1 through
     * uploadToService. It must be set before onImagesSelected runs, because uploadImage reads it
     * for every file.
     */
    private int pickMode;
    /**
     * Set by either failure path in ImageUploadCallback. The start loop in onImagesSelected reads
     * it between files, then clears it and stops starting new uploads.
     */
    private boolean uploadAborted;

    /**
     * The context must be an Activity, because it is cast for runOnUiThread and for starting
     * activities; any other Context throws ClassCastException here. Payment handlers are
     * registered before the bridge is used, so payment results always have a handler to reach.
     */
    public H5Bridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        this.activity = (Activity) context;
        this.appContext = context.getApplicationContext();
        initPayCallbacks();
        statParams = new HashMap<>(2);
    }

    /**
     * Registers a payment URL opener on the shared PayManager instance. It opens WebviewAct with
     * the URL marked as an H5 payment page, and skips the launch when the URL is empty or the
     * context is null. It also builds the two result handlers that forward outcomes to the page.
     */
    private void initPayCallbacks() {
        PayManager.getInstance().setUrlHandler(new PaymentCallback() {
            @Override
            public void openPayUrl(Context context, String url) {
                if (!TextUtils.isEmpty(url) && context != null) {
                    Intent intent = new Intent(context, WebviewAct.class);
                    intent.putExtra("weburl", url);
                    intent.putExtra("encoded", false); // url编码
                    intent.putExtra("hideBar", false);
                    intent.putExtra("H5_PAY", true);
                    ActivityLauncher.startActivity(context, intent);
                }
            }
        });
        this.pay2Callback = new PayResultHandler() {
            @Override
            public void deliverResult(PayResultBean data, int type) {
                // false selects the namespaced form, window.<namespace>.pay2Callback('<escaped
                // json>'), with no numeric flag argument.
                invokeJsCallbackWithFlag(false, GsonUtil.toJson(data), "pay2Callback");
            }
        };
        this.payCallback = new PayResultHandler() {
            @Override
            public void deliverResult(PayResultBean data, int type) {
                invokeJsCallbackWithFlag(false, GsonUtil.toJson(data), "payCallback");
            }
        };
    }

    // 是否登录
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * 是否启动右滑手势
     *
     * @param swipeBackLayout 右滑布局
     * @param mode            1：不启动右滑，其他值启动右滑
     */
    public void updateSwipeBack(final SwipeBackLayout swipeBackLayout, final int mode) {
        // Gesture state belongs to a view, so the change is posted to the UI thread. A null layout
        // is ignored, and a mode of 0 or any negative value turns the gesture on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (swipeBackLayout != null) {
                    swipeBackLayout.setEnableGesture(mode == 1 ? false : true);
                }
            }
        });
    }

    /**
     * 注销下线
     *
     * @param message 下线原因
     */
    public void toastAndExit(final String message) {
        // The logout still runs when message is null or empty; only the toast is skipped.
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToastLong(appContext, message);
                    }
                    UiUtils.logout(activity);
                }
            });
        }
    }

    /**
     * 统计page数据
     *
     * @param source 上一个url地址
     * @param url    当前访问url地址
     */
    public void reportPageView(String source, String url) {
        if (isLoggedIn()) {
            // Null or empty inputs are stored as "", so both keys are always present. Because the
            // map is shared, the reported values are whatever the map holds when the posted
            // Runnable runs.
            statParams.put("source", TextUtils.isEmpty(source) ? "" : source);
            statParams.put("url", TextUtils.isEmpty(url) ? "" : url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UmengUtils.trackEventWithMapSafely(context, PAGE_VIEW_EVENT, statParams);
                }
            });
        }
    }

    /**
     * 应用内支付
     *
     * @param params 订单参数，JSON格式
     */
    public void startPay(final String params) {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // PayManager receives the raw order JSON and reports the outcome through
                    // pay2Callback, which calls the page's pay2Callback function.
                    PayManager.getInstance().requestAvailablePayments(activity, params, pay2Callback);
                }
            });
        }
    }

    /**
     * 指定支付方式支付
     *
     * @param params 订单参数，JSON格式
     * @param payWay 支付方式
     */
    public void startPayWithMode(final String params, final int payWay) {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The payment channel is fixed by payWay, and the outcome comes back through
                    // payCallback rather than pay2Callback.
                    PayManager.getInstance().payForFees(activity, params, payWay, payCallback);
                }
            });
        }
    }

    /**
     * 打开我的钱包
     *
     * @param data WEB_CALLBACK: 通知充值成功的回调地址
     */
    public void openWallet(String data) {
        // Has no login gate and no UI-thread hop; startActivityForResult runs on the calling
        // thread. The wallet screen's result returns to this activity's onActivityResult with
        // request code 666.
        Intent intent = new Intent(context, MyWalletActivity.class);
        intent.putExtra("WEB_CALLBACK", data);
        activity.startActivityForResult(intent, 666);
    }

    /**
     * 显示Toast
     *
     * @param position 1表示顶部显示，2表示中间显示，其他值表示底部显示
     * @param text     显示文字
     */
    public void showToast(final int position, final String text) {
        if (isLoggedIn() && !TextUtils.isEmpty(text)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 1 calls showCenterToast with the application context, 2 calls showToast with
                    // the activity context, and every other value, including 0 and negatives,
                    // shows a long toast.
                    switch (position) {
                        case 1:// 顶部显示
                            ToastUtils.showCenterToast(appContext, text);
                            break;
                        case 2:// 中间显示
                            ToastUtils.showToast(context, text);
                            break;
                        default:// 底部显示
                            ToastUtils.showToastLong(appContext, text);
                            break;
                    }
                }
            });
        }
    }

    public void notifyPayResult(final int flag, final String data) {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only flags 3, 4 and 5 fall through to the shared block. They build a
                    // BasePayResult with errCode 1 and pass its JSON to PayManager with the flag
                    // unchanged. For example, flag 4 sends that JSON with type 4; any other flag
                    // does nothing.
                    switch (flag) {
                        case 3:
                        case 4:
                        case 5:
                            BasePayResult result = new BasePayResult();
                            result.errCode = 1;
                            PayManager.getInstance().notifyResult(GsonUtil.toJson(result), flag);
                    }
                }
            });
        }
    }

    public void handleNavigation(int targetPageIndex, final int shouldFinish) {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 0 posts the chat refresh event and asks for a fresh class list, while 2, 3
                    // and 4 each post a single refresh event. 1 and unlisted values post nothing
                    // but can still close the page.
                    switch (targetPageIndex) {
                        case 0:
                            EventBus.post(new ClassChatRefreshEvent());
                            KindergartenListManager.getInstance().requestClassList(false, false);
                            break;
                        case 2:
                            EventBus.post(new ShareRefreshEvent());
                            break;
                        case 3:
                            EventBus.post(new ClassRefreshEvent());
                            break;
                        case 4:
                            EventBus.post(new TvUrlChangedEvent());
                            break;
                    }
                    // The finish runs after the event is posted, so listeners have the event
                    // before this screen closes.
                    if (shouldFinish == 1) {
                        activity.finish();
                    }
                }
            });
        }
    }

    public void playVideo(final String videoPath) {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty or null path shows a toast instead of opening the player. Otherwise
                    // the path is passed as an online video.
                    if (TextUtils.isEmpty(videoPath)) {
                        ToastUtils.showToastLong(appContext, "视频地址不合法...");
                    } else {
                        Intent intent = new Intent(context, BabyVideoPlayActivity.class);
                        intent.putExtra("pathVideo", videoPath);
                        intent.putExtra("isOnLine", true);
                        ActivityLauncher.startActivity(activity, intent);
                    }
                }
            });
        }
    }

    /**
     * 获取设备Id
     *
     * @return 设备唯一Id
     */
    public String getDeviceId() {
        // Returns "" rather than null when the gate is closed.
        return !loggedIn ? "" : ConfigUtil.getDeviceId(context);
    }

    /**
     * 以JSON形式返回型号、品牌、SDK版本和应用版本
     */
    public String getMobileInfo(String versionName) {
        // Returns null when the gate is closed. Otherwise it returns JSON with Build.MODEL,
        // Build.BRAND, SDK_INT and the caller's versionName.
        if (!loggedIn) {
            return null;
        } else {
            MobileInfoBean bean = new MobileInfoBean();
            bean.model = Build.MODEL;
            bean.brand = Build.BRAND;
            bean.sdk = Build.VERSION.SDK_INT;
            bean.version = versionName;
            return GsonUtil.toJson(bean);
        }
    }

    /**
     * 复制到剪贴板
     *
     * @param text 复制内容
     */
    public void copyToClipboard(final String text) {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Copies first and then shows the "copied" toast from string resources.
                    PublicUtils.copyText2(text, context);
                    ToastUtils.showCenterToastRes(appContext, R.string.chatdetail_copyed);
                }
            });
        }
    }

    public String getOpenId() {
        // The page can tell the two empty cases apart: null means the gate is closed, and "" means
        // no openid is stored.
        return !loggedIn ? null : PrefsHelper.getString("openid", "");
    }

    public String getNotifyStatus() {
        // Reports LoginStateHelper's own login state as "1" or "0", apart from this bridge's flag,
        // and returns null when the bridge gate is closed.
        return !loggedIn ? null : LoginStateHelper.isLoggedIn() ? "1" : "0";
    }

    public void callPhone(final String phoneNumber) {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call. Unlike dialPhoneNumber, the number is not checked for
                    // emptiness.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    ActivityLauncher.startActivity(context, intent);
                }
            });
        }
    }

    /**
     * 获取用户信息
     *
     * @param loggedIn 是否登录
     * @return 以JSON object形式返回的用户信息
     */
    public String getUserInfoJson(boolean loggedIn, String versionName) {
        // Checks the loggedIn parameter, not the field, so a caller can get user data even while
        // the bridge gate is closed. The JSON carries mobile, openid, access token, version and
        // model from preferences and Build.
        if (!loggedIn) {
            return null;
        } else {
            String openid = PrefsHelper.getString("openid", "");
            String mobile = PrefsHelper.getString("mobile", "");
            String model = android.os.Build.MODEL;
            String accesstoken = PrefsHelper.getString("accesstoken", "");
            WebViewUserInfoBean bean = new WebViewUserInfoBean();
            bean.mobile = mobile;
            bean.openid = openid;
            bean.version = versionName;
            // Marks the model as coming from the web view. For example, "Pixel 5" becomes "Pixel
            // 5_h5".
            bean.model = model + "_h5";
            bean.accesstoken = accesstoken;
            return GsonUtil.toJson(bean);
        }
    }

    public void openAddFromTeacherList(final String forwardTitle, final String forwardUrl, final String forwardImage, final String forwardContent, final String kindergartenid) {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent1 = new Intent(context, AddFromTeacherListAty.class);
                    // Replaced later by the putExtra on the same key, so the launched screen sees
                    // the kindergartenid passed in by the page.
                    intent1.putExtra("kindergartenid", "");
                    // A new local map under the same name as the page-view field; it carries the
                    // four forward values as one serializable extra.
                    HashMap<String, String> statParams = new HashMap<>();
                    statParams.put(AppConstants.FORWARD_TITLE, forwardTitle);
                    statParams.put(AppConstants.FORWARD_URL, forwardUrl);
                    statParams.put(AppConstants.FORWARD_IMAGE, forwardImage);
                    statParams.put(AppConstants.FORWARD_CONTENT, forwardContent);
                    intent1.putExtra(AppConstants.FORWARD_DATA, statParams);
                    intent1.putExtra(AppConstants.FROM_TYPE, 4);
                    intent1.putExtra("kindergartenid", kindergartenid);
                    ActivityLauncher.startActivity(context, intent1);
                }
            });
        }
    }

    public void openFreeCallCenter() {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, FreeCallCenterActivity.class);
                    ActivityLauncher.startActivity(context, intent);
                }
            });
        }
    }

    public void dialPhoneNumber(final String phone) {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        ActivityLauncher.startActivity(context, intent);
                    }
                }
            });
        }
    }

    public void shareContent(String title) {
        if (isLoggedIn()) {
            // Opens the customer service screen through CustomerServiceManager with title, on the
            // calling thread.
            CustomerServiceManager.getInstance().openCustomerService(context, title);
        }
    }

    public void openMainPage() {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The event is posted before VersionRouter fills in the intent's target and
                    // the home screen starts.
                    EventPoster.postEvent();
                    Intent intent = new Intent();
                    VersionRouter.routeToHome(context, intent);
                    ActivityLauncher.startActivity(context, intent);
                }
            });
        }
    }

    public void openManagerInfo(final String jsonStr) {
        if (isLoggedIn()) {
            // Empty input returns early, before logging and before any UI work is posted.
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            AppLogger.logVerbose("seeManInfo == " + jsonStr);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ForwardContentParseBean bean = (ForwardContentParseBean) GsonUtil.fromJson2(jsonStr, ForwardContentParseBean.class);
                        // A null parse result or an empty id opens nothing. The content extra is
                        // added only when present.
                        if (bean != null && !TextUtils.isEmpty(bean.id)) {
                            Intent intent = new Intent();
                            intent.putExtra("targetid", bean.id);

                            if (!TextUtils.isEmpty(bean.content)) {
                                intent.putExtra("manager_content", bean.content);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("INTENT_USER_NAME", "");
                            // The same id goes in twice: as the string targetid and, parsed by
                            // StringUtils.parseLong, as INTENT_MEMBER_ID.
                            bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(bean.id));
                            intent.putExtras(bundle);
                            VersionRouter.routeToUserInfo(activity, intent);
                            ActivityLauncher.startActivity(activity, intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void forwardToChat(final String jsonStr) {
        if (isLoggedIn()) {
            AppLogger.logVerbose("jsonStr == " + jsonStr);
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception thrown while parsing or launching, including from a null
                        // parse result, is printed and swallowed. The page gets no error callback.
                        ForwardContentParseBean bean = (ForwardContentParseBean) GsonUtil.fromJson2(jsonStr, ForwardContentParseBean.class);
                        Intent intent = new Intent(context, ChatHomeContactAty.class);
                        intent.putExtra("showGLT", true);
                        intent.putExtra(AppConstants.FORWARD_CONTENT, bean.content);
                        intent.putExtra("H5_MANAGER_FORWARD_CONTENT", true);
                        ActivityLauncher.startActivity(activity, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void openImageViewer(final String jsonStr) {
        if (isLoggedIn()) {
            AppLogger.logVerbose("jsonStr == " + jsonStr);
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The viewer receives the image list as a serializable extra, the start
                        // index, and H5_IMG_VIEWER so it knows the page opened it.
                        ImgViewerParseBean bean = (ImgViewerParseBean) GsonUtil.fromJson2(jsonStr, ImgViewerParseBean.class);
                        Intent intent = new Intent(context, BigImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("pics", bean.imgList);
                        bundle.putInt("position", bean.position);
                        bundle.putBoolean("H5_IMG_VIEWER", true);
                        intent.putExtras(bundle);
                        ActivityLauncher.startActivity(activity, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Turns a JSON array of private paths into a JSON array of signed URLs in the same order. For
     * example, ["a.jpg","b.jpg"] gives a two-element array. A closed gate, empty input, an empty
     * array or a parse failure all give "".
     */
    public String getSignedImageUrls(String pathsJson) {
        AppLogger.logVerbose("uploadImgPrivateSign = " + pathsJson);
        if (!loggedIn || TextUtils.isEmpty(pathsJson)) {
            return "";
        } else {
            ArrayList<String> signedImages = null;
            try {
                ArrayList<String> privatePaths = (ArrayList<String>) GsonUtil.listFromJson(pathsJson);
                if (privatePaths != null && !privatePaths.isEmpty()) {
                    // One expiry time is computed before the loop, so every URL in a batch expires
                    // at the same moment.
                    long expireTime = DateUtils.getExpireTime();
                    int size = privatePaths.size();
                    signedImages = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        String url = QiniuSigner.createSignedUrl(privatePaths.get(i), expireTime);
                        signedImages.add(url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The return sits in finally, so a result (possibly "") is still returned after an
                // exception has been caught and printed.
                String imgUrl;
                if (signedImages == null) {
                    imgUrl = "";
                } else {
                    imgUrl = GsonUtil.toJsonIfReady(signedImages);
                }
                AppLogger.logVerbose("uploadImgPrivateSign imgUrl == " + imgUrl);
                return imgUrl;
            }
        }
    }

    public void pickImages(final int size) {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runtime permissions exist from API 23. The grant is only checked, not
                    // requested, so without it the user sees a toast and the picker does not open.
                    if (Build.VERSION.SDK_INT >= 23) {
                        boolean granted = PermissionManager.getInstance().hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (!granted) {
                            ToastUtils.showToastLong(appContext, "您没有允许该应用使用读取存储卡的权限");
                            return;
                        }
                    }
                    // Set before the picker opens, so uploads started from this selection go to
                    // the public target.
                    pickMode = 1;
                    startMediaSelect(size);
                }
            });
        }
    }

    // 图片上传私有采用方式
    public void pickImagesPrivate(final int size) {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 23) {
                        boolean granted = PermissionManager.getInstance().hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (!granted) {
                            ToastUtils.showToastLong(appContext, "您没有允许该应用使用读取存储卡的权限");
                            return;
                        }
                    }
                    // 0 makes uploadImage use the private upload route for this selection.
                    pickMode = 0;
                    startMediaSelect(size);
                }
            });
        }
    }

    private void startMediaSelect(int size) {
        Intent intent = new Intent(context, MediaSelectActivity.class);
        // Hands over the current selectedImages so the picker can show earlier choices as already
        // selected.
        intent.putExtra("selectImgList", selectedImages); // 带入已选中的图片
        intent.putExtra("select_mode", 0);
        // A size of 0 or below means no limit was given and becomes 50. For example, 9 allows nine
        // images and 0 allows fifty.
        intent.putExtra("select_image_max", size > 0 ? size : 50);
        // The picker's result reaches the activity's onActivityResult with request code 888.
        ActivityLauncher.startActivityForResult(activity, intent, 888);
    }

    /**
     * Starts the batch upload for the picker's result. It refills selectedImages with entries that
     * are non-null, not yet uploaded and have a path, then starts one upload per entry.
     * ImageUploadCallback drains the list and answers the page with flag 200 and the URL array, or
     * flag 250 on the first failure.
     */
    public void onImagesSelected(Intent data) {
        ArrayList<Image> imgList = (ArrayList<Image>) data.getSerializableExtra("selectImages");
        if (imgList == null || imgList.isEmpty()) {
            return;
        }
        // Shown before filtering, so every path below, including the one with nothing to upload,
        // must dismiss it.
        DialogUtil.showProgressDialog(activity, "图片上传中....", false);
        selectedImages.clear();
        for (Image img : imgList) {
            if (img != null && !img.isuploaded && !TextUtils.isEmpty(img.path)) {
                selectedImages.add(img);
            }
        }
        // Sized from the unfiltered list as an upper bound. The array is rebuilt so results from
        // an earlier batch do not leak into this one.
        uploadedImageUrls = new ArrayList<>(imgList.size());
        uploadAborted = false;
        // When every picked image was already uploaded or had no path, the page is told right away
        // with flag 200 and the empty URL list.
        if (selectedImages.isEmpty()) {
            DialogUtil.dismissProgressDialog();
            SelectedImages.clearSelected();
            invokeJsCallback(200, GsonUtil.toJsonIfReady(uploadedImageUrls), "uploadImgcallback");
            return;
        }
        // If a failure callback has set uploadAborted before the loop reaches the next image, the
        // remaining uploads are not started and the flag is reset for the next batch.
        for (Image img : selectedImages) {
            if (uploadAborted) {
                uploadAborted = false;
                break;
            } else if (img != null && !img.isuploaded && !TextUtils.isEmpty(img.path)) {
                uploadImage(img);
            }
        }
    }

    private void uploadImage(Image img) {
        // Created once and reused, so every upload shares the same completion bookkeeping.
        if (uploadCallback == null) {
            uploadCallback = new ImageUploadCallback();
        }
        // Only modes 0 and 1 start an upload; any other pickMode value starts nothing for this
        // file.
        switch (pickMode) {
            case 0: // 上传私有
                UploadManager2.getInstance().uploadMode2(img.path, uploadCallback, null);
                break;
            case 1: // 上传公有
                UploadManager2.getInstance().uploadToService(img.path, uploadCallback, null);
                break;
        }
    }

    public void openWebView(final String url, final String title) {
        if (isLoggedIn()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens another WebviewAct with zoom on and the page's title. The URL is
                    // passed as is, with encoded set to false.
                    Intent intent = new Intent();
                    intent.setClass(context, WebviewAct.class);
                    intent.putExtra("weburl", url);
                    intent.putExtra("encoded", false); // url编码
                    intent.putExtra("zoomenable", true); // 支持放大缩小
                    intent.putExtra("title", title); // 标题
                    ActivityLauncher.startActivity(activity, intent);
                }
            });
        }
    }

    /**
     * Created together with confirmDialog on first use and reused after that; its fields are
     * overwritten for each new JSON.
     */
    private DialogConfirmBean confirmBean;
    /**
     * One dialog instance for the bridge's lifetime, built lazily on the UI thread.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Kept so a repeat of the same JSON can skip parsing and only show the dialog again.
     */
    private String lastConfirmJson; // 最后显示的dialog提示json

    /**
     * 由H5控制显示dialog confirm
     *
     * @param jsonStr 符合WebDialogConfirmParseBean结构的json数据
     */
    public void showConfirmDialog(final String jsonStr) {
        if (isLoggedIn()) {
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            AppLogger.logVerbose("showConfirmDialog == " + jsonStr);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A changed JSON rebuilds the bean and dialog styling. The same JSON as
                        // last time goes straight to show().
                        if (!TextUtils.equals(lastConfirmJson, jsonStr)) {
                            lastConfirmJson = jsonStr;
                            int btnType = 0;
                            // decode json
                            WebDialogConfirmParseBean bean = (WebDialogConfirmParseBean) GsonUtil.fromJson2(jsonStr, WebDialogConfirmParseBean.class);
                            if (bean == null) {
                                return;
                            }
                            // Dialog and bean are created in the same step, so later code can use
                            // either once this check has passed.
                            if (confirmDialog == null) {
                                confirmDialog = new ConfirmDialog(activity);
                                confirmBean = new DialogConfirmBean();
                            }
                            if (bean.title != null && !TextUtils.isEmpty(bean.title.text)) {
                                confirmBean.mTitle = bean.title.text;
                                if (!TextUtils.isEmpty(bean.title.color)) {
                                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB.
                                    // Anything else throws IllegalArgumentException, which the
                                    // outer catch prints, and the dialog is not shown.
                                    int color = Color.parseColor(bean.title.color);
                                    confirmDialog.titleView.setTextColor(color);
                                } else {
                                    confirmDialog.titleView.setTextColor(ContextCompat.getColor(context, R.color._454545));
                                }
                            } else {
                                confirmBean.mTitle = "";
                            }
                            if (bean.content != null) {
                                if (!TextUtils.isEmpty(bean.content.text)) {
                                    confirmBean.mContent = bean.content.text;
                                    if (!TextUtils.isEmpty(bean.content.color)) {
                                        int color = Color.parseColor(bean.content.color);
                                        confirmDialog.contentView.setTextColor(color);
                                    } else {
                                        confirmDialog.contentView.setTextColor(ContextCompat.getColor(context, R.color._454545));
                                    }
                                }
                            }
                            // btnType records the layout: 0 for both buttons, -1 for the left
                            // only, 1 for the right only. With neither button it stays 0.
                            if (bean.left_btn != null && bean.right_btn != null) {
                                setDialogButton(1, confirmDialog, confirmBean, bean.left_btn);
                                setDialogButton(2, confirmDialog, confirmBean, bean.right_btn);
                            } else if (bean.left_btn != null) {
                                btnType = -1;
                                setDialogButton(1, confirmDialog, confirmBean, bean.left_btn);
                            } else if (bean.right_btn != null) {
                                btnType = 1;
                                setDialogButton(2, confirmDialog, confirmBean, bean.right_btn);
                            }
                            confirmBean.btnType = btnType;
                            // Position 0 is the left button and 1 the right. Each calls a
                            // top-level window function, because hasFlag is true, named by the
                            // button's callback_method and passed its callback_param. An empty
                            // method name sends nothing.
                            confirmBean.mOnClickBtn = new DialogBtnClickListener() {
                                @Override
                                public void onItemClick3(View v, int position) {
                                    switch (position) {
                                        case 0:
                                            if (!TextUtils.isEmpty(bean.left_btn.callback_method)) {
                                                invokeJsCallbackWithFlag(true, bean.left_btn.callback_param, bean.left_btn.callback_method);
                                            }
                                            break;
                                        case 1:
                                            if (!TextUtils.isEmpty(bean.right_btn.callback_method)) {
                                                invokeJsCallbackWithFlag(true, bean.right_btn.callback_param, bean.right_btn.callback_method);
                                            }
                                            break;
                                    }
                                }
                            };

                            confirmDialog.setConfirmBean(confirmBean);
                        }

                        // Runs on both the rebuilt and the repeated path, so the same JSON sent
                        // twice shows the dialog again.
                        confirmDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // where: 1 左侧按钮，2 右侧按钮
    private void setDialogButton(int where, ConfirmDialog dialog, DialogConfirmBean confirmBean, WebDialogConfirmParseBean.WebDialogConfirmBtn btn) {
        // where 1 sets the cancel text and left-button colors, and where 2 sets the ok text and
        // right-button colors. Without a text_color, each side falls back to its own resource
        // color.
        switch (where) {
            case 1: {
                confirmBean.mCancelText = btn.text;
                if (!TextUtils.isEmpty(btn.text_color)) {
                    int color = Color.parseColor(btn.text_color);
                    dialog.leftButton.setTextColor(color);
                } else {
                    dialog.leftButton.setTextColor(ContextCompat.getColor(context, R.color._666666));
                }
                break;
            }
            case 2: {
                confirmBean.mOkText = btn.text;
                if (!TextUtils.isEmpty(btn.text_color)) {
                    int color = Color.parseColor(btn.text_color);
                    dialog.rightButton.setTextColor(color);
                } else {
                    dialog.rightButton.setTextColor(ContextCompat.getColor(context, R.color._333333));
                }
                break;
            }
        }

        // A custom btn_color builds a rounded state background from btn_color and btn_color_press.
        // Without btn_color, the side's default selector resource is used.
        if (!TextUtils.isEmpty(btn.btn_color)) {
            Resources res = appContext.getResources();
            int radius = res.getDimensionPixelOffset(R.dimen.dp4);
            int normalColor = Color.parseColor(btn.btn_color);
            GradientDrawable normalBg = new GradientDrawable();
            normalBg.setColor(normalColor);
            normalBg.setCornerRadius(radius);
            GradientDrawable pressedBg = new GradientDrawable();
            pressedBg.setColor(Color.parseColor(btn.btn_color_press));
            pressedBg.setCornerRadius(radius);
            StateListDrawable bg = new StateListDrawable();
            // StateListDrawable takes the first state set that matches, so the pressed-and-enabled
            // entry must come before the enabled one. The empty set goes last as the fallback for
            // any other state.
            bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedBg);
            bg.addState(new int[]{android.R.attr.state_enabled}, normalBg);
            bg.addState(new int[]{}, normalBg);
            if (where == 1) {
                // setBackground exists from API 16, and older releases need setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    dialog.leftButton.setBackground(bg);
                } else {
                    dialog.leftButton.setBackgroundDrawable(bg);
                }
            } else if (where == 2) {
                if (Build.VERSION.SDK_INT >= 16) {
                    dialog.rightButton.setBackground(bg);
                } else {
                    dialog.rightButton.setBackgroundDrawable(bg);
                }
            }
        } else {
            if (where == 1) {
                dialog.leftButton.setBackgroundResource(R.drawable.selector_dialog_btn_cancel);
            } else if (where == 2) {
                dialog.rightButton.setBackgroundResource(R.drawable.selector_dialog_btn_ok);
            }
        }
    }

    /**
     * Same role as lastConfirmJson: the same JSON only shows the menu again.
     */
    private String lastBottomMenuJson;
    /**
     * Labels shown in the menu, with the optional title first. The click listener and getTextColor
     * both look up positions in this list.
     */
    private ArrayList<String> menuItems;
    /**
     * Created once, together with its click listener and menuItems, and reused for later menus.
     */
    private BottomMenuDialog bottomMenuDialog;

    /**
     * 显示底部菜单
     *
     * @param jsonStr 符合WebDialogBottomMenuParseBean结构的数据
     * @see WebDialogBottomMenuParseBean
     */
    public void showBottomMenu(final String jsonStr) {
        if (isLoggedIn()) {
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            AppLogger.logVerbose("showConfirmDialog == " + jsonStr);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.equals(lastBottomMenuJson, jsonStr)) {
                            lastBottomMenuJson = jsonStr;
                            // decode json
                            final WebDialogBottomMenuParseBean bean = (WebDialogBottomMenuParseBean) GsonUtil.fromJson2(jsonStr, WebDialogBottomMenuParseBean.class);
                            if (bean == null) {
                                return;
                            }

                            if (bottomMenuDialog == null) {
                                // Colors each item by finding its text in menuItems and reading
                                // bean.colors at that index: GRAY gives disabledColor, RED gives
                                // deleteColor, anything else normalColor. Repeated texts share the
                                // color of their first match. A missing or out-of-range color
                                // falls back to the default.
                                bottomMenuDialog = new BottomMenuDialog(activity) {
                                    @Override
                                    protected int getTextColor(String itemText) {
                                        if (!ClickUtil.isEmpty(menuItems)) {
                                            int position = menuItems.indexOf(itemText);
                                            if (ClickUtil.isValidIndex(bean.colors, position)) {
                                                String color = bean.colors.get(position);
                                                if ("GRAY".equalsIgnoreCase(color)) {
                                                    return disabledColor;
                                                }
                                                if ("RED".equalsIgnoreCase(color)) {
                                                    return deleteColor;
                                                }
                                                return normalColor;
                                            }
                                        }
                                        return super.getTextColor(itemText);
                                    }
                                };

                                // Created here only, next to the dialog; later calls clear and
                                // refill the same list.
                                menuItems = new ArrayList<>();
                                bottomMenuDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        // -1 and empty labels both send the cancel text. For
                                        // example, with title "T" and items ["A","B"], menuItems
                                        // is [T, A, B], and tapping position 2 sends "B" to the
                                        // page's bottomMenuCallback.
                                        String text = "取消";
                                        if (position == -1) {
                                            text = "取消";
                                        } else {
                                            text = TextUtils.isEmpty(menuItems.get(position)) ? "取消" : menuItems.get(position);
                                        }
                                        invokeJsCallbackWithFlag(false, text, "bottomMenuCallback");
                                    }
                                });
                            } else {
                                menuItems.clear();
                            }

                            // A title becomes item 0 and is marked as disabled, which moves every
                            // item's index up by one.
                            if (bean.title != null && !TextUtils.isEmpty(bean.title)) {
                                menuItems.add(bean.title);
                                bottomMenuDialog.disableFirstItem = true;
                            } else {
                                bottomMenuDialog.disableFirstItem = false;
                            }

                            // Items follow the title. setItems is given the shared list, so
                            // menuItems and the dialog's positions stay aligned.
                            menuItems.addAll(bean.items);
                            bottomMenuDialog.setItems(menuItems);
                        }

                        bottomMenuDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds window.<namespace>.<callback>(<flag>,'<escaped json>') and loads it into the WebView.
     * For example, flag 200, [] and uploadImgcallback give uploadImgcallback(200,'[]'). It returns
     * "" and loads nothing when the WebView is null or the name fails isCallbackName.
     */
    public String invokeJsCallback(int flag, String jsonStr, String callback) {
        String h5CallBackUrl;
        if (webView != null && isCallbackName(callback)) {
            h5CallBackUrl = "javascript:window.ibeiliao." + callback + "(" + flag + ",'" + escapeJsString(jsonStr) + "')";
            webView.loadUrl(h5CallBackUrl);
        } else {
            h5CallBackUrl = "";
        }
        AppLogger.logVerbose("h5CallBackUrl == " + h5CallBackUrl);
        return h5CallBackUrl;
    }

    /**
     * true calls a top-level window function, false one under the window namespace. Neither form
     * passes a flag argument. An invalid name gives "" and nothing is loaded, though the empty URL
     * is still logged.
     */
    public String invokeJsCallbackWithFlag(boolean hasFlag, String jsonStr, String callback) {
        String h5CallBackUrl;
        if (!isCallbackName(callback)) {
            h5CallBackUrl = "";
        } else if (hasFlag) {
            h5CallBackUrl = "javascript:window." + callback + "('" + escapeJsString(jsonStr) + "')";
        } else {
            h5CallBackUrl = "javascript:window.ibeiliao." + callback + "('" + escapeJsString(jsonStr) + "')";
        }
        if (webView != null && !TextUtils.isEmpty(h5CallBackUrl)) {
            webView.loadUrl(h5CallBackUrl);
        }
        AppLogger.logVerbose("h5CallBackUrl == " + h5CallBackUrl);
        return h5CallBackUrl;
    }

    /**
     * Accepts only non-empty names made of Java identifier characters and dots, such as pay.done.
     * Any other character, such as a parenthesis, quote or space, rejects the name, so the page
     * cannot put code into the function name.
     */
    private static boolean isCallbackName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c != '.' && !Character.isJavaIdentifierPart(c)) {
                return false;
            }
        }
        return true;
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 从H5中获取统计数据并上报
     *
     * @param json 从H5中获取的json对象数据
     */
    public void reportStatistics(final String json) {
        if (!TextUtils.isEmpty(json)) {
            // Parsing and reporting run on a new thread through subscribeOn. The map step does the
            // work itself and returns null, and the subscriber only calls its parent's onNext.
            Observable.just(json)
                    .map(new Func1<String, Observable<?>>() {
                        @Override
                        public Observable<?> call(String json) {
                            boolean isEmpty = TextUtils.isEmpty(json);
                            try {
                                if (!isEmpty) {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String pageName = jsonObject.optString("page_name");
                                    // A page_name means a page view: pageStart and pageEnd are
                                    // called back to back for that page.
                                    if (!TextUtils.isEmpty(pageName)) {
                                        //Pv
                                        TrackManager.getInstance().pageStart(pageName);
                                        TrackManager.getInstance().pageEnd(pageName);
                                    } else {
                                        // Without page_name, the JSON is treated as a timed event.
                                        // optLong gives 0 for a missing start_time or end_time,
                                        // and optString gives "" for a missing event_id.
                                        Long start_time = jsonObject.optLong("start_time");
                                        long end_time = jsonObject.optLong("end_time");
                                        String event_id = jsonObject.optString("event_id");
                                        JSONObject attributes = null;
                                        try {
                                            attributes = jsonObject.optJSONObject("attributes");
                                        } catch (Exception e) {
                                        }
                                        if (attributes != null) {
                                            Iterator<String> strs = attributes.keys();
                                            HashMap<String, String> map = new HashMap<>();
                                            while (strs.hasNext()) {
                                                String key = strs.next();
                                                // Each attribute value is cast to String, so a
                                                // number or nested object throws. The outer catch
                                                // logs it, and that event is not reported.
                                                String value = (String) attributes.get(key);
                                                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                                    map.put(key, value);
                                                }
                                                AppLogger.logInfo("webviewstat", "attributes====key=>" + key + "value===" + value);
                                            }
                                            UmengUtils.trackDurationWithMapSafely(event_id, start_time, end_time, map);
                                            AppLogger.logInfo("webviewstat", "event_id====key=>" + event_id + "start_time===" + start_time + "end_time===" + end_time);
                                        } else {
                                            UmengUtils.trackDurationSafely(event_id, start_time, end_time);
                                            AppLogger.logInfo("webviewstat", "event_id====key=>" + event_id + "start_time===" + start_time + "end_time===" + end_time);
                                        }

                                    }

                                }
                            } catch (Exception e) {
                                AppLogger.logError("webviewstat", "Exception=====>" + e.getMessage());
                                e.printStackTrace();
                            }
                            return null;
                        }

                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new HttpSubscriber<Object>() {
                        @Override
                        public void onNext(Object o) {
                            super.onNext(o);
                        }
                    });
        }
    }

    /**
     * Completion handler shared by every upload in a batch. Each success adds one URL and removes
     * one pending entry. Once nothing is pending, it sends flag 200 with the URL array. For
     * example, three picked images give one 200 callback after the third success.
     */
    private class ImageUploadCallback implements UploadManager2.UploadCallback {

        @Override
        public void onUploaded(UploadImageParseBean data) {
            if (data != null) {
                // Removes from the front, so the list's size counts uploads not yet finished,
                // whichever file just completed.
                selectedImages.remove(0);
                uploadedImageUrls.add(data.imageurl);
                // Only the last success closes the progress dialog, clears the shared picker
                // selection and answers the page.
                if (selectedImages != null && selectedImages.isEmpty()) {
                    DialogUtil.dismissProgressDialog();
                    AppLogger.logVerbose("imgList == " + uploadedImageUrls.toString());
                    SelectedImages.clearSelected();
                    invokeJsCallback(200, GsonUtil.toJsonIfReady(uploadedImageUrls), "uploadImgcallback");
                }
            } else {
                // A null result counts as a failure: flag 250 with the error text, abort flag set,
                // progress closed.
                invokeJsCallback(250, "图片上传失败！", "uploadImgcallback");
                uploadAborted = true;
                DialogUtil.dismissProgressDialog();
            }
        }

        @Override
        public void onFailed(Exception e) {
            // Every failure sends its own flag 250 callback, so the page may get more than one
            // error for a single batch.
            invokeJsCallback(250, "图片上传失败！", "uploadImgcallback");
            uploadAborted = true;
            DialogUtil.dismissProgressDialog();
        }
    }
}
