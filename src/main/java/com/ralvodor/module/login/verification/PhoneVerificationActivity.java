/*
 * Runs the phone verification screen, where the user enters a phone number, a picture captcha and
 * an SMS code. Each click goes to the presenter, which checks the inputs and sends the requests.
 * The presenter then calls back through VerificationView to show the captcha bitmap, start the
 * resend countdown, clear fields or move on to the next screen. CountDownUtil reports each tick to
 * onCountDown, and onDestroy saves the remaining seconds with an exit timestamp. restoreCountDown,
 * called from processBiz, reads them back so a reopened screen keeps the resend button locked.
 * processBiz uses views found in findViewById, so it must run after it.
 */
package com.ralvodor.module.login.verification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.toast.CountDownUtil;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.SettingChangePasswordActivity;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.wallet.R;

import app.prefs.PrefsHelper;

/**
 * 手机验证
 */
public class PhoneVerificationActivity extends FrameBaseActivity implements VerificationContract.VerificationView, CountDownUtil.CountDownListener {

    private static final long countDownMillis = 60000L;

    private TextView backText, leftText, rightText;

    private View parentView;
    private View loadingView, emptyView;

    private RelativeLayout graphCodeLayout, phoneLayout, verifyCodeLayout, layoutRoot;
    private ImageView graphCodeImage;
    private TextView getVerifyCodeText;

    private ImageView refreshButton;

    private EditText phoneEdit;
    private ImageView phoneClearButton;

    private EditText graphCodeEdit;
    private ImageView graphCodeClearButton;

    private EditText verifyCodeEdit;
    private ImageView verifyCodeClearButton;

    private Button okButton;

    private View footerView;

    private VerificationPresenterImpl presenter;

    /**
     * 校验类型
     */
    private int verificationType;
    /**
     * Phone number from the launching intent; it fills the phone field and goes into the first
     * captcha request.
     */
    private String mobile;

    private int fragmentTabType;

    /**
     * Set by onCountDown and zeroed by onCountDownCompleted; onDestroy saves it, and a saved value
     * of 0 or 1 means there is no countdown to resume.
     */
    private int remainingSeconds;// 剩余秒数

    @Override
    protected void loadLayout() {
        setContentView(R.layout.bm_activity_phone_verification);
    }

    @Override
    protected void findViewById() {

        parentView = findViewById(com.ralvodor.teacher.R.id.rel_parent);
        graphCodeLayout = findViewById(R.id.rel_graph_code);
        graphCodeImage = findViewById(R.id.iv_graph_code);
        refreshButton = findViewById(R.id.iv_refresh);
        getVerifyCodeText = findViewById(R.id.tv_get_verify_code);
        okButton = findViewById(R.id.btn_ok);

        leftText = findViewById(R.id.tv_left);
        backText = findViewById(R.id.tv_back);
        rightText = findViewById(R.id.tv_right);

        phoneLayout = findViewById(R.id.edit_phone);
        graphCodeLayout = findViewById(R.id.edit_graph_code);
        verifyCodeLayout = findViewById(R.id.edit_verify_code);

        // Each of the three rows inflates the same layout, so each row's edit box and clear button
        // are found inside that row by the shared ids edit_content and btn_cancel.
        phoneEdit = phoneLayout.findViewById(R.id.edit_content);
        phoneEdit.setHint(R.string.bm_input_phone_number);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneClearButton = phoneLayout.findViewById(R.id.btn_cancel);

        graphCodeEdit = graphCodeLayout.findViewById(R.id.edit_content);
        graphCodeEdit.setHint(R.string.bm_input_graph_code);
        graphCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        graphCodeClearButton = graphCodeLayout.findViewById(R.id.btn_cancel);

        verifyCodeEdit = verifyCodeLayout.findViewById(R.id.edit_content);
        verifyCodeEdit.setHint(R.string.bm_input_verify_code);
        verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        verifyCodeClearButton = verifyCodeLayout.findViewById(R.id.btn_cancel);

    }

