/*
 * Starts the live-stream screen and wraps calls on a running MediaStreamingManager.
 * requestAndStartLive asks the server to create a programme through LiveStreamApiImpl, merges the
 * reply with the caller's data and hands off to startLiveActivity, as startLive and
 * startLiveWithBean also do. startLiveActivity reads the encode preference through
 * getEncodeCodeType, builds or takes a LiveStreamConfig, and puts everything into one Intent. The
 * static lastLaunchTime throttles launches across these entry points. The remaining helpers tune
 * the streaming manager, save captured frames, build watermarks for both push SDKs and assemble a
 * DnsManager.
 */
package com.ralvodor.livestream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.PermissionChecker;

import app.prefs.PrefsHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.livestream.activity.LiveStreamApiImpl;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.FrameCapturedCallback;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qiniu.pili.droid.streaming.WatermarkSetting;
import com.tencent.rtmp.TXLivePushConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * 直播流工具类
 */
public class LiveStreamLauncher {

    /**
     * Milliseconds of the last launch attempt that passed the throttle check; 0 means none yet. It
     * is static and unsynchronized, shared by every start method.
     */
    private static long lastLaunchTime = 0;

    /**
     * StreamingEnv receives the application context obtained from the given context, not the
     * context itself.
     */
    public static void initStreaming(Context context) {
        StreamingEnv.init(context.getApplicationContext());
    }

    /**
     * No server round trip: the Activity is not finished, no create bean or config is passed, and
     * appendTvLogo is false, so the default config built later never carries a logo.
     */
    public static void startLive(Context context, Class liveStreamActivity, String kindergartenid, String kindergartenname, String classids, int tvId, String programmeName, String liveSdk) {
        startLiveActivity(context, liveStreamActivity, false, kindergartenid, kindergartenname, classids, tvId, programmeName, liveSdk, false, null, null);
    }

    /**
     * Ids are null and tvId is -1, so no id extras are added; a non-null config skips the
     * kindergarten logo lookup entirely.
     */
    public static void startLiveWithBean(Context context, Class liveStreamActivity, LiveStreamCreateBean createBean, LiveStreamConfig config) {
        startLiveActivity(context, liveStreamActivity, false, null, null, null, -1, null, null, true, createBean, config);
    }

    /**
     * 请求服务器认证直播,并进入直播间
     */
    public static void requestAndStartLive(final Context context, final Class liveStreamActivity,
                                           final String kindergartenid,
                                           final String kindergartenname,
                                           String classids,
                                           final String programmeName,
                                           final String liveSdk) {
        // A null context returns silently, before any toast or request.
        if (context == null) {
            return;
        }
        // The version and permission checks also run in startLiveActivity; doing them here returns
        // before pushProgramme, so no server request is made when launching is impossible.
        if (!isIceCreamSandwichOrLater()) {
            ToastUtils.showToastRes(context, R.string.bm_live_stream_android_support_version);
            return;
        }
        // Only an Activity context can be checked. When a permission is missing, the request and a
        // toast are shown and nothing else happens, so the user must call again after granting.
        if (context instanceof Activity && !checkLivePermissions((Activity) context)) {
            return;
        }
        LiveStreamApiImpl api = new LiveStreamApiImpl();
        // classids are sent only to the server; the later launch passes null for them, so they
        // never reach the Intent.
        api.pushProgramme(context, classids, new HttpCallback2() {
            @Override
            public void onSuccess(int i, String s) {
                // A reply that fails to parse, reports failure or has no data goes to onFailure,
                // which only logs.
                LiveStreamCreateBean bean = GsonUtil.fromJson(s, LiveStreamCreateBean.class);
                if (bean == null || !bean.isSuccess() || bean.data == null) {
                    onFailure(0, null);
                    return;
                }
                // The caller's kindergarten id and name overwrite the server's values because this
                // bean is put into the Intent as-is.
                bean.data.kindergartenId = kindergartenid;
                bean.data.kindergartenName = kindergartenname;
                String _liveSdk = liveSdk;
                // The server's choice wins only when it is 1 or 2. For example, a server value of
                // 2 with a caller value of "1" gives "2", while a server value of 0 keeps the
                // caller's string.
                if (bean.data.liveSdk == 1 || bean.data.liveSdk == 2) {
                    _liveSdk = String.valueOf(bean.data.liveSdk);
                }
                // finishCurrActivity is true so a WebviewAct caller closes after launch, and
                // appendTvLogo is true so the kindergarten TV logo may be used.
                startLiveActivity(context, liveStreamActivity, true, kindergartenid, kindergartenname, null, -1, programmeName, _liveSdk, true, bean, null);
            }

            @Override
            public void onFailure(int i, Throwable e) {
                // Failure is only logged; the user sees no message.
                AppLogger.logError("Go to live failed");
            }
        });
    }

