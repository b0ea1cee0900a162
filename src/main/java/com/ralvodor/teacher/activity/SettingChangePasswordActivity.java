/*
 * Lets a teacher set a new password, typed twice into a two-field input, and posts it as the
 * teacher_changepassword request. findViewById binds the layout's views, and processBiz styles
 * both fields as passwords capped at 16 characters. In onClick the next button runs validateInput,
 * then submitChangePassword sends the request. ChangePasswordCallback handles the reply: on
 * errcode 0 it stores the returned token, openid and photo through saveLoginInfo. It then opens
 * the home screen when the isLoginEnter extra was true, or the login screen otherwise, and
 * finishes with result 999.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.parseBean.ModifyinfoBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ComplexEditUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.RoundButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 教师重置密码
 */
public class SettingChangePasswordActivity extends FrameBaseActivity {
    private ComplexEditUtil complexInput;
    private RoundButton nextButton;// 下一步
    private TextView backText;
    private TextView titleCenterText;
    private View navBackButton;
    /**
     * One callback instance serves every request from this screen; it switches on the request id,
     * so only the teacher_changepassword reply is acted on.
     */
    private HttpCallback callback = new ChangePasswordCallback();
    /**
     * Set from the intent extra in processBiz; true means the screen was reached from login, which
     * decides where a successful change leads and makes both back and success set the class home
     * guide flag.
     */
    private boolean isLoginEnter = false;
    private String verifyCode;

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn: {
                // Leaving by the back button from the login flow sets the same guide flag that a
                // successful change sets.
                if(isLoginEnter){
                    PrefsHelper.putBooleanSync("CAN_SHOW_CLASS_HOME_GUIDE", true);
                }
                finish();
                break;
            }
            case R.id.roundbtn_next: {
                String pwd = complexInput.getFirstText();
                String pwd_conf = complexInput.getSecondText();
                // The isEmpty check short-circuits, so an empty first field makes the button do
                // nothing; validateInput's empty-password toast is never reached from here.
                if(!TextUtils.isEmpty(pwd) && validateInput(true)){
                    if (pwd.equals(pwd_conf)) {
                        submitChangePassword();
                    } else {
                        ToastUtils.showCenterToast(this, getString(R.string.signuppassword_err4));
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_setting_changepassword);
    }

    @Override
    protected void findViewById() {
        navBackButton = findViewById(R.id.navi_bar_leftbtn);

        backText = (TextView) findViewById(R.id.text_back);
        titleCenterText = (TextView) findViewById(R.id.title_bar_center_text);

        nextButton = (RoundButton) findViewById(R.id.roundbtn_next);
        // The two stacked fields inside lin_complex_input hold the new password first and the
        // confirmation second, as processBiz binds their hints.
        complexInput = new ComplexEditUtil(this, findViewById(R.id.lin_complex_input));
    }

    @Override
    protected void setListener() {
        navBackButton.setVisibility(View.VISIBLE);
        navBackButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        };

        complexInput.setTextWatchers(watcher, watcher);
    }

    @Override
    protected void processBiz() {
        titleCenterText.setText(R.string.changepassword_title);

        // An optional backString extra relabels the back text; when it is absent or empty, the
        // generic previous label is used.
        String backStr = getIntent().getStringExtra("backString");
        if (TextUtils.isEmpty(backStr)) {
            backText.setText(R.string.btn_pre);
        } else {
            backText.setText(backStr);
        }

        complexInput.bindHints(new ComplexEditUtil.EditBean(getString(R.string.changepassword_new)), new ComplexEditUtil.EditBean(getString(R.string.changepassword_new_confirm)));
        complexInput.getFirstEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        complexInput.getSecondEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // LengthFilter also truncates pasted text, so pasting 20 characters keeps only the first
        // 16; validateInput's upper bound rechecks the length anyway.
        complexInput.getFirstEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        complexInput.getSecondEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        isLoginEnter = getIntent().getBooleanExtra("isLoginEnter", false);
    }