    @Override
    protected void setListener() {
        // Every registered view reports to onClick in this activity, which branches on the view
        // id.
        okButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        getVerifyCodeText.setOnClickListener(this);
        backText.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // The activity is both the context and the view, and the presenter must exist before any
        // of the calls below.
        presenter = new VerificationPresenterImpl(this, this);
        // Must run before the prefill and the captcha request, since both use mobile and
        // verificationType.
        readIntentExtras();
        if (!TextUtils.isEmpty(mobile)) {
            phoneEdit.setText(mobile);
            phoneEdit.setSelection(mobile.length());
        }
        presenter.refreshGraphCode(mobile, verificationType);
        restoreCountDown();
    }

    /**
     * 恢复定时器
     */
    private void restoreCountDown() {
        // Worked case: 45 seconds are saved and the screen was closed 20500 ms ago; 20500 < 45000,
        // so 45 - 20 = 25 seconds remain and the countdown restarts at 25. An exit at least 45000
        // ms ago, or a saved value of 0 or 1, starts nothing.
        int lastCountDownDownTimeRemain = PrefsHelper.getInt("PHONE_VERIFICATION_REMAIN_TIME", 0);
        if (lastCountDownDownTimeRemain > 1) {
            String lastCountDownMillisExitTime = PrefsHelper.getString("PHONE_VERIFICATION_LAST_TIME_EXIT", "");
            if (!TextUtils.isEmpty(lastCountDownMillisExitTime)) {
                long exitMillis = System.currentTimeMillis() - StringUtils.parseLong(lastCountDownMillisExitTime);
                if (exitMillis < lastCountDownDownTimeRemain * 1000L) {
                    lastCountDownDownTimeRemain = lastCountDownDownTimeRemain - (int) (exitMillis / 1000L);
                    if (lastCountDownDownTimeRemain > 1) {
                        // Greys and disables the button before the countdown util starts writing
                        // into the same text view.
                        setGetCodeButtonState(true);
                        CountDownUtil.startCountDown(getApplicationContext(), getVerifyCodeText, R.string.bm_count_down_text, 0, lastCountDownDownTimeRemain, this);
                    }
                }
            }
        }
    }

    @Override
    public void refresh(Object... param) {

    }

    private void readIntentExtras() {
        mobile = getIntent().getStringExtra("mobile");
        verificationType = getIntent().getIntExtra("VERIFICATON_TYPE", 0);
        fragmentTabType = getIntent().getIntExtra("FRAGMENT_TAB_TYPE", -1);
    }

