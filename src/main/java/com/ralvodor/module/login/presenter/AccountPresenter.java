/*
 * Builds and sends the login-flow requests: sign in, post-login fetch, verification-code check and
 * verification-code request. Each parsed response goes to the ILoginPresenter passed to the
 * constructor. All four share one ResponseCallback, which tells them apart by the string resource
 * id used as the request code and parses the JSON with GsonUtil before calling the matching view
 * method. On failure, sign-in reports its Throwable, the post-login fetch only calls
 * onRequestFinished, and both verification-code requests call onVerifyCodeNetworkError.
 */
package com.ralvodor.module.login.presenter;

import android.text.TextUtils;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.GexinIntentService;
import com.ralvodor.module.login.logic.contract.ILoginPresenter;
import com.ralvodor.parseBean.AfterLoginParseBean;
import com.ralvodor.parseBean.LoginParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.igexin.sdk.PushManager;

import app.prefs.PrefsHelper;

public class AccountPresenter {
    private ILoginPresenter view;
    /**
     * Shared by every request, so responses are distinguished only by request code.
     */
    private HttpCallback callback = new ResponseCallback();


    public AccountPresenter(ILoginPresenter view){
        this.view = view;
    }


    public void login(String mobile, String pwd) {
        RequestParams p = new RequestParams();
        p.setActivityShowLoading(null, false);

        p.addParam("mobile", mobile);
        p.addParam("password", pwd);

        String id = "";
        // Any Throwable from the push SDK is swallowed and id stays "", so login still proceeds.
        try { id = PushManager.getInstance().getClientid(HttpClient.getInstance().getContext()); } catch (Throwable e) {}
        if (TextUtils.isEmpty(id)) id = GexinIntentService.clientId;
        // The device id is chosen in order: push client id, then GexinIntentService.clientId, then
        // the stored prefs deviceid, then "".
        p.addParam("deviceid", TextUtils.isEmpty(id) ? PrefsHelper.getString("deviceid", "") : id);

        HttpClient.getInstance().request(R.string.teacher_account_signin, p, callback);
    }

    public void fetchAfterLogin(){
        // Sends no parameters, and no loading flag is set, unlike the other requests.
        HttpClient.getInstance().request(R.string.teacher_member_afterLogin,null,callback);
    }

    public void verifyVcode(String mobile , String vcode){
        RequestParams p = new RequestParams();
        p.setActivityShowLoading(null, false);
        p.addParam("mobile", mobile);
        p.addParam("vcode", vcode);
        p.addParam("deviceid", PrefsHelper.getString("deviceid", ""));
        HttpClient.getInstance().request(R.string.teacher_account_register_chkvcode, p, callback);
    }
    /**
     * 获取验证码
     */
    public void requestVcode(String mobile) {
        RequestParams p = new RequestParams();
        p.setActivityShowLoading(null, false);
        p.addParam("mobile", mobile);
        p.addParam("deviceid", PrefsHelper.getString("deviceid", ""));
        HttpClient.getInstance().request(R.string.teacher_account_register_getvcode, p, callback);
    }

    class ResponseCallback extends HttpCallback2 {


        @Override
        public void onSuccess(int requestCode, String json) {
            switch (requestCode) {
                case R.string.teacher_account_signin:
                    LoginParseBean resp = GsonUtil.fromJson(json, LoginParseBean.class);
                    view.onLoginResult(resp);
                    break;
                case R.string.teacher_member_afterLogin:
                    AfterLoginParseBean afterLoginParseBean= GsonUtil.fromJson(json, AfterLoginParseBean.class);;
                    view.onAfterLoginResult(afterLoginParseBean);
                    break;
                case R.string.teacher_account_register_chkvcode:
                    BaseBean chkVcodeRe = GsonUtil.fromJson(json, BaseBean.class);
                    view.onCheckVcodeResult(chkVcodeRe);
                    break;
                case R.string.teacher_account_register_getvcode:
                    BaseBean getVocdeRe = GsonUtil.fromJson(json, BaseBean.class);
                    view.onGetVerifyCodeResult(getVocdeRe);
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Throwable t) {
            switch (requestCode) {
                case R.string.teacher_account_signin:
                    view.onLoginError(t);
                    break;
                case R.string.teacher_member_afterLogin:
                    view.onRequestFinished();
                    break;
                case R.string.teacher_account_register_chkvcode:
                    view.onVerifyCodeNetworkError();
                    break;
                case R.string.teacher_account_register_getvcode:
                    view.onVerifyCodeNetworkError();
                    break;
            }
        }
    }

}