    private static void startLiveActivity(Context context, Class liveStreamActivity, boolean finishCurrActivity, String kindergartenid, String kindergartenname, String classids, int tvId, String programmeName, String tencentLiveSdk, boolean appendTvLogo, LiveStreamCreateBean createBean, LiveStreamConfig liveStrtemConfig) {
        long now = System.currentTimeMillis();
        // ignore repeated launches within 1.5 seconds
        if ((now - lastLaunchTime) < 1500 && (now - lastLaunchTime) > 0) {
            return;
        }
        // The timestamp is stored before the null and version checks, so even a rejected call
        // blocks the next one. For example, with a last launch at 10000 ms, a call at 11200 ms is
        // ignored and one at 11600 ms proceeds; a difference of 0 or less also proceeds.
        lastLaunchTime = now;
        if (context == null) {
            return;
        }
        if (!isIceCreamSandwichOrLater()) {
            ToastUtils.showToastRes(context, R.string.bm_live_stream_android_support_version);
            return;
        }
        if (context instanceof Activity) {
            // the result is not used; the launch continues either way
            checkLivePermissions((Activity) context);
        }
        // Read on every launch, so a changed preference applies to the next stream; -1 when never
        // stored.
        int encodeType = getEncodeCodeType();
        // The target Activity is any caller-given class and must read these string-keyed extras.
        Intent liveIntent = new Intent(context, liveStreamActivity);
        if (kindergartenid != null) {
            liveIntent.putExtra("kindergartenid", kindergartenid);
        }
        if (kindergartenname != null) {
            liveIntent.putExtra("kindergartenname", kindergartenname);
        }
        if (classids != null) {
            liveIntent.putExtra("classids", classids);
        }
        // Always put, even when the caller gave none; then it is -1.
        liveIntent.putExtra("LIVE_STREAM_TV_ID", tvId);
        if (programmeName != null) {
            liveIntent.putExtra("LIVE_STREAM_PROGRAMME_NAME", programmeName);
        }
        // encodeCode is logged below as the negation of "hard encode", so true here means software
        // encoding. By default, devices below API 18 get true and others get false. A stored
        // preference of 1 (hardware) forces false and 2 (software) forces true. Any other value,
        // including the default -1, keeps the SDK-based choice.
        boolean encodeCode = true;
        if (!isJellyBeanMr2OrLater()) {
            encodeCode = true;
        } else {
            encodeCode = false;
        }
        // Example: on API 21 the SDK check gives false, and a stored 2 then flips it to true,
        // which is logged as hardware encoding false.
        if (isHardwareEncodeType(encodeType)) {
            encodeCode = false;
        } else if (isSoftwareEncodeType(encodeType)) {
            encodeCode = true;
        }
        AppLogger.logInfo((Object) ("直播采用硬编：" + (!encodeCode)));
        liveIntent.putExtra("LIVE_STREAM_ENCODE_CODE_TYPE", encodeCode);

        // A default config is built only when the caller supplied none. The style for the given
        // kindergarten id is tried first, then the current style.
        if (liveStrtemConfig == null) {
            String logoLocalPath = null;
            KindergartenStyleBean curKgInfo = SkinStyleManager.getKindergartenStyleByKid(context, StringUtils.parseInt(kindergartenid));
            if (curKgInfo == null) {
                curKgInfo = SkinStyleManager.getCurrentKindergartenStyle(context);
            }
            if (curKgInfo != null) {
                logoLocalPath = curKgInfo.tvLogoLocalPath;
            }
            // A stored logo path whose file no longer exists is dropped, so the config never names
            // a missing file.
            if (logoLocalPath != null && !new File(logoLocalPath).exists()) {
                logoLocalPath = null;
            }
            // The lookup above runs even when appendTvLogo is false; its result is just discarded
            // here.
            if (!appendTvLogo) {
                logoLocalPath = null;
            }
            // The SDK choice string, for example "1" or "2" from the server reply, travels inside
            // the config.
            liveStrtemConfig = new LiveStreamConfig(8, 11, logoLocalPath, null, null,tencentLiveSdk);
        }

        liveIntent.putExtra("LIVE_STREAM_CONFIG", liveStrtemConfig);
        if (createBean != null) {
            liveIntent.putExtra("LIVE_STREAM_CREATE_BEAN", createBean);
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as the
        // application context.
        liveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(liveIntent);
        // Only an Activity whose simple class name is exactly WebviewAct is finished; an exception
        // thrown by finish is printed and swallowed.
        if (finishCurrActivity && context instanceof Activity &&
                "WebviewAct".equals(context.getClass().getSimpleName())) {
            try {
                ((Activity) context).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches between the beauty filter and no filter; strength is set separately by
     * setBeautyLevel.
     */
    public static void setBeautyFilter(MediaStreamingManager mediaStreamingManager, boolean isEanble) {
        mediaStreamingManager.setVideoFilterType(isEanble ? CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY : CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE);
    }

    public static void setMuted(MediaStreamingManager mediaStreamingManager, boolean isMuted) {
        mediaStreamingManager.mute(isMuted);
    }

    public static void setPreviewMirror(MediaStreamingManager mediaStreamingManager, boolean isOpen) {
        mediaStreamingManager.setPreviewMirror(isOpen);
    }

    public static void setEncodingMirror(MediaStreamingManager mediaStreamingManager, boolean isOpen) {
        mediaStreamingManager.setEncodingMirror(isOpen);
    }

    public static void setTorch(MediaStreamingManager mediaStreamingManager, boolean on) {
        if (on) {
            mediaStreamingManager.turnLightOn();
        } else {
            mediaStreamingManager.turnLightOff();
        }
    }

    /**
     * Steps to the next camera index modulo the camera count; for example, with 2 cameras index 1
     * becomes 0. The index is compared with the BACK and FRONT enum ordinals, and any other value
     * maps to CAMERA_FACING_3RD. Callers keep the returned index and pass it back next time. With
     * zero cameras the modulo throws ArithmeticException.
     */
    public static int switchCamera(MediaStreamingManager mediaStreamingManager, int currCameraId) {
        int cameraNum = CameraStreamingSetting.getNumberOfCameras();
        currCameraId += 1;
        currCameraId %= cameraNum;

        CameraStreamingSetting.CAMERA_FACING_ID cameraFacingId = currCameraId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal() ?
                CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK :
                (currCameraId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal() ?
                        CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT : CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD);
        mediaStreamingManager.switchCamera(cameraFacingId);
        return currCameraId;
    }

    public static void captureFrame(final MediaStreamingManager mediaStreamingManager, final FrameCapturedCallback callback) {
        // Asks the SDK for a 100 by 100 frame; the result reaches the given callback.
        mediaStreamingManager.captureFrame(100, 100, callback);
    }

    public static void saveCurrentFrame(MediaStreamingManager mediaStreamingManager) {
        // The name is fixed now, from the millisecond clock at request time, not when the frame
        // arrives.
        final String fileName = "PLStreaming_" + System.currentTimeMillis() + ".jpg";
        mediaStreamingManager.captureFrame(100, 100, new FrameCapturedCallback() {
            private Bitmap bitmap;

            @Override
            public void onFrameCaptured(Bitmap bmp) {
                // A null frame is ignored without any message.
                if (bmp == null) {
                    return;
                }
                bitmap = bmp;

                // The write runs on a new thread rather than in the callback. The finally block
                // recycles the bitmap and clears the field even if saving throws.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveBitmapToStorage(fileName, bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (bitmap != null) {
                                bitmap.recycle();
                                bitmap = null;
                            }
                        }
                    }
                });
                thread.start();
            }
        });
    }

    public static void saveBitmapToStorage(String fileName, Bitmap bitmap) throws IOException {
        // When external storage is not mounted, nothing is written or logged and no exception is
        // thrown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File fileImage = new File(Environment.getExternalStorageDirectory(), fileName);
            BufferedOutputStream output = null;
            try {
                output = new BufferedOutputStream(new FileOutputStream(fileImage));
                // The file goes to the root of external storage; the bitmap is recycled right
                // after, so the caller cannot reuse it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
                bitmap.recycle();
            } finally {
                if (output != null) {
                    output.close();
                }
            }
            AppLogger.logWarn("Save frame to:" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName);
        }
    }

    public static void release() {
    }

    /**
     * Clamps progress to 0..100 and maps it to 0.0..1.0 for beauty, whiten and redden alike; for
     * example, 150 gives 1.0 and 45 gives 0.45. The setting object from cameraStreamingSetting is
     * modified in place and then pushed to the manager.
     */
    public static void setBeautyLevel(MediaStreamingManager mediaStreamingManager, CameraStreamingSetting cameraStreamingSetting, int progressValue) {
        if (progressValue > 100) {
            progressValue = 100;
        }
        if (progressValue < 0) {
            progressValue = 0;
        }
        CameraStreamingSetting.FaceBeautySetting beautySetting = cameraStreamingSetting.getFaceBeautySetting();
        beautySetting.beautyLevel = progressValue / 100.0f;
        beautySetting.whiten = progressValue / 100.0f;
        beautySetting.redden = progressValue / 100.0f;
        mediaStreamingManager.updateFaceBeautySetting(beautySetting);
    }

    static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Both launch paths refuse to start below API 15 and show a toast.
     */
    static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= 15;
    }

    /**
     * Below API 18 a launch defaults to software encoding.
     */
    static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Stored preference 1 means hardware and 2 means software; see isSoftwareEncodeType.
     */
    private static boolean isHardwareEncodeType(int type) {
        return type == 1;
    }

    private static boolean isSoftwareEncodeType(int type) {
        return type == 2;
    }

    /**
     * -1 when never set, which matches neither type, so the SDK-based default applies.
     */
    public static int getEncodeCodeType() {
        return PrefsHelper.getInt("LIVE_STREAM_ENCODE_CODE_TYPE", -1);
    }

    /**
     * Uses the same key that getEncodeCodeType reads.
     */
    public static void setEncodeCodeType(int type) {
        PrefsHelper.putIntSync("LIVE_STREAM_ENCODE_CODE_TYPE", type);
    }

    /**
     * Checks camera, audio and storage in that order and stops at the first one missing,
     * requesting it together with the ones after it. For example, with camera granted and audio
     * missing, it requests audio and storage, shows the audio toast and returns false. It returns
     * true only when all three are granted.
     */
    public static boolean checkLivePermissions(Activity activity) {
        if (PermissionChecker.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionManager.getInstance().requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
            ToastUtils.showToastRes(activity, R.string.bm_live_stream_permission_require_camera);
            return false;
        } else if (PermissionChecker.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionManager.getInstance().requestPermissions(activity, new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
            ToastUtils.showToastRes(activity, R.string.bm_live_stream_permission_require_record_audio);
            return false;
        } else if (PermissionChecker.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionManager.getInstance().requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
            ToastUtils.showToastRes(activity, R.string.bm_live_stream_permission_require_write_external_storage);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passes a null path, so buildWatermark uses resId.
     */
    public static WatermarkSetting createWatermarkById(Context context, int resId
            , int alpha
            , WatermarkSetting.WATERMARK_SIZE size
            , boolean isUseLocation
            , WatermarkSetting.WATERMARK_LOCATION location
            , float x
            , float y) {
        return buildWatermark(context, null, resId, alpha, size, isUseLocation, location, x, y);
    }

    /**
     * Passes 0 as resId; the non-null path takes precedence.
     */
    public static WatermarkSetting createWatermarkByPath(Context context, String resPath
            , int alpha
            , WatermarkSetting.WATERMARK_SIZE size
            , boolean isUseLocation
            , WatermarkSetting.WATERMARK_LOCATION location
            , float x
            , float y) {
        return buildWatermark(context, resPath, 0, alpha, size, isUseLocation, location, x, y);
    }

    /**
     * A non-null path always wins over resId. With isUseLocation a preset location is used;
     * otherwise x and y are in dp, turned into pixels and divided by screen size to give
     * fractions. For example, 16 dp at density 2 is 32 px, and 32 / 1080 gives about 0.0296.
     */
    private static WatermarkSetting buildWatermark(Context context, String resPath, int resId, int alpha, WatermarkSetting.WATERMARK_SIZE size
            , boolean isUseLocation
            , WatermarkSetting.WATERMARK_LOCATION location
            , float x
            , float y) {
        WatermarkSetting watermarkSetting = new WatermarkSetting(context);
        if (resPath == null) {
            watermarkSetting.setResourceId(resId);
        } else {
            watermarkSetting.setResourcePath(resPath);
        }
        watermarkSetting.setAlpha(alpha);
        watermarkSetting.setSize(size);
        watermarkSetting.setInJustDecodeBoundsEnabled(false);
        if (isUseLocation) {
            watermarkSetting.setLocation(location);
        } else {
            Context appContext = context;
            int deviceWidth = DensityUtil.getScreenWidth(appContext);
            int deviceHeight = DensityUtil.getScreenHeight(appContext);
            float xPos = (float) DensityUtil.dip2px(appContext, x) / deviceWidth;
            float yPos = (float) DensityUtil.dip2px(appContext, y) / deviceHeight;
            watermarkSetting.setCustomPosition(xPos, yPos);
        }
        return watermarkSetting;
    }

    /**
     * Uses the same dp-to-fraction conversion as buildWatermark, but with int offsets; scale is
     * passed through unchanged. For example, 20 dp at density 3 is 60 px, and 60 / 1920 gives
     * 0.03125.
     */
    public static void setTencentWatermark(Context context, TXLivePushConfig txCloudPushConfig, Bitmap watermarkBitmap, int x, int y, float scale) {
        Context appContext = context;
        int deviceWidth = DensityUtil.getScreenWidth(appContext);
        int deviceHeight = DensityUtil.getScreenHeight(appContext);
        float xPos = (float) DensityUtil.dip2px(appContext, x) / deviceWidth;
        float yPos = (float) DensityUtil.dip2px(appContext, y) / deviceHeight;

        txCloudPushConfig.setWatermark(watermarkBitmap, xPos, yPos, scale);
    }

    /**
     * The manager gets three resolvers in this array order: one bound to a fixed numeric server
     * address, DnspodFree, then the system resolver. If creating the first one throws, its slot
     * stays null.
     */
    public static DnsManager createDnsManager() {
        DnspodFree dnspodFree = new DnspodFree();
        IResolver androidDnsServer = AndroidDnsServer.defaultResolver();
        Resolver resolver = null;
        try {
            // A numeric address literal is only parsed by getByName, not looked up, so no network
            // is needed here.
            resolver = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        DnsManager dnsManager = new DnsManager(NetworkInfo.normal, new IResolver[]{resolver, dnspodFree, androidDnsServer});
        return dnsManager;
    }

}
