/*
 * Handles the second step of registration: the user picks a nickname and a password, which are
 * checked locally and then posted with the mobile and SMS code that LoginActivity passed in. On
 * success the mobile is saved to prefs and logout3 is called. LoginActivity is then started with
 * logout=true and the password, and this screen finishes. Both the back view and the Back key show
 * a confirm dialog, and only its button with tag 1 closes the screen.
 */
package com.ralvodor.module.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.prefs.PrefsHelper;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.RegisterAddParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordSettingAct extends FrameBaseActivity {
    private static final int TAG_CLEAR_NICK = 1;
    private static final int TAG_CLEAR_PASSWORD = 2;
    /**
     * Masked and plain-text password input types, which togglePasswordVisible swaps between.
     */
    private static final int INPUT_TYPE_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int INPUT_TYPE_VISIBLE_PASSWORD =
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    private EditText nicknameEdit, passwordEdit;
    private ImageView visibilityIcon;
    private Button submitButton;
    private View clearNicknameView, clearPasswordView, backView;
    private DialogConfirmBean unfinishDialog;
    /**
     * togglePasswordVisible negates this field on every call, whatever argument it receives.
     */
    private boolean passwordVisible = false;
    /**
     * Filled from the intent in processBiz and sent unchanged with the register request.
     */
    private String mobile = "";
    private String vcode = "";

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_password_setting);
    }

    @Override
    protected void findViewById() {
        backView = mFindViewById(com.ralvodor.wallet.R.id.tv_back);
        nicknameEdit = (EditText) mFindViewById(
                mFindViewById(R.id.edit_nickname),
                com.ralvodor.wallet.R.id.edit_content);
        clearNicknameView = mFindViewById(
                mFindViewById(R.id.edit_nickname),
                com.ralvodor.wallet.R.id.btn_cancel);
        passwordEdit = (EditText) mFindViewById(
                mFindViewById(R.id.edit_pwd),
                com.ralvodor.wallet.R.id.edit_content);
        clearPasswordView = mFindViewById(
                mFindViewById(R.id.edit_pwd),
                com.ralvodor.wallet.R.id.btn_cancel);

        visibilityIcon = (ImageView) mFindViewById(com.ralvodor.wallet.R.id.iv_icon);
        submitButton = (Button) mFindViewById(com.ralvodor.wallet.R.id.btn_ok);

        // Input filters cap the nickname at 10 characters and the password at 16, the same upper
        // limits that checkData enforces.
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        nicknameEdit.setFilters(filters);
        nicknameEdit.setHint(R.string.set_login_nickname_hint);
        nicknameEdit.addTextChangedListener(new PasswordClearWatcher(TAG_CLEAR_NICK));
        InputFilter[] filters2 = {new InputFilter.LengthFilter(16)};
        passwordEdit.setFilters(filters2);
        passwordEdit.setHint(R.string.set_login_password_hint);
        passwordEdit.addTextChangedListener(new PasswordClearWatcher(TAG_CLEAR_PASSWORD));

        // Applied once at setup, so the password box starts masked with the matching icon.
        togglePasswordVisible(passwordVisible);
    }

    /**
     * 密码可见性开关设置
     */
    private void togglePasswordVisible(boolean visible) {
        visibilityIcon.setImageResource(
                visible ? R.drawable.pwd_unvisible_icon : R.drawable.pwd_visible_icon);
        passwordEdit.setInputType(
                visible ? INPUT_TYPE_VISIBLE_PASSWORD : INPUT_TYPE_PASSWORD);
        // Puts the cursor back at the end of the text after the input type changes.
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
        passwordVisible = !passwordVisible;
    }

    @Override
    protected void setListener() {
        visibilityIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        clearNicknameView.setOnClickListener(this);
        // The tags let the shared btn_cancel case tell which of the two clear buttons was tapped.
        clearNicknameView.setTag(TAG_CLEAR_NICK);
        clearPasswordView.setOnClickListener(this);
        clearPasswordView.setTag(TAG_CLEAR_PASSWORD);
    }

    @Override
    protected void processBiz() {
        // Either value is null if the starting intent lacks that extra; LoginActivity's
        // onCheckVcodeSucess supplies both.
        mobile = getIntent().getStringExtra("mobile");
        vcode = getIntent().getStringExtra("vcode");
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case com.ralvodor.wallet.R.id.iv_icon:
                togglePasswordVisible(!passwordVisible);
                break;
            case com.ralvodor.wallet.R.id.btn_ok:
                // 提交注册
                String nickname = nicknameEdit.getText().toString();
                String pwd = passwordEdit.getText().toString();
                // The request is sent only when every local check passes; a failed check has
                // already shown its toast.
                boolean hasValidation = checkData(this, nickname, pwd);
                if (hasValidation) {
                    registerAccount(nickname, pwd);
                }
                break;
            case com.ralvodor.wallet.R.id.tv_back:
                showUnfinishDialog();
                break;
            case com.ralvodor.wallet.R.id.btn_cancel:
                if ((Integer) v.getTag() == TAG_CLEAR_NICK) {
                    nicknameEdit.setText("");
                } else if ((Integer) v.getTag() == TAG_CLEAR_PASSWORD) {
                    passwordEdit.setText("");
                }
                break;

            default:
                break;

        }
    }

    /**
     * Posts mobile, vcode, nick and password to the endpoint named by the string resource; the
     * callbacks use the captured activity for their toasts.
     */
    private void registerAccount(final String nickname, final String pwd) {
        RequestParams params = new RequestParams();
        params.addParam("mobile", mobile);
        params.addParam("vcode", vcode);
        params.addParam("nick", nickname);
        params.addParam("password", pwd);
        final Activity activity = this;
        HttpClient.getInstance().request(R.string.teacher_account_register_add, params,
                new HttpCallback2() {
                    @Override
                    public void onSuccess(int arg0, String arg1) {
                        RegisterAddParseBean bean = GsonUtil.fromJson(arg1,
                                RegisterAddParseBean.class);
                        // A response that is not a success, or cannot be parsed, shows the
                        // request failure toast.
                        if (bean != null && bean.isSuccess()) {
                            // 注册成功
                            ToastUtils.showCenterToastRes(activity, R.string.register_sucess_tip);
                            // 记录注册手机号
                            PrefsHelper.putStringSync("mobile", mobile);
                            PublicUtils.logout3();
                            // 跳转到登录页面，并自动登录
                            Intent intent = new Intent(activity, LoginActivity.class);
                            // logout=true makes LoginActivity post its activity event, and the
                            // password extra lets it fill the password box and call attemptLogin
                            // when a saved mobile and a non-logged-out state allow it.
                            intent.putExtra("logout", true);
                            intent.putExtra("password", pwd);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showToastRes(activity, com.ralvodor.wallet.R.string.bm_request_fail_tip);
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Throwable arg1) {
                        ToastUtils.showToastRes(activity, com.ralvodor.wallet.R.string.bm_request_fail_tip);
                    }
                });
    }

    /**
     * The bean is built once and reused; a click with tag 1 finishes the screen, and any other tag
     * leaves it open.
     */
    private void showUnfinishDialog() {
        if (unfinishDialog == null) {
            unfinishDialog = new DialogConfirmBean();
            unfinishDialog.mContent = getResources().getString(R.string.register_unfinish_tip);
            unfinishDialog.mOnClickBtn = new DialogBtnClickListener() {
                @Override
                public void onItemClick3(View v, int clickTag) {
                    switch (clickTag) {
                        case 1:
                            finish();
                            break;

                        default:
                            break;
                    }
                }
            };

        }
        showDialogConfirm(unfinishDialog);
    }

    /**
     * Back never finishes directly; it asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        showUnfinishDialog();
    }

    // 数据校验
    public boolean checkData(Context mContext, String nickName, String password) {
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showToastRes(mContext, R.string.nickname_is_empty);
        } else if (!nickName.matches("\\S+")) {
            ToastUtils.showToastRes(mContext, R.string.nickname_blank_space_exist);
        } else if (nickName.length() < 2 || nickName.length() > 10) {
            ToastUtils.showCenterToastRes(this, R.string.nickname_is_illegal);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showToastRes(mContext, R.string.login_password_empty);
        } else if (containsChinese(password)) {
            ToastUtils.showToastRes(mContext, R.string.password_chinese_exist);
        } else if (password.length() < 6 || password.length() > 16) {
            ToastUtils.showCenterToastRes(this, R.string.signuppassword_err3);
        } else {
            return true;
        }
        return false;
    }

    // 匹配字符串中是否包含中文字符, 如果包含中文则返回true
    private boolean containsChinese(String str) {
        // find succeeds on a single character in the range U+4E00–U+9FA5 anywhere in the string,
        // so "abc中123" counts as containing Chinese.
        String chineseRegex = "[\\u4e00-\\u9fa5]";
        Pattern pPattern = Pattern.compile(chineseRegex);
        Matcher m = pPattern.matcher(str);
        return m.find();
    }

    /**
     * Shows the nickname or password clear button while its field has text and makes it INVISIBLE,
     * which keeps its layout space, when the field is empty; the tag given at construction picks
     * the button.
     */
    private final class PasswordClearWatcher implements TextWatcher {
        private int watchedTag;

        public PasswordClearWatcher(int view) {
            this.watchedTag = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean isNotEmpty = !TextUtils.isEmpty(s.toString()); // 输入框是否放了字符

            switch (watchedTag) {
                case TAG_CLEAR_NICK:
                    clearNicknameView.setVisibility(isNotEmpty ? View.VISIBLE : View.INVISIBLE);
                    break;
                case TAG_CLEAR_PASSWORD:
                    clearPasswordView.setVisibility(isNotEmpty ? View.VISIBLE : View.INVISIBLE);
                    break;
            }

        }
    }

}
