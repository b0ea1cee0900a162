/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry serves. There is no
 * WeChat app on this device: the API reports it as not installed, sends nothing, and so no
 * payment is ever made through it.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
