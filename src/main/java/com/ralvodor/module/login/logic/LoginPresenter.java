/*
 * Drives the login screen by checking typed phone, password and code input, sending login requests
 * through an AccountPresenter model and routing the model's callbacks to the attached LoginView.
 * When a login succeeds, it finishes at once if the response already holds IM credentials.
 * Otherwise it saves the account, sends a follow-up after-login request, merges that reply's imid
 * and impwd into the stored login result, and then finishes. The captcha flow runs in a fixed
 * order: loadGraphCode gets a captcha id and image URL, loadGraphCodeImage fetches the picture,
 * and sendVerifyCode sends the stored id with the typed code. attachView must run before any
 * request, since it creates both network helpers.
 */
package com.ralvodor.module.login.logic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.EditText;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.LoginSuccessEvent;
import com.ralvodor.helper.AppState;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.CustomerServiceManager;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.module.login.logic.contract.ILoginPresenter;
import com.ralvodor.module.login.presenter.AccountPresenter;
import com.ralvodor.module.login.verification.PhoneVerificationActivity;
import com.ralvodor.module.login.verification.VerificationApiClient;
import com.ralvodor.module.login.view.LoginView;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.parseBean.AfterLoginParseBean;
import com.ralvodor.parseBean.LoginParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.GraphCodeIdBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.HongyingHomeActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.RunnableScheduler;
import com.ralvodor.util.ToastUtils;
import com.mirirex.ContactInfoManager;
import com.mirirex.bean.ManagerEventBean;
import com.zhy.http.okhttp.callback.Callback;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public class LoginPresenter extends BasePresenter<LoginView> implements ILoginPresenter {
    /**
     * Null until attachView runs, so login, loginByCode and loadAfterLogin throw a
     * NullPointerException if they are called before the view is attached.
     */
    private AccountPresenter model;
    /**
     * 图形验证码绑定的Id
     */
    private String captchaId;

    // 验证码
    private VerificationApiClient verificationModel;
    /**
     * The last login response is kept here so that onAfterLoginResult can copy the IM credentials
     * into it and finish the login with the original account data.
     */
    private LoginParseBean loginResult;

    /**
     * Returns the view only when the view object is itself a Context, such as an Activity that
     * implements LoginView; otherwise the toast helpers below receive null.
     */
    private Context getContext() {
        if (view != null && view instanceof Context) {
            return (Context) view;
        }
        return null;
    }

    @Override
    public void attachView(LoginView loginView) {
        super.attachView(loginView);
        // Each attach builds a fresh model that calls back into this presenter, and a fresh
        // verification client.
        model = new AccountPresenter(this);
        verificationModel = new VerificationApiClient();
    }

    public void login(String account, String password) {
        model.login(account, password);
    }

    public void loginByCode(String phone, String vcode) {
        model.verifyVcode(phone, vcode);
    }

    public void loadAfterLogin() {
        model.fetchAfterLogin();
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast, moves focus to the
     * bad field and returns false. For example, an empty account gives login_name_empty and
     * focuses the phone field, and the password is not checked.
     */
    public boolean validateLoginInput(Context context, EditText mPhone, EditText mPassword) {
        boolean ok;
        String account = mPhone.getText().toString();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ok = false;
            ToastUtils.showToastRes(context, R.string.login_name_empty);
            mPhone.requestFocus();
        } else if (!UiUtils.isPhoneNumber(account)) {
            ok = false;
            ToastUtils.showToastRes(context, R.string.illegal_phone_number);
            mPhone.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            ok = false;
            ToastUtils.showToastRes(context, R.string.login_password_empty);
            mPassword.requestFocus();
        } else {
            ok = true;
        }
        return ok;
    }

    // 验证手机号码是否正确
    public boolean validatePhone(Context context, String account) {
        boolean ok;
        if (TextUtils.isEmpty(account)) {
            ok = false;
            ToastUtils.showToastRes(context, R.string.login_name_empty);
        } else if (!UiUtils.isPhoneNumber(account)) {
            ok = false;
            ToastUtils.showToastRes(context, R.string.illegal_phone_number);
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Here the second field holds the verification code, so an empty one gives verifycode_empty;
     * no field gets focus.
     */
    public boolean validateVerifyInput(Context context, EditText mPhone, EditText mPassword) {
        boolean ok;
        String account = mPhone.getText().toString();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ok = false;
            ToastUtils.showToastRes(context, R.string.login_name_empty);
        } else if (!UiUtils.isPhoneNumber(account)) {
            ok = false;
            ToastUtils.showToastRes(context, R.string.illegal_phone_number);
        } else if (TextUtils.isEmpty(password)) {
            ok = false;
            ToastUtils.showToastRes(context, R.string.verifycode_empty);
        } else {
            ok = true;
        }
        return ok;
    }

    @Override
    public void onLoginResult(LoginParseBean loginRet) {
        this.loginResult = loginRet;
        if (loginRet != null && view != null) {
            if (loginRet.errcode != 0) {
                view.stopLoadingView();
            }

            HongyingHomeActivity.presenter.saveTvConfig(loginRet.superLeagueId, loginRet.superTvUrl);

            switch (loginRet.errcode) {
                case 0: // 登录成功
                    PrefsHelper.putIntSync("CERTIFIED_TEACHER", loginRet.checkinCount);
                    AppState.loginBean = loginRet;
                    view.hideSoftInput();
                    // Both imid and impwd must be non-empty for an immediate finish. If either is
                    // missing, the account is saved now and loadAfterLogin fetches them;
                    // onAfterLoginResult then completes the login.
                    if (!TextUtils.isEmpty(loginRet.imid) && !TextUtils.isEmpty(loginRet.impwd)) {
                        VersionRouter.setVersion4User(false, false);
                        finishLogin(loginRet);
                        view.setCpwd(loginRet.cpwd);
                    } else {
                        saveLoginInfo(loginRet);
                        loadAfterLogin();
                    }
                    break;
                // 2004 and 2006 go to the view's account-or-password error handling. The next
                // group shows the server's errmsg in a dialog with actionType 1, and 3022 and 3024
                // report that the user does not exist.
                case 2004:
                case 2006:
                    view.onAccountOrPwdError();
                    break;
                case 4018:
                case 4019:
                case 3023:
                case 4017:
                case 1:
                    view.showDialog(loginRet.errmsg, 1);
                    break;
                case 3022:
                case 3024:
                    view.onUserIsNotExist();
                    break;
                default:
                    // Any code not listed above falls through to the shared HTTP error toast,
                    // which gets both the code and the message.
                    HttpErrorHandler.showErrorToast(getContext(), loginRet.errcode, loginRet.errmsg);
                    break;
            }
        }
    }

    /**
     * In the path without IM credentials this runs twice: once right away in onLoginResult, and
     * again from finishLogin after the after-login reply arrives.
     */
    private void saveLoginInfo(LoginParseBean loginParseBean) {
        LoginStateHelper.setNeedLoginNewVersion(getContext(), false);
        // 保存账号信息
        PublicUtils.saveLoginInfo(loginParseBean);
        PrefsHelper.putBooleanSync("hasLogin", true);
        PrefsHelper.putStringSync("user_nick_temp", loginParseBean.name);
        PrefsHelper.putStringSync("user_photo_temp", loginParseBean.photo);
        PublicUtils.saveLoginPrefs(getContext());
    }

    /**
     * Opens the phone verification screen with the number under "mobile" and type 1 under
     * "VERIFICATON_TYPE".
     */
    public void startPhoneVerification(Context context, String phone) {
        Intent intent = new Intent(context, PhoneVerificationActivity.class);
        intent.putExtra("mobile", phone);
        intent.putExtra("VERIFICATON_TYPE", 1);
        ActivityLauncher.startActivity(context, intent);
    }

    public void openHelpCenter(Context context) {
        PublicUtils.openUrlWithParams(context, ConfigUtil.getMetaString(context, "helpcenter_uri"));
    }

    /**
     * Delegates entirely to the customer-service login, passing true.
     */
    public void startHomeActivity(Context context) {
        CustomerServiceManager.getInstance().loginCustomerService(context, true);
    }

    public void openLoginSettings(Context context) {
        PublicUtils.openTermsPage(context);
    }

    @Override
    public void onLoginError(Throwable error) {
        // SSLHandshakeException is checked first. Unknown host, the Apache connect timeout, socket
        // timeout and refused connections all map to the network-unavailable message, and anything
        // else gets the generic connection-failure toast.
        if (error != null && view != null) {
            view.stopLoadingView();
            if (error instanceof SSLHandshakeException) {
                ToastUtils.showToastRes(getContext(), com.ralvodor.wallet.R.string.login_ssl_unavailable);
            } else if ((error instanceof UnknownHostException) || (error instanceof ConnectTimeoutException) || (error instanceof SocketTimeoutException)
                    || (error instanceof ConnectException)) {
                ToastUtils.showToastRes(getContext(), com.ralvodor.wallet.R.string.network_unavailable);
            } else {
                ToastUtils.showToastRes(getContext(), com.ralvodor.wallet.R.string.connect_failuer_toast);
            }
        }
    }

    @Override
    public void onAfterLoginResult(AfterLoginParseBean afterLoginRet) {
        // Only errcode 0 does anything. Any other code is ignored without a message, and if no
        // login result was stored, a success reply is dropped too.
        if (afterLoginRet != null && view != null) {
            switch (afterLoginRet.errcode) {
                case 0:
                    if (loginResult != null) {
                        loginResult.imid = afterLoginRet.imid;
                        loginResult.impwd = afterLoginRet.impwd;
                        finishLogin(loginResult);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestFinished() {
        if (view != null) {
            view.stopLoadingView();
        }
    }

    @Override
    public void onCheckVcodeResult(BaseBean bean) {
        if (view != null) {
            if (bean != null && bean.errcode == 0) {
                view.onCheckVcodeSucess();
            } else if (bean != null && bean.errcode != 0) {
                ToastUtils.showCenterToast(getContext(), bean.errmsg);
            }
        }
    }

    @Override
    public void onGraphCodeNetworkError() {
        ToastUtils.showCenterToastRes(getContext(), com.ralvodor.wallet.R.string.network_unavailable);
    }

    @Override
    public void onVerifyCodeNetworkError() {
        ToastUtils.showCenterToastRes(getContext(), com.ralvodor.wallet.R.string.network_unavailable);
    }

    @Override
    public void onGetVerifyCodeResult(BaseBean bean) {
        if (view != null) {
            if (bean != null && bean.errcode == 0) {
                ToastUtils.showCenterToastRes(getContext(), R.string.auth_code_has_send_sucess);
            } else if (bean != null && bean.errcode != 0) {
                ToastUtils.showCenterToast(getContext(), bean.errmsg);
            }
        }
    }

    @Override
    public void loadGraphCode(String mobile, final int graphCodeType) {
        // On success the captcha id is stored before the image load starts, so it is already set
        // when the picture appears; an error reply shows the errmsg and leaves the previous id in
        // place.
        verificationModel.getGraphCodeId(mobile, graphCodeType, new HttpCallback2() {
            @Override
            public void onSuccess(int what, String response) {
                GraphCodeIdBean graphCodeIdBean = GsonUtil.fromJson(response, GraphCodeIdBean.class);
                if (graphCodeIdBean.errcode == 0 && graphCodeIdBean.extData != null) {
                    captchaId = graphCodeIdBean.extData.captchaId;
                    loadGraphCodeImage(graphCodeIdBean.extData.captchaURL);
                } else {
                    ToastUtils.showCenterToast(getContext(), graphCodeIdBean.errmsg);
                }
            }

            @Override
            public void onFailure(int what, Throwable e) {
                ToastUtils.showToastRes(getContext(), com.ralvodor.wallet.R.string.network_unavailable);
            }
        });
    }

    @Override
    public void loadGraphCodeImage(String url) {

        // parseNetworkResponse runs on the raw response before onResponse gets its return value.
        verificationModel.loadGraphCodeImage(url, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {

                String contentType = response.headers().get("Content-Type");
                Object result = null;
                // The match is exact, so "image/png" or "image/jpeg; charset=binary" is read as
                // text and handled in onResponse as a JSON error body.
                if ("image/jpeg".equals(contentType)) {
                    try {
                        // A decode failure leaves the result null, and onResponse then ignores it,
                        // so neither an image nor a toast appears.
                        result = decodeBitmap(response, i);
                    } catch (Exception e) {
                        // a failed decode leaves the result null
                    }

                } else {
                    result = response.body().string();
                }
                return result;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Dropping the id means a later sendVerifyCode sends null rather than an id whose
                // image was never shown.
                captchaId = null;
                ToastUtils.showCenterToastRes(getContext(), com.ralvodor.wallet.R.string.network_unavailable);
            }

            @Override
            public void onResponse(Object response, int id) {
                if (view != null && response != null) {
                    if (response instanceof Bitmap) {
                        view.setGraphCode((Bitmap) response);
                    } else if (response instanceof String) {
                        // A text body is treated as an error JSON: the id is discarded and the
                        // parsed errmsg is shown.
                        captchaId = null;
                        com.ralvodor.sharelibrary.base.BaseBean bean = GsonUtil.fromJson((String) response, com.ralvodor.sharelibrary.base.BaseBean.class);
                        if (bean != null) {
                            ToastUtils.showCenterToast(getContext(), bean.errmsg);
                        }
                    }
                }
            }
        });
    }

    @Override
    public Bitmap decodeBitmap(Response response, int i) throws Exception {
        // Decodes straight from the body stream; BitmapFactory returns null if the bytes do not
        // form an image.
        return BitmapFactory.decodeStream(response.body().byteStream());
    }

    @Override
    public boolean validateGraphCode(String graphCode) {
        //图形验证码
        boolean ok = false;
        if (TextUtils.isEmpty(graphCode)) {
            ToastUtils.showToastRes(getContext(), com.ralvodor.wallet.R.string.bm_graphCode_verify_err1);
        } else if (!(graphCode.length() >= 4 && graphCode.length() <= 6)) {
            ok = false;
            ToastUtils.showToastRes(getContext(), com.ralvodor.wallet.R.string.bm_graphCode_verify_err2);
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Acts only on a non-null event whose actionType is not 1: it forwards to the view and then
     * posts LoginSuccessEvent; a null event or actionType 1 does nothing.
     */
    public void handleLoginSuccess(Context context, ManagerEventBean managerEventBean, String userId, String imPassword, boolean needRefetchNewVersion) {
        if (managerEventBean != null && managerEventBean.actionType != 1) {
            view.onLoginSuccess(context, managerEventBean, userId, imPassword, needRefetchNewVersion);
            EventBus.post(new LoginSuccessEvent());
        }
    }

    public void sendVerifyCode(String phone, String graphCode, int graphCodeType) {
        // Sends the captchaId left by the last loadGraphCode or image load together with the typed
        // graph code.
        verificationModel.sendVerifyCode(phone, graphCode, captchaId, graphCodeType, new HttpCallback2() {
            @Override
            public void onSuccess(int what, String response) {
                BaseBean baseBean = GsonUtil.fromJson(response, BaseBean.class);
                if (baseBean.errcode == 0) {
                    ToastUtils.showCenterToastRes(getContext(), com.ralvodor.wallet.R.string.bm_send_verify_code_success);
                    view.onGetVerifyCodeSuccess();
                } else {
                    ToastUtils.showCenterToast(getContext(), baseBean.errmsg);
                    if (baseBean.errcode == 300001 || baseBean.errcode == 300002 || baseBean.errcode == 300003) {
                        // 图形验证码已经无效,刷新图形验证码
                        view.onGraphCodeInvalid();
                    }
                }
            }

            @Override
            public void onFailure(int what, Throwable e) {

            }
        });
    }

    /**
     * The credentials are read before the IM login call. The account save and the contact refresh
     * run 1000 ms after that call instead of right away.
     */
    private void finishLogin(LoginParseBean loginParseBean) {
        final String imid = loginParseBean.imid;
        final String impwd = loginParseBean.impwd;
        ChatHelper.loginHuanxin(getContext(), imid, impwd);
        RunnableScheduler.runDelayed(new Runnable() {
            @Override
            public void run() {
                saveLoginInfo(loginParseBean);
                ContactInfoManager.getInstance().refresh(true);
            }
        }, 1000L);
    }
}
