/*
 * Stand-in for the Umeng social share SDK 6.x (com.umeng.socialize, not served): the activity
 * WeChat returns to (the app's wxapi.WXEntryActivity extends it). A response ends the pending
 * share with WeChat's result code; then the screen closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.UMShareAPI;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        UMShareAPI.get(this).deliver(resp.errCode, resp.errStr);
        finish();
    }
}
