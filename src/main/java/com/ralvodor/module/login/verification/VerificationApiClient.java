/*
 * Builds the four network requests of the verification flow: captcha id, captcha image, SMS send
 * and SMS code check. Three go through HttpClient, keyed by an endpoint string resource. The image
 * request posts directly with OkHttpUtils to the SERVER_API3 base URL. Each method hands its
 * result to the caller's callback and parses nothing itself.
 */
package com.ralvodor.module.login.verification;

import android.app.Activity;
import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.wallet.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

public class VerificationApiClient implements VerificationContract.VerificationApi {
	/**
	 * 获取图形验证码Id接口
	 */
	@Override
	public void getGraphCodeId(String number, int type, HttpCallback httpCallback) {
		RequestParams rp = new RequestParams();
		rp.setHandleResult(false);
		rp.setActivityShowLoading(null, false);
		// Concatenating with "" turns a null number into the text "null" instead of passing null.
		rp.addParam("mobile", "" + number);
		rp.addParamValue("bizType", type);// 短信用途分类
		HttpClient.getInstance().request(R.string.bm_api_averify_getCaptchaId, rp, httpCallback);
	}

	/**
	 * 加载图形验证码接口
	 */
	@Override
	public void loadGraphCodeImage(String captchaURL, Callback httpCallback) {
		String userAgent = HttpClient.getInstance().getUserAgent();
		// The first character of captchaURL is dropped before it is added to the base URL: "/a/b"
		// becomes "a/b". An empty captchaURL makes substring throw.
		PostFormBuilder okHttpPostRequestBuilder = OkHttpUtils.post().url(HttpClient.getInstance().getServerUrl("SERVER_API3") + captchaURL.substring(1));
		okHttpPostRequestBuilder.addHeader("User-Agent", userAgent);
		okHttpPostRequestBuilder.tag(HttpClient.getInstance().getTag())
				.build()
				.execute(httpCallback);
	}

	/**
	 * 发送验证码接口
	 */
	@Override
	public void sendVerifyCode(String number, String graphCode, String captchaId, int type, HttpCallback httpCallback) {
		RequestParams rp = new RequestParams();
		rp.setHandleResult(false);
		rp.setActivityShowLoading(null, false);
		rp.addParam("mobile", "" + number);
		rp.addParamValue("bizType", type);
		rp.addParam("captcha", graphCode);
		// captchaId comes from the last successful captcha id response and ties the typed captcha
		// to that image.
		rp.addParam("captchaId", "" + captchaId);
		HttpClient.getInstance().request(R.string.bm_api_averify_sendSms, rp, httpCallback);
	}

	/**
	 * 验证验证码接口
	 */
	@Override
	public void checkVerifyCode(Context context, String number, String verifyCode, int type, HttpCallback httpCallback) {
		RequestParams rp = new RequestParams();
		rp.addParam("mobile", number);
		rp.addParam("vcode", verifyCode);
		rp.setHandleResult(false);
		rp.setActivityShowLoading(null, false);
		// This later call replaces the disabled loading setting with one bound to the activity;
		// context must be an Activity or this cast throws ClassCastException.
		rp.setActivityShowLoading((Activity) context, true);
		int resId = 0;
		// Type 1 picks the reset-password endpoint and type 3 the update-mobile endpoint; any
		// other type leaves resId at 0. The presenter's onSuccess branches on these same ids.
		switch (type) {
			case 1:
				resId = com.ralvodor.teacher.R.string.teacher_account_password;
				break;
			case 3:
				resId = com.ralvodor.teacher.R.string.teacher_member_updatemobile;
				break;
			default:
				break;
		}
		HttpClient.getInstance().request(resId, rp, httpCallback);
	}
}
