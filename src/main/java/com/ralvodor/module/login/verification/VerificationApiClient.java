package com.ralvodor.module.login.verification;

import android.app.Activity;
import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.wallet.R;
import com.zhy.http.okhttp.a.g;
import com.zhy.http.okhttp.b.c;

public class VerificationApiClient implements VerificationContract.VerificationApi {
	/**
	 * 获取图形验证码Id接口
	 */
	@Override
	public void getGraphCodeId(String number, int type, HttpCallback httpCallback) {
		RequestParams rp = new RequestParams();
		rp.setShowToast(false);
		rp.setShowLoading(false);
		// The "" + prefix turns a null number into the text "null" instead of passing null.
		rp.put("mobile", "" + number);
		// The same bizType has to be sent again in sendVerifyCode for the captcha to be accepted.
		rp.put("bizType", type);// 短信用途分类
		HttpClient.getInstance().request(R.string.bm_api_averify_getCaptchaId, rp, httpCallback);
	}

	/**
	 * 加载图形验证码接口
	 */
	@Override
	public void loadGraphCodeImage(String captchaURL, c httpCallback) {
		String userAgent = HttpClient.getInstance().getUserAgent();
		// The captcha URL is appended after its first character is dropped (usually a leading
		// slash); an empty string throws here.
		g okHttpPostRequestBuilder = com.zhy.http.okhttp.a_2.g().a(HttpClient.getInstance().getServerUrl("SERVER_API3") + captchaURL.substring(1));
		// Sends the app's own User-Agent with the image request.
		okHttpPostRequestBuilder.c("User-Agent", userAgent);
		okHttpPostRequestBuilder.a(HttpClient.getInstance().getTag())
				.a()
				.b(httpCallback);
	}

	/**
	 * 发送验证码接口
	 */
	@Override
	public void sendVerifyCode(String number, String graphCode, String captchaId, int type, HttpCallback httpCallback) {
		RequestParams rp = new RequestParams();
		rp.setShowToast(false);
		rp.setShowLoading(false);
		rp.put("mobile", "" + number);
		rp.put("bizType", type);
		rp.put("captcha", graphCode);
		// captchaId is null when no captcha id was obtained, and the "" + prefix sends it as
		// "null".
		rp.put("captchaId", "" + captchaId);
		HttpClient.getInstance().request(R.string.bm_api_averify_sendSms, rp, httpCallback);
	}

	/**
	 * 验证验证码接口
	 */
	@Override
	public void checkVerifyCode(Context context, String number, String verifyCode, int type, HttpCallback httpCallback) {
		RequestParams rp = new RequestParams();
		rp.put("mobile", number);
		rp.put("vcode", verifyCode);
		rp.setShowToast(false);
		rp.setShowLoading(false);
		// The cast requires the context to be an Activity.
		rp.bindActivity((Activity) context, true);
		int resId = 0;
		// Only types 1 and 3 have an endpoint; any other type leaves resId at 0.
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
		// The response code is the resource id, which the presenter uses to choose how to handle
		// the result.
		HttpClient.getInstance().request(resId, rp, httpCallback);
	}
}