    @Override
    public void onClick(View v) {
        // All three fields are read on every click, whichever view was pressed.
        final String mobile = phoneEdit.getText().toString();
        final String graphCode = graphCodeEdit.getText().toString();
        final String verifyCode = verifyCodeEdit.getText().toString();

        if (v.getId() == R.id.iv_refresh) {
            presenter.refreshGraphCode(mobile, verificationType);
        } else if (v.getId() == R.id.tv_get_verify_code) {
            // Each validator shows its own toast on failure, and the && stops at the first
            // failure, so the user sees one message at a time.
            if (presenter.isMobileValid(mobile) && presenter.isGraphCodeValid(graphCode)) {
                presenter.requestVerifyCode(mobile, graphCode, verificationType);
            }
        } else if (v.getId() == R.id.btn_ok) {
            // The captcha field must pass its check on submit too, even though only the phone and
            // SMS code are sent.
            if (presenter.isMobileValid(mobile) && presenter.isGraphCodeValid(graphCode) && presenter.isVerifyCodeValid(verifyCode)) {
                submitVerification(mobile, verifyCode);
            }
        } else if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.tv_right) {
            PublicUtils.openTermsPage(PhoneVerificationActivity.this);
        }
    }

    private void submitVerification(String mobile, String verifyCode) {
        presenter.submitVerifyCode(mobile, verifyCode, verificationType);
    }

    /**
     * 设置获取验证码按钮状态
     */
    private void setGetCodeButtonState(boolean b) {
        // true means a countdown is running: grey text, not clickable, label cleared. false
        // restores the blue, clickable "get code" label.
        getVerifyCodeText.setTextColor(b ? getResources().getColor(R.color._999999) : getResources().getColor(R.color._2d66a9));
        getVerifyCodeText.setClickable(!b);
        getVerifyCodeText.setText(b ? "" : getString(R.string.bm_get_verify_code));
    }

    @Override
    public void setGraphCode(Bitmap graphCode) {
        graphCodeImage.setImageBitmap(graphCode);
    }

    @Override
    public void toChangePasswordActivity(String mobile, String vcode) {
        Intent intent = new Intent();
        intent.setClass(PhoneVerificationActivity.this, SettingChangePasswordActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("vcode", vcode);
        intent.putExtra("isLoginEnter", true);
        startActivityForResult(intent, 888);
    }

    @Override
    public void changeMobileNumberSuccess() {
        //提示修改成功，并把新手机号作为结果返回
        ToastUtils.showToastRes(PhoneVerificationActivity.this, R.string.update_success);
        Intent mIntent = new Intent(PhoneVerificationActivity.this, UserSettingAct.class);
        // The presenter writes the new number under "mobile" just before it calls this method, so
        // this reads the number that was just confirmed.
        mIntent.putExtra("phone", PrefsHelper.getString("mobile", ""));
        setResult(1003, mIntent);
        finish();
    }

    /**
     * 图形验证码过期
     */
    @Override
    public void onGraphCodeInvalid() {
        // The captcha entry no longer matches any valid id, so the field is cleared and a new id
        // and image are requested for the current phone text.
        graphCodeEdit.setText("");
        String mobile = phoneEdit.getText().toString();
        presenter.refreshGraphCode(mobile, verificationType);
    }

    @Override
    public void onCheckVerifyCodeByBizTypeFail() {
        // The server rejected the SMS code, so both codes are cleared and a new captcha is fetched
        // for the next try.
        graphCodeEdit.setText("");
        verifyCodeEdit.setText("");
        String mobile = phoneEdit.getText().toString();
        presenter.refreshGraphCode(mobile, verificationType);
    }

    @Override
    public void onGetVerifyCodeSuccess() {
        // A fresh request always locks the button for 60 seconds; restoreCountDown calls the same
        // util with the saved seconds instead.
        int tm = 60;
        setGetCodeButtonState(true);
        CountDownUtil.startCountDown(getApplicationContext(), getVerifyCodeText, R.string.bm_count_down_text, 0L, tm, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is stopped, then the exit time and the seconds left are written
        // synchronously so that the next instance can compute how much lock time is left.
        CountDownUtil.cancelCountDown();
        PrefsHelper.putStringSync("PHONE_VERIFICATION_LAST_TIME_EXIT", "" + System.currentTimeMillis());
        PrefsHelper.putIntSync("PHONE_VERIFICATION_REMAIN_TIME", remainingSeconds);
        AppLogger.logInfo("CountDownHelper->cancelSubscribe");
    }

    @Override
    public void onCountDownCompleted() {
        AppLogger.logInfo("CountDownHelper->onCountDownCompleted");
        // Zeroed so that onDestroy saves nothing for restoreCountDown to resume.
        remainingSeconds = 0;
        if (null != getVerifyCodeText) {
            // The null check guards a destroyed view; the button turns clickable again one second
            // after the last tick.
            getVerifyCodeText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setGetCodeButtonState(false);
                }
            }, 1000l);
        }


    }

    @Override
    public void onCountDown(int time) {
        AppLogger.logInfo("CountDownHelper->onCountDown=" + time);
        // A tick of 1 is saved as 0, matching restoreCountDown, which only resumes values above 1.
        remainingSeconds = time == 1 ? 0 : time;
    }
}
