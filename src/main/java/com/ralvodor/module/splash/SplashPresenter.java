/*
 * Fetches splash data by sending the Base64-encoded user agent, the Android id and a device id
 * through SplashRequesterImpl, then tells the view which single splash to show. Each reply ends in
 * exactly one view call. A non-empty bootLogoUrl wins, then the first bootimg entry, then the
 * inmobi block. Anything else, including a null parse, a nonzero errcode or a failed request,
 * gives onSplashImageEmpty.
 */
package com.ralvodor.module.splash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.useragent.UserAgents;
import com.ralvodor.parseBean.BootimgParseBean;
import com.ralvodor.tracker.device.DeviceInfo;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.SystemInfoUtil;

public class SplashPresenter implements SplashContract.SplashLoader {
    private Context context;
    private SplashContract.SplashImageCallback view;
    private SplashContract.SplashRequester requester;

    public SplashPresenter(Context context, SplashContract.SplashImageCallback view) {
        this.context = context;
        this.view = view;
        this.requester = new SplashRequesterImpl();
    }

    @Override
    public void requestSplash() {
        // With Base64.DEFAULT, long output is wrapped and ends with a newline, and getBytes uses
        // the platform charset.
        final String baseEnc = Base64.encodeToString(UserAgents.getUserAgent(context).getBytes(), Base64.DEFAULT);
        final String androidID = DeviceInfo.getAndroidId(context);
        final String imei = SystemInfoUtil.getDeviceId2(context);
        requester.requestBootimg(baseEnc, androidID, imei, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String json) {
                BootimgParseBean bean = GsonUtil.fromJson(json, BootimgParseBean.class);
                // errcode 0 marks a usable reply; only the first bootimg entry is ever shown.
                if (bean != null && bean.errcode == 0) {
                    if (!TextUtils.isEmpty(bean.bootLogoUrl)) {
                        view.showSuperKindergartenSplashImage(bean.bootLogoUrl, bean.bootJumpUrl);
                    } else if (!ListUtil.isEmpty(bean.bootimg)) {
                        BootimgParseBean.Bootimg img = bean.bootimg.get(0);
                        view.showBeiliaoSplashImage(img);
                    } else if (bean.inmobi != null) {
                        view.showInmobiSplashImage(bean.inmobi);
                    } else {
                        view.onSplashImageEmpty();
                    }
                } else {
                    view.onSplashImageEmpty();
                }
            }

            @Override
            public void onFailure(int errType, Throwable e) {
                view.onSplashImageEmpty();
            }
        });
    }
}
