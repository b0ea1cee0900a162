/*
 * Holds static helpers used across the app for session handling, small UI tasks, sizing images and
 * video, opening web pages, and converting server data. saveLoginInfo stores the login response in
 * preferences and adds the token and openid as parameters on the shared HttpClient. logout3 blanks
 * the token, identity and chat credential keys, logs out of chat, clears in-memory session state
 * and posts a LogoutEvent. logoutToLogin wraps logout3 with local data cleanup and opens the login
 * screen. The sizing helpers derive pixel sizes from "WxH" strings and the screen width, then
 * write them into layout params.
 */
package com.ralvodor.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.CheckinKindergarten;
import com.ralvodor.chat.ChatSessionManager;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.LogoutEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.helper.AppState;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.module.setting.presenter.SettingPresenter;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.parseBean.LoginParseBean;
import com.ralvodor.crash.CrashReporter;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.stub.NoOpCallback;
import com.ralvodor.teacher.activity.SignupPhoneActivity;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.tracker.device.ChannelNames;
import com.ralvodor.wallet.R;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PublicUtils {
    private static Toast toast = null;

    /**
     * Each preference write is synchronous, so the values are stored when the method returns. The
     * bean must be non-null, since every field is read from it. The token and openid are also
     * registered on the single HttpClient instance.
     */
    public static void saveLoginInfo(LoginParseBean loginParseBean) {
        PrefsHelper.putStringSync("accesstoken", loginParseBean.accesstoken);
        PrefsHelper.putStringSync("openid", loginParseBean.openid);
        PrefsHelper.putStringSync("email", loginParseBean.email);
        PrefsHelper.putStringSync("mobile", loginParseBean.mobile);
        PrefsHelper.putStringSync("photo", loginParseBean.photo);
        PrefsHelper.putStringSync("userName", loginParseBean.name);
        PrefsHelper.putStringSync("CHAT_HUANLIAO_USERNAME", loginParseBean.imid);
        PrefsHelper.putStringSync("CHAT_HUANLIAO_PASSWORD", loginParseBean.impwd);
        PrefsHelper.putStringSync("title", loginParseBean.title);
        PrefsHelper.putIntSync("city", loginParseBean.city);
        PrefsHelper.putIntSync("province", loginParseBean.province);
        PrefsHelper.putStringSync("cname", loginParseBean.cname);
        HttpClient httpClient = HttpClient.getInstance();
        httpClient.addParam("accesstoken", loginParseBean.accesstoken);
        httpClient.addParam("openid", loginParseBean.openid);
    }

    /**
     * Being static synchronized, two threads calling it run one after the other. It leaves mobile,
     * title, city, province and cname stored, so clearLoginPrefs can still read the mobile
     * afterwards.
     */
    public static synchronized void logout3() {
        PrefsHelper.putStringSync("accesstoken", "");
        PrefsHelper.putBooleanSync("hasLogin", false);
        PrefsHelper.putStringSync("openid", "");
        PrefsHelper.putStringSync("email", "");
        PrefsHelper.putStringSync("photo", "");
        PrefsHelper.putStringSync("userName", "");
        PrefsHelper.putStringSync("user_nick_temp", "");
        PrefsHelper.putStringSync("user_photo_temp", "");
        PrefsHelper.putStringSync("client_restart_ctime", "");
        PrefsHelper.putStringSync("CHAT_ID_NEWEST", "");
        PrefsHelper.putStringSync("CHAT_HUANLIAO_PASSWORD", "");
        PrefsHelper.putStringSync("CHAT_HUANLIAO_USERNAME", "");
        PrefsHelper.putIntSync("CERTIFIED_TEACHER", 0);
        PrefsHelper.putIntSync("formType", 0);
        SkinStyleManager.setCurrentSelectedKid(0);
        // The chat logout runs on an io thread and the subscriber is never signalled, so the
        // remaining steps go on without waiting for it. Any exception from the chat call is logged
        // and does not reach the caller.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                logoutChat(subscriber);
            }

            public void logoutChat(Subscriber<? super Object> subscriber) {
                try {
                    EMChatManager.getInstance().logout(true);
                } catch (Exception e) {
                    AppLogger.logInfo("环信退出登录报错", e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
        // Chat sessions and the static phone numbers kept by the sign-up and login screens are
        // cleared, so the next login starts without them.
        ChatSessionManager.getInstance().clearSessions();
        ChatSessionManager.getInstance().reset(9);
        SignupPhoneActivity.phoneNumber = null;
        LoginActivity.phoneNumber = null;
        AppState.loginBean = null;
        // checkinClasses may never have been set, hence the null check before clearing.
        if (AppState.checkinClasses != null) {
            AppState.checkinClasses.clear();
        }
        KindergartenListManager.getInstance().clear();
        // Posted last, so listeners see preferences and in-memory state already cleared when they
        // handle the event.
        EventBus.post(new LogoutEvent());
    }

    @SuppressLint({"NewApi"})
    public static void copyText2(String str, Context context) {
        AppLogger.logDebug("PublicUtils,copyText()", "content=" + str);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(str);
        } else {
            ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(str, str));
        }
    }

    public static void showMaskPopup(final Context context, final View contentView, final View parent) {
        // A full-screen, focusable popup with a dimmed backdrop (#CC000000, about 80% black),
        // centered. A tap anywhere on the content view dismisses it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC000000")));
        // parent only supplies the window the popup attaches to. Since the popup is full screen
        // and focusable, input goes to it until it is dismissed.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        popupWindow.update();
        contentView.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. A null
     * or empty number does nothing.
     */
    public static void callPhone(Context context, String str) {
        if (!TextUtils.isEmpty(str)) {
            ActivityLauncher.startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str)));
        }
    }

    /**
     * Uses the bitmap's own pixel size for the popup, so the bitmap must be non-null.
     */
    public static PopupWindow showBitmapPopup(Context context, Bitmap bitmap, View view, float xFactor, float yFactor) {
        return showBitmapPopup(context, bitmap, bitmap.getWidth(), bitmap.getHeight(), view, xFactor, yFactor);
    }

    /**
     * Returns null when the context is not an Activity or the Activity is finishing, so callers
     * must check the result. A popup needs a live activity window to attach to.
     */
    public static PopupWindow showBitmapPopup(Context context, Bitmap bitmap, int width, int height, View view, float xFactor, float yFactor) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                final PopupWindow popupWindow = new PopupWindow(imageView, width, height);
                // A background drawable is set together with outside touch, so a tap outside the
                // image closes the popup. A tap on the image closes it through the click listener.
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                int[] location = new int[2];
                // Fills location with the anchor's absolute x and y on screen, which are the base
                // of the offset below.
                view.getLocationOnScreen(location);
                // Gravity 51 is top-left. The offset is the anchor's screen position plus xFactor and
                // yFactor times the popup size, e.g. a 200 px width with xFactor = -0.5 shifts the
                // popup 100 px left.
                popupWindow.showAtLocation(view, 51, location[0] + ((int) (width * xFactor)), location[1] + ((int) (height * yFactor)));
                popupWindow.update();
                imageView.setOnClickListener(new View.OnClickListener()  {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });
                return popupWindow;
            }
        }
        return null;
    }

    public static ProgressDialog createProgressDialog(Context context, boolean show) {
        // The returned dialog is always built, and shown only when show is true. The caller owns
        // it and must dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(context) {
            @Override
            public boolean onKeyDown(int i, KeyEvent keyEvent) {
                return super.onKeyDown(i, keyEvent);
            }
        };
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请稍后。。。");
        if (show) {
            progressDialog.show();
        }
        return progressDialog;
    }

    public static boolean matchesRegex(String str, Context context) {
        // The pattern comes from a string resource and is compiled on every call. find() succeeds
        // when any part of str matches, not only the whole string. A null str throws.
        return Pattern.compile(context.getString(R.string.regex)).matcher(str).find();
    }

    /**
     * Encodes the 16-byte digest as 32 lowercase hex characters. Each signed byte is first brought
     * into 0 to 255, then padded to two digits. For example, byte -1 becomes 255 and gives "ff",
     * and byte 10 gives "0a". The string is encoded with the platform default charset. An empty
     * string is returned if MD5 is unavailable.
     */
    public static String md5(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuffer stringBuffer = new StringBuffer("");
            for (int i = 0; i < digest.length; i++) {
                int value = digest[i];
                if (value < 0) {
                    value += 256;
                }
                if (value < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(value));
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each entry is the local timestamp, a tab, the message and two CRLF line breaks. Any I/O
     * failure, such as a missing app directory, is printed and swallowed.
     */
    public static void writeErrorLog(String str) {
        String appDir = FileUtils.getAppDir();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        File file = new File(appDir, "neterror.txt");
        String entry = simpleDateFormat.format(new Date()) + "\t" + str + "\r\n\r\n";
        try {
            // Appends while the log is under 1 MB, otherwise starts the file over.
            FileOutputStream fileOutputStream = new FileOutputStream(file, file.length() < 1048576);
            fileOutputStream.write(entry.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Uses the field's window token, so the field does not need focus. It has no effect if the
     * field is not attached to a window.
     */
    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * The request runs 500 ms later on the Timer's own background thread, not the main thread.
     * Each call creates a new Timer.
     */
    public static void showKeyboardDelayed(final Context context, final EditText editText) {
        new Timer().schedule(new TimerTask()  {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 0);
                }
            }
        }, 500);
    }

    /**
     * Passes the column width itself as minSize. Every width branch then keeps the column width,
     * so only the height follows the image. For a valid size the height falls between one and two
     * column widths. For example, at 1080 wide with margin 40, "300x600" gives 520 by 1040.
     * isVideo does not take part in the result.
     */
    public static void fitImageView(Context context, ImageView imageView, String size, float margin, boolean isVideo) {
        fitImageView(context, imageView, size, margin, (UiUtils.getScreenSize(context)[0] - margin) / 2.0f);
    }

    // Sizes the view from a "WxH" string; minSize is the smallest width used.
    public static void fitImageView(Context context, ImageView imageView, String size, float margin, float minSize) {
        // Column width is half of (screen width minus margin); height starts at twice that, the
        // most height allowed. E.g. screen 1080, margin 40 gives a 520 width and a 1040 height cap.
        float width = (UiUtils.getScreenSize(context)[0] - margin) / 2.0f;
        float height = 2.0f * width;
        // A null or empty size gives a square of the column width.
        if (!(size == null || size.length() == 0)) {
            float imageWidth = 0.0f;
            String[] split = size.split("x");
            float imageHeight = 0.0f;
            // A size without an "x", or one whose numbers fail to parse, leaves at least one
            // dimension at zero and so also ends as a square.
            if (split != null && split.length > 1) {
                try {
                    imageWidth = Float.parseFloat(split[0]);
                    imageHeight = Float.parseFloat(split[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.logError("lengtn[0]=" + split[0] + "length[1]==" + split[1]);
                }
            }
            if (imageWidth <= 0.0f || imageHeight <= 0.0f) {
                height = width;
            } else {
                // Width rule: a declared width strictly between minSize and the computed column
                // width is kept; at or below minSize it becomes minSize; at or above the column
                // width the column width stays.
                if (imageWidth <= minSize || imageWidth >= width) {
                    if (imageWidth <= minSize) {
                        width = minSize;
                    }
                } else {
                    width = imageWidth;
                }
                // Capping the ratio at 2 limits tall images to a 1:2 box. CENTER_CROP then trims
                // the rest.
                float ratio = imageHeight / imageWidth;
                if (ratio > 2.0f) {
                    ratio = 2.0f;
                }
                float scaledHeight = ratio * width;
                // If the height would pass twice the column width, the height is pinned there and
                // the width is rederived from the inverse ratio, floored at 0.5 and then at
                // minSize.
                if (scaledHeight > height) {
                    float inverseRatio = imageWidth / imageHeight;
                    if (inverseRatio < 0.5f) {
                        inverseRatio = 0.5f;
                    }
                    float scaledWidth = inverseRatio * height;
                    if (scaledWidth < minSize) {
                        scaledWidth = minSize;
                    }
                    width = scaledWidth;
                } else {
                    // Otherwise the height is the scaled height, raised to minSize when smaller;
                    // minSize acts as the minimum for both sides here.
                    if (!(scaledHeight < minSize)) {
                        minSize = scaledHeight;
                    }
                    height = minSize;
                }
            }
        } else {
            height = width;
        }
        // Nothing is changed when the view or its layout params are null. The float sizes are
        // truncated to whole pixels.
        if (imageView != null && imageView.getLayoutParams() != null) {
            imageView.getLayoutParams().height = (int) height;
            imageView.getLayoutParams().width = (int) width;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * The pixel size comes from ImageUrlUtil.calcImageSize as [width, height]. When the view has
     * no layout params yet, RelativeLayout params are created. The view gets that size and the
     * placeholder drawable, and the same array is returned to the caller.
     */
    public static int[] setPlaceholderImage(Context context, ImageView imageView, boolean isTimeline, String prototypeSize, float targetWidth) {
        int[] size = ImageUrlUtil.calcImageSize(context, isTimeline, prototypeSize, targetWidth);
        int width = size[0];
        int height = size[1];
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(width, height);
        }
        layoutParams.height = height;
        layoutParams.width = width;
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.all_noimg);
        return size;
    }

    /**
     * The box is the screen width minus the left margin on both sides, by the screen height minus
     * the video margin. A video wider than the box fills its width; otherwise it fills its height.
     * For example, with a 1000 by 1600 box, "1920x1080" has ratio 1.78, above 0.625, so the result
     * is 1000 by 562.
     */
    public static void setVideoLayoutSize(Activity activity, RelativeLayout relativeLayout, String str) {
        int[] screenSize = UiUtils.getScreenSize(activity);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        int boxWidth = screenWidth - (activity.getResources().getDimensionPixelSize(R.dimen.video_margin_left) * 2);
        int boxHeight = screenHeight - activity.getResources().getDimensionPixelSize(R.dimen.video_margin);
        float width;
        float height;
        if (str != null && str.indexOf("x") != -1) {
            float ratio;
            try {
                String[] split = str.split("x");
                ratio = StringUtils.parseInt(split[0]) * 1.0f / StringUtils.parseInt(split[1]);
            } catch (Exception e) {
                e.printStackTrace();
                ratio = 1.0f;
            }
            if (ratio > (boxWidth * 1.0f) / boxHeight) {
                width = boxWidth;
                height = boxWidth / ratio;
            } else {
                height = boxHeight;
                width = boxHeight * ratio;
            }
        } else {
            width = boxWidth;
            height = boxHeight;
        }
        // New params replace any existing ones, and CENTER_IN_PARENT takes effect only inside a
        // RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
    }

    /**
     * The query pairs of the URL travel as the parameter map. The page opens with encoded and
     * hideBar false and an empty title.
     */
    public static void openUrlWithParams(Context context, String str) {
        openWebView(context, str, false, false, parseUrlParams(str), "");
    }

    /**
     * With no "?", indexOf gives -1 and the whole string is parsed as the query. Pairs that do not
     * split into exactly two parts are dropped. For example, "page?id=5&t=&k=v" yields id and k
     * only, since "t=" splits into one part. Values are not URL-decoded, a repeated key keeps its
     * last value, and a null string throws.
     */
    public static HashMap<String, String> parseUrlParams(String str) {
        HashMap<String, String> hashMap = new HashMap<>();
        for (String pair : str.substring(str.indexOf("?") + 1).split("&")) {
            String[] keyValue = pair.split("=");
            if (keyValue.length == 2) {
                hashMap.put(keyValue[0], keyValue[1]);
            }
        }
        return hashMap;
    }

    /**
     * The only overload that sends the showOff and showMore extras and omits the title. The other
     * overloads funnel into the six-argument version below.
     */
    public static void openWebView(Context context, String url, boolean encoded, boolean hideBar, HashMap<String, String> hashMap, boolean showOff, boolean showMore) {
        Intent intent = new Intent(context, WebviewAct.class);
        intent.putExtra("weburl", url);
        intent.putExtra("encoded", encoded);
        intent.putExtra("hideBar", hideBar);
        intent.putExtra("showOff", showOff);
        intent.putExtra("showMore", showMore);
        intent.putExtra("WebViewParm", hashMap);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Packs the URL, flags, title and parameter map under the extra keys WebviewAct is started
     * with. The new-task flag is not set here.
     */
    public static void openWebView(Context context, String url, boolean encoded, boolean hideBar, HashMap<String, String> hashMap, String title) {
        Intent intent = new Intent(context, WebviewAct.class);
        intent.putExtra("weburl", url);
        intent.putExtra("encoded", encoded);
        intent.putExtra("hideBar", hideBar);
        intent.putExtra("title", title);
        intent.putExtra("WebViewParm", hashMap);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void openWebView(Context context, String url, boolean encoded, boolean hideBar, HashMap<String, String> hashMap) {
        openWebView(context, url, encoded, hideBar, hashMap, "");
    }

    /**
     * Opens without a parameter map. The null map is still put as the WebViewParm extra.
     */
    public static void openWebView(Context context, String url, boolean hideBar) {
        openWebView(context, url, false, hideBar, null, "");
    }

    public static void openWebView(Context context, String url, HashMap<String, String> hashMap) {
        openWebView(context, url, false, false, hashMap, "");
    }

    /**
     * Keeps the classes of every kindergarten whose id, as a string, equals str. Only classes with
     * status "1" are added. A null bean gives an empty list, and a null str matches nothing.
     * Numeric fields are turned into strings with "" + value, so a status of 1 becomes "1".
     */
    public static ArrayList<CheckinClassBean> buildCheckinClasses(KindergartenParseBean kindergartenParseBean, String str) {
        ArrayList<CheckinClassBean> arrayList = new ArrayList<>();
        if (kindergartenParseBean == null) {
            return arrayList;
        }
        Iterator<KindergartenParseBean.Kindergarten> it = kindergartenParseBean.kindergartens.iterator();
        while (it.hasNext()) {
            KindergartenParseBean.Kindergarten next = it.next();
            if (("" + next.kindergartenid).equals(str)) {
                CheckinKindergarten checkinKindergarten = new CheckinKindergarten();
                checkinKindergarten.roleid = next.roleid;
                checkinKindergarten.kindergartenid = "" + next.kindergartenid;
                checkinKindergarten.kindergartenname = next.kindergartenname;
                // is_manager counts as true only when it equals 1.
                checkinKindergarten.isManager = next.is_manager == 1;
                for (int i = 0; i < next.classes.size(); i++) {
                    KindergartenParseBean.Class_ class_ = next.classes.get(i);
                    CheckinClassBean checkinClassBean = new CheckinClassBean();
                    checkinClassBean.roleid = "" + class_.roleid;
                    checkinClassBean.kindergartenname = next.kindergartenname;
                    checkinClassBean.kindergartennametemp = next.kindergartenname;
                    checkinClassBean.kindergartenid = "" + next.kindergartenid;
                    checkinClassBean.classid = "" + class_.classid;
                    checkinClassBean.checkinid = "" + class_.checkinid;
                    checkinClassBean.classname = class_.classname;
                    checkinClassBean.classphoto = class_.classphoto;
                    checkinClassBean.photo = class_.photo;
                    checkinClassBean.nick = class_.nick;
                    checkinClassBean.unread = "" + class_.unread;
                    checkinClassBean.timelineid = class_.timelineid + "";
                    checkinClassBean.memo = class_.memo;
                    checkinClassBean.status = "" + class_.status;
                    checkinClassBean.invite = "" + class_.invite;
                    checkinClassBean.is_manager = "" + next.is_manager;
                    // Each class is fully built before this check, and any status other than "1"
                    // drops it.
                    if ("1".equals(checkinClassBean.status)) {
                        arrayList.add(checkinClassBean);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Screen width in pixels minus f, truncated toward zero, with no lower bound.
     */
    public static int calcRemainingWidth(Context context, float f) {
        return (int) (UiUtils.getScreenSize(context)[0] - f);
    }

    /**
     * Either argument being null leaves the view without a listener.
     */
    public static void bindScrollToTop(View view, final ListView listView) {
        if (view != null && listView != null) {
            view.setOnClickListener(new View.OnClickListener()  {
                @Override
                public void onClick(View view) {
                    listView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Strips every non-digit, removes one leading "86", then requires exactly 11 digits. For
     * example, "+86 123 4567 8901" gives 13 digits, then 11, so it is accepted. An 11-digit string
     * that itself starts with 86 drops to 9 digits and is rejected.
     */
    public static boolean isValidPhone(String str) {
        if (str == null) {
            return false;
        }
        String digits = str.replaceAll("[^0-9]", "");
        if (digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits.length() == 11;
    }

    /**
     * Reads the stored login values and attaches them to crash reports: the mobile as the user id,
     * and openid, the token and the version flag as extras. It reads preferences, so it only
     * reflects a login already stored by saveLoginInfo.
     */
    public static void saveLoginPrefs(Context context) {
        CrashReporter.setUserId(PrefsHelper.getString("mobile", ""));
        CrashReporter.putExtra(context, "openid", PrefsHelper.getString("openid", ""));
        CrashReporter.putExtra(context, "accesstoken", PrefsHelper.getString("accesstoken", ""));
        CrashReporter.putExtra(context, "USE_VERSION4_0", String.valueOf(VersionRouter.isVersion4User()));
    }

    /**
     * Removes the three extras but still sets the user id from the stored mobile, which logout3
     * does not blank.
     */
    public static void clearLoginPrefs(Context context) {
        CrashReporter.setUserId(PrefsHelper.getString("mobile", ""));
        CrashReporter.removeExtra(context, "openid");
        CrashReporter.removeExtra(context, "accesstoken");
        CrashReporter.removeExtra(context, "USE_VERSION4_0");
    }

    /**
     * A non-empty message is reported under a fixed tag before the logout itself runs.
     */
    public static void logoutWithInfo(Context context, String str) {
        if (!TextUtils.isEmpty(str)) {
            NoOpCallback.getInstance().onTagPair("Baby->LoginInfo", str);
        }
        logoutToLogin(context);
    }

    /**
     * The application context is used so that the login screen can still start from a context that
     * is finishing; the new-task flag is required when starting an activity from a
     * non-activity context.
     */
    public static void logoutToLogin(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Local data and temporary files are cleared before logout3 wipes the session state.
        SettingPresenter.clearLocalData(applicationContext);
        StorageUtils.deleteTempFilesAsync(true);
        logout3();
        Intent intent = new Intent(applicationContext, LoginActivity.class);
        // The logout and kickoff extras let LoginActivity tell this launch from a normal start.
        intent.putExtra("logout", true);
        intent.putExtra("kickoff", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // no double tap: the login screen comes however soon it follows another launch
        ActivityLauncher.lastLaunchTime = 0;
        ActivityLauncher.startActivity(applicationContext, intent);
    }

    /**
     * The URL is the TERMS_URL meta-data value with the mapped channel name appended, and it is
     * handed to ProtocolRouter.createIntent.
     */
    public static void openTermsPage(Context context) {
        ProtocolRouter.createIntent(context, ConfigUtil.getMetaString(context, "TERMS_URL") + ChannelNames.mapChannel());
    }
}
