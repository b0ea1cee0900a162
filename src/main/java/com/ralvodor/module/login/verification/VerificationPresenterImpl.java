/*
 * Turns view actions into API calls and parses their JSON or image responses. The captcha flow has
 * two steps: refreshGraphCode fetches an id and URL, stores captchaId, then loadGraphCode fetches
 * the image for the view. requestVerifyCode sends the stored captchaId, so a captcha must be
 * refreshed first, and a failed or non-image load clears it. submitVerifyCode branches on the
 * endpoint id to the reset-password or change-mobile handler. Each handler stores the returned
 * token in PrefsHelper before calling back the view.
 */
package com.ralvodor.module.login.verification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralvodor.bean.UpdateUserBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.parseBean.v3.ResetPwdParseBean;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.bean.GraphCodeIdBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.wallet.R;
import com.zhy.http.okhttp.callback.Callback;

import app.prefs.PrefsHelper;

import okhttp3.Call;
import okhttp3.Response;

public class VerificationPresenterImpl implements VerificationContract.VerificationPresenter {

    private Context context;
    private VerificationContract.VerificationView view;
    private VerificationApiClient api;

    /**
     * Set by a successful captcha id response, cleared when the image load fails or returns text,
     * and read by requestVerifyCode.
     */
    private String captchaId;

    public VerificationPresenterImpl(Context context, VerificationContract.VerificationView view) {
        this.context = context;
        this.view = view;
        api = new VerificationApiClient();
    }

