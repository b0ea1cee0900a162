/*
 * Handles WeChat payment callbacks. Both onCreate and onNewIntent give the intent to an IWXAPI,
 * which answers through onResp. A pay response has its error code wrapped in a WxPayResult and
 * passed to PayManager as JSON, and the activity finishes after any response.
 */
package com.ralvodor.teacher.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.prefs.PrefsHelper;

import com.ralvodor.pay.PayManager;
import com.ralvodor.pay.bean.WxPayResult;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调
 *
 */
public class WXPayEntryActivity  extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
		
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// The app id is taken from preferences under PAY_WX_APPID, which therefore must be saved
		// before the payment returns here.
		api = WXAPIFactory.createWXAPI(this, PrefsHelper.getString("PAY_WX_APPID", ""));
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the one handled below when the
		// activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		AppLogger.logInfo(TAG, "微信回调,onPayFinish, errCode = " + resp.errCode+" errStr="
				+resp.errStr+" transaction="+resp.transaction);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			WxPayResult result = new WxPayResult();
			result.errCode=resp.errCode;
			PayManager.getInstance().notifyResult(GsonUtil.toJson(result), 2);
		}
		// The activity closes for every response, including types that are not reported to
		// PayManager.
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
