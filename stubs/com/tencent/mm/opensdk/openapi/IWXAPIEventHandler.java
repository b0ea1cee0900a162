/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry serves. There is no
 * WeChat app on this device: the API reports it as not installed, sends nothing, and so no
 * payment is ever made through it.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
