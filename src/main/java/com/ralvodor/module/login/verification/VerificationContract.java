/*
 * Groups the three interfaces of the verification screen. The activity implements VerificationView
 * and calls VerificationPresenter, while VerificationApiClient implements VerificationApi. The
 * presenter sits between them, sending requests through the api and answering the view. The nested
 * interfaces are package-private, so only this package can implement or use them.
 */
package com.ralvodor.module.login.verification;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvodor.http.HttpCallback;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

public class VerificationContract {

    interface VerificationPresenter {
        /**
         * 加载图片验证码
         */
        void loadGraphCode(String captchaURL);

        /**
         * 解析图片验证码图片
         */
        Bitmap decodeGraphCode(Response response, int id) throws Exception;

        /**
         * 更新图片验证码
         */
        void refreshGraphCode(String mobile, int type);

        /**
         * The implementation shows a toast on failure, while isMobileFormatValid only returns the
         * result.
         */
        boolean isMobileValid(String number);

	    boolean isMobileFormatValid(String number);

        boolean isGraphCodeValid(String number);

        boolean isVerifyCodeValid(String number);

        void requestVerifyCode(String number, String graphCode, int type);

        /**
         * The activity passes the typed SMS code as the second argument.
         */
        void submitVerifyCode(String number, String graphCode, int type);
    }

    interface VerificationView {
        void setGraphCode(Bitmap bitmap);

        void toChangePasswordActivity(String number, String verifyCode);

        void changeMobileNumberSuccess();

        /**
         * The presenter calls this for the server codes it treats as an expired captcha, after
         * showing the server message.
         */
        void onGraphCodeInvalid();

        void onCheckVerifyCodeByBizTypeFail();

        /**
         * Called after the server accepts the SMS send; the activity starts its 60 second lock.
         */
        void onGetVerifyCodeSuccess();
    }

    interface VerificationApi {
        void getGraphCodeId(String number, int type, HttpCallback httpCallback);

        void loadGraphCodeImage(String captchaURL, Callback httpCallback);

        void sendVerifyCode(String number, String graphCode, String captchaId, int type, HttpCallback httpCallback);

        void checkVerifyCode(Context context, String number, String verifyCode, int type, HttpCallback httpCallback);
    }

}