    /**
     * Checks the first field in order: empty, length outside 6–16, any CJK ideograph, then
     * mismatch with the confirmation. The first failing rule returns false. showMsg silences the
     * toasts of the first three rules but not the mismatch toast. Example: "abc12" has 5
     * characters and fails the length rule even if both fields match.
     */
    private boolean validateInput(boolean showMsg) {
        boolean flag = false;
        String pwd = complexInput.getFirstText();
        String pwd_conf = complexInput.getSecondText();
        int len = pwd.length();
        String str = complexInput.getFirstText();
        if (len == 0) {
            if (showMsg) {
                ToastUtils.showCenterToast(this, getString(R.string.signuppassword_err2));
            }
        } else if (len < 6 || len > 16) {
            if (showMsg) {
                ToastUtils.showCenterToast(this, getString(R.string.signuppassword_err3));
            }
        } else if (containsChinese(str)) {
            if (showMsg) {
                ToastUtils.showToastRes(this, R.string.password_chinese_exist);
            }
        } else if (!pwd.equals(pwd_conf)) {
            ToastUtils.showCenterToast(this, getString(R.string.signuppassword_err4));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * find() succeeds on any single character in U+4E00–U+9FA5 anywhere in the string, so
     * "abc中def" is rejected.
     */
    private boolean containsChinese(String s) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(s);
        return m.find();
    }

    /**
     * Matches exactly 11 digits starting with 13, 15 or 18, where after 15 any digit but 4 may
     * follow: "15012345678" passes and "15412345678" fails.
     */
    public boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private class ChangePasswordCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int id, String response) {
            switch (id) {
                case R.string.teacher_changepassword: // 修改密码
                    ModifyinfoBean sb = GsonUtil.fromJson(response, ModifyinfoBean.class);
                    // A null parse or a non-zero errcode is ignored: no toast is shown and the
                    // screen stays open.
                    if (sb != null && sb.errcode == 0) {

                        saveLoginInfo(sb);
                        AppLogger.logDebug(currentPageName + " mHandler", "" + sb);
                        SettingChangePasswordActivity pContext = SettingChangePasswordActivity.this;

                        Intent i = new Intent();
                        // The same Intent object is started below, so extras added after
                        // routeToHome still travel with it.
                        if (isLoginEnter) {
                            VersionRouter.routeToHome(pContext, i);//跳首页
                            i.putExtra("refresh", true);
                            i.putExtra("Class", "ClassHome");
                            PrefsHelper.putBooleanSync("CAN_SHOW_CLASS_HOME_GUIDE", true);
                            ToastUtils.showCenterToastRes(pContext, R.string.update_success);
                        } else {
                            // Replaces the intent with one for LoginActivity carrying finishOther.
                            i = new Intent(pContext, LoginActivity.class);
                            i.putExtra("finishOther", true);
                            ToastUtils.showCenterToastRes(SettingChangePasswordActivity.this, R.string.changepassword_tip_success);
                        }
                        ActivityLauncher.startActivity((Context) pContext, i);
                        // The result is set before finish so the calling screen receives 999.
                        SettingChangePasswordActivity.this.setResult(999);
                        SettingChangePasswordActivity.this.finish();
                    }

                    break;

                default:
                    break;
            }
        }
    }

    private void submitChangePassword() {
        RequestParams entity = new RequestParams();
        entity.setActivityShowLoading(this, true);
        entity.addParamValue("password", complexInput.getFirstText());
        if (verifyCode != null) {
            entity.addParam("vcode", verifyCode);
        }
        HttpClient.getInstance().request(R.string.teacher_changepassword, entity, callback);
    }

    /**
     * The token, openid and photo are always overwritten with the reply's values. The stored
     * mobile changes only when the intent carried a non-empty mobile extra; otherwise the earlier
     * value is kept.
     */
    private void saveLoginInfo(ModifyinfoBean sb) {
        PrefsHelper.putStringSync("accesstoken", sb.accesstoken);
        PrefsHelper.putStringSync("openid", sb.openid);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("mobile"))) {
            PrefsHelper.putStringSync("mobile", getIntent().getStringExtra("mobile"));
        }
        PrefsHelper.putStringSync("photo", sb.photo); // 头像地址
    }

}
