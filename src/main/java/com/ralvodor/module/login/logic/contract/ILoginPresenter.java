/*
 * Contract between the login model and LoginPresenter: the model reports login, after-login,
 * code-check and verify-code results through it, and the presenter also exposes the captcha
 * loading, decoding and validation steps.
 */
package com.ralvodor.module.login.logic.contract;

import android.graphics.Bitmap;

import com.ralvodor.parseBean.AfterLoginParseBean;
import com.ralvodor.parseBean.LoginParseBean;
import com.ralvodor.parseBean.base.BaseBean;

import okhttp3.Response;

public interface ILoginPresenter {

    void onLoginResult(LoginParseBean loginRet);

    void onLoginError(Throwable error);

    void onAfterLoginResult(AfterLoginParseBean bean);

    void onRequestFinished();

    void onCheckVcodeResult(BaseBean bean);

    /**
     * 加载图形验证码Id
     *
     * @param mobile 手机号
     */
    void loadGraphCode(String mobile, int type);

    /**
     * 加载图形验证图片
     */
    void loadGraphCodeImage(String captchaURL);

    /**
     * decode code bitmap from response
     */
    Bitmap decodeBitmap(Response response, int i) throws Exception;

    /**
     * 校验图形验证码
     */
    boolean validateGraphCode(String graphCode);

    /**
     * LoginPresenter answers both network-failure callbacks with the same centred
     * network-unavailable toast.
     */
    void onGraphCodeNetworkError();

    void onVerifyCodeNetworkError();

    void onGetVerifyCodeResult(BaseBean bean);
}
