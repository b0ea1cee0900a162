/*
 * Second step of sign-up: it collects a nickname and a password in a two-field input and reads the
 * phone number, verification code, check code and two flags from the launching intent. The next
 * button runs validation and shows the first failed rule in a reused confirmation dialog, and the
 * back button closes the screen.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.parseBean.SignupParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ComplexEditUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.dialog.DialogConfirmBean;

/**
 * 注册第二页面--- 密码界面
 */
public class SignupPasswordActivity extends FrameBaseActivity {
    private View leftButton;// 返回按钮
    private TextView titleText;// 标题
    private TextView backText;
    private RoundButton nextButton;// 下一步按钮
    private ComplexEditUtil complexInput; //昵称和密码输入
    private String code; // 验证码
    private String vsCode; // 验证码校验码
    private String phone; // 手机号
    /**
     * Both flags default to false when the intent omits them.
     */
    private boolean isRegister = false;
    private boolean isSocial = false;
    /**
     * Created on first use and reused for every later message.
     */
    private DialogConfirmBean confirmDialog;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_signup_password);
    }

    @Override
    protected void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) findViewById(R.id.text_back);
        nextButton = (RoundButton) findViewById(R.id.roundbtn_next);
        complexInput = new ComplexEditUtil(this, findViewById(R.id.lin_complex_input));
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        leftButton.setVisibility(View.VISIBLE);

        nextButton.setText(R.string.btn_next);
        titleText.setText(R.string.signuppassword_title);
        backText.setText(R.string.btn_pre);
        complexInput.bindHints(new ComplexEditUtil.EditBean(getString(R.string.signuppassword_name)),
                new ComplexEditUtil.EditBean(getString(R.string.signuppassword_pwd)));
        // The second field is the password, so its text is masked.
        complexInput.getSecondEditText().setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
        vsCode = intent.getStringExtra("vsCode");
        isRegister = intent.getBooleanExtra("isRegister", false);
        isSocial = intent.getBooleanExtra("is_social", false);
        // Opens the keyboard on the nickname field after a delay.
        PublicUtils.showKeyboardDelayed(this, complexInput.getFirstEditText());
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.roundbtn_next:
                if (!validateInput()) {
                    return;
                }
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;
        }
    }

    /**
     * 验证昵称和密码合法性
     */
    private boolean validateInput() {
        int length1 = complexInput.getFirstText().length();
        int length2 = complexInput.getSecondText().length();
        boolean result = false;
        if (length1 == 0) {
            showErrorDialog(getString(R.string.userinfo_class_nick));
        } else if (length2 == 0) {
            showErrorDialog(getString(R.string.signuppassword_err2));
        } else if (length2 < 6 || length2 > 16) {
            showErrorDialog(getString(R.string.signuppassword_err3));
        } else {
            if (length1 < 2 || length1 > 8){
                showErrorDialog(getString(R.string.userinfo_err_2));
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 显示错误提示
     */
    private void showErrorDialog(String msg) {
        showDialog(msg, 1);
    }

    /**
     * Overwrites the shared bean's content and button type on each call before showing it.
     */
    private void showDialog(String mContent, int btnType) {
        if (confirmDialog == null) {
            confirmDialog = new DialogConfirmBean();
        }
        confirmDialog.mContent = mContent;
        confirmDialog.btnType = btnType;
        showDialogConfirm(confirmDialog);
    }

    /**
     * 储存登陆信息
     */
    private void saveLoginInfo(SignupParseBean bean) {
        PrefsHelper.putStringSync("accesstoken", bean.accesstoken);
        PrefsHelper.putBooleanSync("hasLogin", true);
        PrefsHelper.putStringSync("openid", bean.openid);
        PrefsHelper.putStringSync("email", bean.email);
        PrefsHelper.putStringSync("mobile", bean.mobile);
        PrefsHelper.putStringSync("CHAT_HUANLIAO_USERNAME", bean.imid);
        PrefsHelper.putStringSync("CHAT_HUANLIAO_PASSWORD", bean.impwd);
        PrefsHelper.putStringSync("user_nick_temp", "");
        PrefsHelper.putStringSync("user_photo_temp", "");
    }
}
