/*
 * Splits splash loading into a loader that starts it, a requester that fetches boot-image data
 * with device identifiers, and a view callback that shows one of three splash kinds or handles
 * none.
 */
package com.ralvodor.module.splash;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.BootimgParseBean;

public class SplashContract {
    public interface SplashImageCallback {

        void showSuperKindergartenSplashImage(String bootLogoUrl, String jumpUrl);

        void showBeiliaoSplashImage(BootimgParseBean.Bootimg bootimg);

        void showInmobiSplashImage(BootimgParseBean.Inmobi inmobi);

        void onSplashImageEmpty();

    }

    public interface SplashLoader {
        void requestSplash();
    }

    public interface SplashRequester {
        void requestBootimg(String ua, String androidId, String imei, HttpCallback callback);

    }
}
