/*
 * Entry activity for WeChat SDK callbacks. onCreate creates an IWXAPI and passes it the launching
 * intent, and the resulting onReq and onResp calls go straight on to the parent callback activity.
 */
package com.ralvodor.teacher.wxapi;

import android.os.Bundle;

import com.ralvodor.util.ConfigUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes through ConfigUtil from the SERVER_API key, and the final true enables
        // the SDK's signature check.
        this.api = WXAPIFactory.createWXAPI(this, ConfigUtil.getMetaString(this, "SERVER_API"), true);
        this.api.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int errCode = baseResp.errCode;

        super.onResp(baseResp);
    }
}
