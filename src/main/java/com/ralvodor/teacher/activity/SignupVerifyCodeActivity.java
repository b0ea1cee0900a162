/*
 * Checks an SMS verification code for a phone number passed in from the previous screen, in login
 * or update-phone mode. The first tap on resend starts a one-second timer that counts down from 60
 * and re-enables resend when it reaches zero. Each tap resets the count and requests a new code.
 * The click handler, the timer task and the callback share countdown, firstResend and codeSent.
 * Submitting in login mode saves the returned tokens and opens the change-password screen. In
 * update-phone mode it saves the new mobile and returns result 999 to the caller. When only
 * isRegister is set, no code request or submit is sent.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.bean.UpdateUserBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.v3.GetVCodeParseBean;
import com.ralvodor.parseBean.v3.ResetPwdParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.RoundButton;

import java.util.Timer;
import java.util.TimerTask;

public class SignupVerifyCodeActivity extends FrameBaseActivity {

    /**
     * Dispatches responses for all four endpoints by request id.
     */
    private HttpCallback requestCallback = new VerifyCodeCallback();

    private boolean isLogin = false;
    private boolean isRegister = false;
    private boolean isSocial = false;
    /**
     * Set only when the SMS-help link is tapped; starts at 0.
     */
    private int classType;

    @Override protected void loadLayout() {
        setContentView(R.layout.activity_signup_verifycode);
    }

    private TextView titleText;

    private View backButton;

    private EditText codeInput;
    private TextView backText;

    @Override protected void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        backButton = findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) findViewById(R.id.text_back);
        phoneNumberText = (TextView) findViewById(R.id.phone_number);
        nextButton = (RoundButton) findViewById(R.id.roundbtn_next);
        resendButton = (TextView) findViewById(R.id.btn_resend);
        codeInput = (EditText) findViewById(R.id.edit_verify);
    }

    @Override protected void setListener() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
    }

    @Override protected void processBiz() {
        titleText.setText(R.string.verifycode_title);
        backButton.setVisibility(View.VISIBLE);
        backText.setText(R.string.btn_pre);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.requestFocus();
        codeInput.setHint(R.string.verifycode_input_hint);
        PublicUtils.showKeyboardDelayed(this, codeInput);
        nextButton.setText(R.string.btn_next);
        isSocial = getIntent().getBooleanExtra("is_social", false) ? true : false;
        // phone must be set before showPhoneTip, which formats it into the tip text and reads it
        // in the link handler.
        phone = getIntent().getStringExtra("phone");
        smsCenterNum = getIntent().getStringExtra("SMSCenterNum");
        updatePhone = getIntent().getBooleanExtra("updatePhone", false);
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        showPhoneTip();
    }

    private void showPhoneTip() {
        String text1 = getString(R.string.verifycode_phone_tip, phone);
        String text2 = getString(R.string.verifycode_help_sendsmsverify);
        AppLogger.logInfo("text2==" + text2);
        SpannableString ss = new SpannableString(text1 + text2);
        // Only the help text after the phone tip is a link. The mode is chosen in the order
        // register, then login, then update phone. If no flag is set, the last value stays, which
        // is 0 at first.
        ss.setSpan(new LinkSpan(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(SignupVerifyCodeActivity.this, RegSMSVerifyActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("SMSCenterNum", smsCenterNum);
                // 0: register, 1: login, 2: update phone
                if (isRegister) {
                    classType = 0;
                } else if (isLogin) {
                    classType = 1;
                } else if (updatePhone) {
                    classType = 2;
                }
                intent.putExtra("Classtype", classType);
                startActivityForResult(intent, 888);
            }
        }, 3), text1.length(), text1.length() + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneNumberText.setMovementMethod(LinkMovementMethod.getInstance());
        phoneNumberText.setText(ss);
        // Built hidden; the timer task shows it on the first tick where the countdown is still
        // above zero.
        phoneNumberText.setVisibility(View.GONE);
    }

    @Override public void refresh(Object... param) {

    }

    /**
     * A single background thread drives the countdown; the task switches to the UI thread because
     * it changes views.
     */
    private Timer timer = new Timer();

    // Ticks once per second; re-enables the resend button when the countdown runs out.
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Decrements on every tick, even after zero, so the value keeps falling below
                    // zero and the re-enable branch simply repeats. For example, a resend sets 60,
                    // the first tick shows "59秒", and the sixtieth tick reaches 0 and re-enables
                    // resend.
                    countdown--;
                    // The task is scheduled only after firstResend is cleared, so this check
                    // passes on every tick.
                    if (!firstResend) {
                        if (countdown <= 0) {
                            resendButton.setText(R.string.verifycode_resend);
                            resendButton.setEnabled(true);
                            resendButton.setTextColor(getResources().getColor(
                                    R.color.text_special_link));
                            resendButton.setClickable(true);
                        } else {
                            resendButton.setText(countdown + "秒");
                            resendButton.setEnabled(false);
                            resendButton.setTextColor(getResources().getColor(
                                    R.color.c6));
                            phoneNumberText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    };

    @Override protected void onDestroy() {
        // Cancels the timer thread and the task, and sets both to null so the resend branch can no
        // longer schedule them.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        super.onDestroy();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.roundbtn_next:
                // Next requires at least one resend tap and a code longer than three characters:
                // "123" is rejected and "1234" passes. It submits only in login or update-phone
                // mode.
                if (!codeSent) {
                    ToastUtils.showCenterToast(SignupVerifyCodeActivity.this, getString(R.string.verifycode_get_code));
                } else if (getVerifyCode().length() <= 3) {
                    ToastUtils.showCenterToast(SignupVerifyCodeActivity.this, getString(R.string.verifycode_empty));
                } else if (isLogin || updatePhone) {
                    submitVerifyCode();
                }
                break;
            case R.id.btn_resend:
                if (!UiUtils.isNetworkConnected(this)) {
                    ToastUtils.showCenterToast(SignupVerifyCodeActivity.this, getString(R.string.check_net_error));
                    return;
                }
                // A TimerTask can be scheduled only once, so firstResend limits scheduling to the
                // first tap. Later taps just reset countdown to 60 and let the running timer
                // continue.
                if (firstResend) {
                    firstResend = false;
                    if(timer != null && timerTask != null){
                        timer.schedule(timerTask, 1000, 1000);
                    }
                }
                codeSent = true;
                countdown = countdownTotal;
                // codeSent is true here, so resend becomes unclickable until a tick sees the
                // countdown at zero or below.
                resendButton.setClickable(!codeSent);
                requestVerifyCode();
                break;
        }
    }

    private int countdownTotal = 60;

    private boolean firstResend = true;

    private void requestVerifyCode() {
        RequestParams request = new RequestParams();
        request.addParam("mobile", phone);
        // Update-phone mode takes precedence here over login mode, which is the reverse of
        // submitVerifyCode.
        if (updatePhone) {
            HttpClient.getInstance().request(R.string.teacher_member_getvcode, request, requestCallback);
        } else if (isLogin) {
            HttpClient.getInstance().request(R.string.teacher_account_getvcode, request, requestCallback);
        }
    }

    private void submitVerifyCode() {
        RequestParams request = new RequestParams();
        request.addParam("mobile", phone);
        // The code is added with addParamValue, unlike mobile, and read fresh from the input
        // field.
        request.addParamValue("vcode", getVerifyCode());
        if (isLogin) {
            HttpClient.getInstance().request(R.string.teacher_account_password, request, requestCallback);
        } else if (updatePhone) {
            HttpClient.getInstance().request(R.string.teacher_member_updatemobile, request, requestCallback);
        }
    }

    /**
     * Passes the same number and code that were just verified, plus whether the flow started from
     * login.
     */
    private void openChangePassword() {
        Intent intent = new Intent();
        intent.setClass(SignupVerifyCodeActivity.this, SettingChangePasswordActivity.class);
        intent.putExtra("mobile", phone);
        intent.putExtra("vcode", getVerifyCode());
        intent.putExtra("isLoginEnter", isLogin);
        startActivityForResult(intent, 888);
    }

    private String getVerifyCode() {
        return codeInput.getText().toString();
    }

    private class VerifyCodeCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int id, String res) {
            switch (id) {
                case R.string.teacher_account_getvcode:
                case R.string.teacher_member_getvcode:
                    GetVCodeParseBean getVCodeParseBean = GsonUtil.fromJson(res, GetVCodeParseBean.class);
                    if (getVCodeParseBean != null) {
                        // On success nothing changes on screen, and the countdown started by the
                        // tap keeps running.
                        if (getVCodeParseBean.errcode == 0) {
                            AppLogger.logInfo("getVCodeParseBean == " + getVCodeParseBean);

                        } else {
                            // Setting countdown to 0 makes the next tick drop it to -1 and
                            // re-enable resend at once, instead of waiting out the 60 seconds.
                            countdown = 0;
                            ToastUtils.showToastLong(SignupVerifyCodeActivity.this, getVCodeParseBean.errmsg);
                        }
                    }
                    break;
                case R.string.teacher_account_password:
                    handleResetPwdResult(res);
                    break;
                case R.string.teacher_member_updatemobile:
                    handleUpdateUserResult(res);
                    break;
            }
        }

        @Override
        public void onFailure(int id, Throwable error) {
            // Only the code requests handle failure; a failed password or mobile-update request
            // shows nothing here.
            switch (id) {
                case R.string.teacher_account_getvcode:
                case R.string.teacher_member_getvcode:
                    ToastUtils.showToastLong(SignupVerifyCodeActivity.this, "请求失败！");
                    countdown = 0;
                    break;
            }
        }
    }

    private void handleResetPwdResult(String data) {
        ResetPwdParseBean resetPwdParseBean = GsonUtil.fromJson(data, ResetPwdParseBean.class);
        // A response that cannot be parsed is treated as errcode -1 with no message and goes to
        // HttpErrorHandler.
        int errcode = resetPwdParseBean == null ? -1 : resetPwdParseBean.errcode;
        String errmsg = resetPwdParseBean == null ? null : resetPwdParseBean.errmsg;
        if (errcode == 0) {
            if (resetPwdParseBean != null) {
                // The three preferences are written synchronously, so they are stored before the
                // change-password screen opens.
                PrefsHelper.putStringSync("accesstoken", resetPwdParseBean.accesstoken);
                PrefsHelper.putStringSync("openid", resetPwdParseBean.openid);
                PrefsHelper.putStringSync("mobile", resetPwdParseBean.mobile);
                openChangePassword();
            }
        } else {
            HttpErrorHandler.showErrorToast(getApplicationContext(), errcode, errmsg);
        }
    }

    private void handleUpdateUserResult(String data) {
        UpdateUserBean updateUserBean = GsonUtil.fromJson(data, UpdateUserBean.class);
        // errcode is 0 only when the bean was parsed, so the success branch can read it without a
        // null check.
        int errcode = updateUserBean == null ? -1 : updateUserBean.errcode;
        String errmsg = updateUserBean == null ? null : updateUserBean.errmsg;
        if (errcode == 0) {
            PrefsHelper.putStringSync("accesstoken", updateUserBean.accesstoken);
            // Stores the number verified here, not one from the server. SignupPhoneActivity reads
            // this preference after receiving 999.
            PrefsHelper.putStringSync("mobile", phone);
            ToastUtils.showToastRes(SignupVerifyCodeActivity.this, R.string.update_success);
            setResult(999);
            finish();
        } else {
            ToastUtils.showToastLong(SignupVerifyCodeActivity.this, errmsg);
        }
    }

    private String phone;

    private String smsCenterNum;

    private RoundButton nextButton;

    /**
     * -1 until the first resend tap sets it to countdownTotal.
     */
    private int countdown = -1;

    private TextView resendButton, phoneNumberText;

    /**
     * Set by the first resend tap and never cleared, so it only means a code was requested at
     * least once.
     */
    private boolean codeSent;

    private boolean updatePhone = false;


}
