/*
 * Sends the boot-image request with the encoded user agent, Android id and device id as "ua",
 * "android_id" and "realImei", with setHandleResult(false) and a timeout of 3000, and passes the
 * caller's callback straight to HttpClient.
 */
package com.ralvodor.module.splash;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

public class SplashRequesterImpl implements SplashContract.SplashRequester {
    public SplashRequesterImpl() {
    }

    @Override
    public void requestBootimg(String baseEnc, String androidID, String imei, HttpCallback httpCallback) {
        RequestParams params = new RequestParams(false);
        params.setHandleResult(false);
        params.addParam("ua", baseEnc);
        params.addParam("android_id", androidID);
        params.addParam("realImei", imei);
        params.setTimeout(3000L);
        HttpClient.getInstance().request(R.string.teacher_activityad_bootimg, params, httpCallback);
    }
}