    @Override
    public void refreshGraphCode(String mobile, int type) {
        api.getGraphCodeId(mobile, type, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String responseBean) {
                GraphCodeIdBean bean = GsonUtil.fromJson(responseBean, GraphCodeIdBean.class);
                // An id is accepted only when errcode is 0 and extData is present; otherwise the
                // server message is shown and the old captchaId stays.
                if (bean.errcode == 0 && bean.extData != null) {
                    captchaId = bean.extData.captchaId;
                    loadGraphCode(bean.extData.captchaURL);
                }else {
                    ToastUtils.showCenterToast(context, bean.errmsg);
                }
            }

            @Override
            public void onFailure(int code, Throwable error) {
                ToastUtils.showCenterToastRes(context, R.string.network_unavailable);
            }
        });
    }

    @Override
    public void loadGraphCode(String captchaURL) {
        api.loadGraphCodeImage(captchaURL, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // Only an exact "image/jpeg" header is decoded. Any other value, even with extra
                // parameters, is read as a text error body. Decode exceptions are swallowed, so
                // the result may be a null bitmap.
                if (TextUtils.equals("image/jpeg", response.headers().get("Content-Type"))) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = decodeGraphCode(response, id);
                    } catch (Exception e) {
                    }
                    return bitmap;
                } else {
                    return response.body().string();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The id is dropped because its image never reached the user.
                captchaId = null;
                ToastUtils.showCenterToastRes(context, R.string.network_unavailable);
            }

            @Override
            public void onResponse(Object response, int id) {
                // A null result, such as a failed decode, changes nothing on screen.
                if (response != null) {
                    if (response instanceof Bitmap) {
                        view.setGraphCode((Bitmap) response);
                    }else if (response instanceof String) {
                        // A text body means no image was served for this id, so the id is dropped
                        // and the server message is shown if it parses.
                        captchaId = null;
                        BaseBean bean = GsonUtil.fromJson((String) response, BaseBean.class);
                        if (bean != null) {
                            ToastUtils.showCenterToast(context, bean.errmsg);
                        }
                    }
                }
            }
        });
    }

	@Override
	public Bitmap decodeGraphCode(Response response, int id) throws Exception {
        // BitmapFactory.decodeStream returns null when the bytes are not an image it can decode.
        return BitmapFactory.decodeStream(response.body().byteStream());
	}

    @Override
    public boolean isMobileValid(String mobile) {
        // Only the length is checked: "" shows err1, a 10 digit number shows err2, and any 11
        // characters pass.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToastRes(context, R.string.bm_mobile_verify_err1);
        } else {
	        if(isMobileFormatValid(mobile)){
		        return true;
	        }
            ToastUtils.showToastRes(context, R.string.bm_mobile_verify_err2);
        }
        return false;
    }

	@Override
	public boolean isMobileFormatValid(String mobile) {
		return !TextUtils.isEmpty(mobile) && mobile.length() == 11;
	}

    @Override
    public boolean isGraphCodeValid(String graphCode) {
        if (TextUtils.isEmpty(graphCode)) {
            ToastUtils.showToastRes(context, R.string.bm_graphCode_verify_err1);
        } else if (graphCode.length() < 4 || graphCode.length() > 6) {
            ToastUtils.showToastRes(context, R.string.bm_graphCode_verify_err2);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean isVerifyCodeValid(String verifyCode) {
        // Any non-empty code passes; the server does the real check.
        boolean flag = false;
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToastRes(context, R.string.bm_verifyCode_verify_err1);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 请求验证码
     */
    @Override
    public void requestVerifyCode(String mobile, String graphCode, int type) {
        // Uses the captchaId stored by the last refresh.
        api.sendVerifyCode(mobile, graphCode, captchaId, type, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String responseBean) {
                BaseBean bean = GsonUtil.fromJson(responseBean, BaseBean.class);
                if (bean.errcode == 0) {
                    ToastUtils.showCenterToastRes(context, R.string.bm_send_verify_code_success);
                    view.onGetVerifyCodeSuccess();
                } else {
                    ToastUtils.showCenterToast(context, bean.errmsg);
                    // After the toast, these three codes make the view clear the captcha and load
                    // a new one.
                    if (bean.errcode == 300001 ||bean.errcode == 300002 ||bean.errcode == 300003 ) {//图形验证码失效
                        view.onGraphCodeInvalid();
                    }
                }
            }

            @Override
            public void onFailure(int code, Throwable error) {
                ToastUtils.showCenterToastRes(context, R.string.network_unavailable);
            }
        });
    }

    /**
     * 校验验证验证码
     */
    @Override
    public void submitVerifyCode(String mobile, String verifyCode, int type) {
        api.checkVerifyCode(context, mobile, verifyCode, type, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String responseBean) {
                // code 为请求所用接口的资源 id
                switch (code) {
                    case com.ralvodor.teacher.R.string.teacher_account_password:
                        onResetPasswordResult(responseBean, mobile, verifyCode);
                        break;
                    case com.ralvodor.teacher.R.string.teacher_member_updatemobile:
                        onChangeMobileResult(responseBean, mobile);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int code, Throwable error) {
                ToastUtils.showCenterToastRes(context, R.string.network_unavailable);
            }
        });
    }

    /**
     * 校验验证码
     */
    private void onChangeMobileResult(String responseBean, String mobile) {
        UpdateUserBean bean = GsonUtil.fromJson(responseBean, UpdateUserBean.class);
        // A response that cannot be parsed is ignored, with no toast.
        if (bean != null) {
            if (bean.errcode == 0) {
                //保存后台返回的accesstoken和新手机号
                PrefsHelper.putStringSync("accesstoken", bean.accesstoken);
                PrefsHelper.putStringSync("mobile", mobile);
                view.changeMobileNumberSuccess();
            } else {
                view.onCheckVerifyCodeByBizTypeFail();
                ToastUtils.showCenterToast(context, bean.errmsg);
            }
        }
    }

    /**
     * 验证码校验重置密码
     */
    private void onResetPasswordResult(String responseBean, String mobile, String vcode) {
        ResetPwdParseBean mResetPwdBean = GsonUtil.fromJson(responseBean, ResetPwdParseBean.class);
        if (mResetPwdBean.errcode == 0) {
            //要替换后台返回的accesstoken
            PrefsHelper.putStringSync("accesstoken", mResetPwdBean.accesstoken);
            PrefsHelper.putStringSync("openid", mResetPwdBean.openid);
            // The saved mobile comes from the response, while the next screen gets the number the
            // user typed.
            PrefsHelper.putStringSync("mobile", mResetPwdBean.mobile);
            view.toChangePasswordActivity(mobile, vcode);
        } else {
            view.onCheckVerifyCodeByBizTypeFail();
            ToastUtils.showCenterToast(context, mResetPwdBean.errmsg);
        }
    }
}
