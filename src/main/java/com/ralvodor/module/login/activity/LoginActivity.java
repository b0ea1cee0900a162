/*
 * Runs a sign-in screen with two panels: phone-and-password login, and a registration panel where
 * a phone number and a graph code request an SMS code. When the code checks out, the registration
 * panel opens PasswordSettingAct with the mobile and code. findViewById binds the views,
 * setListener wires them and processBiz reads the intent extras and fills the inputs, so the views
 * must be bound before the later two steps run. Validation and requests go through LoginPresenter,
 * which answers through the LoginView callbacks here, such as setGraphCode,
 * onGetVerifyCodeSuccess, onCheckVcodeSucess and onAccountOrPwdError. A successful login arrives
 * as a ManagerEventBean event, and onLoginSuccess builds the intents that open the home screen.
 */
package com.ralvodor.module.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.LoginFinishEvent;
import com.ralvodor.event.WelcomeFinishEvent;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.hidden.HiddenEntry;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.module.login.logic.LoginPresenter;
import com.ralvodor.module.login.view.LoginView;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.SettingChangePasswordActivity;
import com.ralvodor.teacher.activity.SignupPhoneActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.EventPoster;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.mirirex.bean.ManagerEventBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Login screen for phone and password; its registration page (phone, graph code, SMS code) checks
 * the code and goes on to PasswordSettingAct.
 */
public class LoginActivity
        extends
        BaseMvpActivity<LoginView, LoginPresenter>
        implements ViewPager.OnPageChangeListener, LoginView {
    private Button loginButton, secondaryButton;
    /**
     * phoneEdit and passwordEdit belong to the login panel; phoneVerifyEdit, graphCodeEdit and
     * codeEdit belong to the registration panel.
     */
    private EditText phoneEdit, passwordEdit, phoneVerifyEdit, codeEdit, graphCodeEdit;
    private View clearPhoneView, clearPasswordView, clearNickButton, clearCodeButton;
    private TextView getCodeView, forgetPasswordView;
    private View onlineServiceView, registerView, termsView;
    private ImageView graphCodeImage, graphCodeRefreshView;
    /**
     * Set from the login phone box on each login attempt made through the button; it is static, so
     * it outlives this instance and other classes can read it.
     */
    public static String phoneNumber;
    /**
     * Length of the get-code lockout in seconds; the timer runs for 60 × 1000 ms with one tick per
     * second.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * Stored by setCpwd and handed to handleLoginSuccess when the login event arrives; it stays
     * null until something calls setCpwd.
     */
    private String cpwd;
    private View parentView;
    private ConfirmDialog accessTokenDialog;
    private DialogConfirmBean tipDialogBean;
    /**
     * Seconds left in the get-code lockout; each timer tick updates it and onFinish resets it to
     * 0.
     */
    private int countdownRemaining = 0;
    private CountDownTimer verifyCodeTimer;
    private boolean firstVerifyCode = true; // 首次获取验证码
    /**
     * True when the current intent carries kickoff=true; read in processBiz and onNewIntent, and
     * cleared by autoFillFromExtras once it has shown the access-token dialog.
     */
    private boolean kickedOff;

    /**
     * Tag values set on clear buttons and passed to ClearButtonWatcher, so one onClick and one
     * watcher class can tell the fields apart; 102 to 105 are the values matched in the switches.
     */
    private static final int TAG_CLEAR_SPARE_A = 100;
    private static final int TAG_CLEAR_SPARE_B = 101;
    private static final int TAG_CLEAR_PHONE = 102;
    private static final int TAG_CLEAR_PASSWORD = 103;
    private static final int TAG_CLEAR_NICK = 104;
    private static final int TAG_CLEAR_CODE = 105;
    private static final int VIEW_TYPE_FIRST = 0;
    private static final int VIEW_TYPE_SECOND = 1;
    /**
     * Indices accepted by showSoftInput: 0 picks the phone box and 1 the password box; any other
     * index shows no keyboard.
     */
    private static final int SWITCHER_PHONE = 0;
    private static final int SWITCHER_PASSWORD = 1;
    private boolean isSocialLogin = false;// 是否是第三方登录

    /**
     * Starts the screen for a result with webCallback stored under WEB_CALLBACK; onLoginSuccess
     * later reads that extra and, if it is non-empty, saves it as MAIN_EXTRAURL.
     */
    public static void startActivityForShowLogin(Activity activity, String webCallback, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        intent.putExtra("WEB_CALLBACK", webCallback);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_new_login);
    }

    @Override
    protected void findViewById() {
        // Swipe-to-go-back is turned off for this screen.
        mSwipeBackLayout.setEnableGesture(false);

        setStatusBarRescoure(com.ralvodor.wallet.R.color.background);
        parentView = mFindViewById(R.id.rel_parent);
        onlineServiceView = (View) mFindViewById(R.id.tv_online_service);// 在线客服
        termsView = (View) mFindViewById(R.id.tv_terms_of_use);// 使用条款
        loginPanel = (View) mFindViewById(R.id.rel_login);// login
        // Both panels hold a button with id btn_ok, so each button is looked up inside its own
        // panel to get the right one.
        loginButton = (Button) loginPanel.findViewById(com.ralvodor.wallet.R.id.btn_ok);
        loginButton.setText(com.ralvodor.wallet.R.string.login);
        // Each input row is a compound layout holding edit_content and btn_cancel, so the row is
        // found first and the child is looked up inside it.
        phoneEdit = (EditText) mFindViewById(
                loginPanel.findViewById(com.ralvodor.wallet.R.id.edit_phone),
                com.ralvodor.wallet.R.id.edit_content);// 账号
        clearPhoneView = (View) mFindViewById(
                loginPanel.findViewById(com.ralvodor.wallet.R.id.edit_phone),
                com.ralvodor.wallet.R.id.btn_cancel);// 清除账号
        passwordEdit = (EditText) mFindViewById(
                loginPanel.findViewById(R.id.edit_pwd),
                com.ralvodor.wallet.R.id.edit_content);// 密码
        clearPasswordView = (View) mFindViewById(
                loginPanel.findViewById(R.id.edit_pwd),
                com.ralvodor.wallet.R.id.btn_cancel);// 清除密码
        forgetPasswordView = (TextView) loginPanel.findViewById(com.ralvodor.wallet.R.id.tv_tip);// 忘记密码
        registerView = (View) mFindViewById(R.id.tv_register);// 注册
        View registerPanel = mFindViewById(R.id.rel_register);
        phoneVerifyEdit = (EditText) mFindViewById(registerPanel, com.ralvodor.wallet.R.id.edit_phone);
        graphCodeEdit = (EditText) mFindViewById(R.id.edit_graph_code);
        graphCodeImage = (ImageView) mFindViewById(R.id.iv_graph_code);
        graphCodeRefreshView = (ImageView) mFindViewById(com.ralvodor.wallet.R.id.iv_refresh);
        codeEdit = (EditText) mFindViewById(R.id.edit_verify_code);
        getCodeView = (TextView) mFindViewById(R.id.tv_get_verify_code);
        secondaryButton = (Button) mFindViewById(registerPanel, com.ralvodor.wallet.R.id.btn_ok);

    }

    @Override
    protected void setListener() {

        // Returning false leaves the long click unconsumed after HiddenEntry.open has run with the
        // application context.
        findViewById(R.id.iv_brand).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HiddenEntry.open(getApplicationContext());

                return false;
            }
        });

        // The clear buttons share the activity's onClick; the tag set here is what its btn_cancel
        // case switches on to choose which field to empty.
        clearPhoneView.setOnClickListener(this);
        clearPhoneView.setTag(TAG_CLEAR_PHONE);
        clearPasswordView.setOnClickListener(this);
        clearPasswordView.setTag(TAG_CLEAR_PASSWORD);

        // Passes the current login phone text to the presenter as is, even when it is empty.
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.startPhoneVerification(LoginActivity.this, phoneEdit.getText().toString());

            }
        });
        // The login button has its own listener: it checks the network, records phoneNumber and
        // runs attemptLogin; with no connection it only shows a toast.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UiUtils.isNetworkConnected(LoginActivity.this)) {

                    phoneNumber = phoneEdit.getText().toString();

                    attemptLogin();

                } else {
                    ToastUtils.showCenterToastRes(LoginActivity.this, R.string.check_net_error);

                }

            }
        });
        // These views use the shared onClick, which dispatches by view id.
        onlineServiceView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        graphCodeRefreshView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        ConversationCache.fromLogin = true;
        // The kickoff flag must be read before autoFillFromExtras, which shows the access-token
        // dialog when the flag is set.
        readKickoffExtra();
        isSocialLogin = getIntent().getBooleanExtra("is_social", false);

        // Inputs are set up before autofill so that the text filled in there passes through the
        // watchers and the clear buttons update.
        initInputs();
        // 动态申请权限
        initPermission();
        autoFillFromExtras();
    }

    private View loginPanel;
    private View tabView;
    private View viewPager;
    private LoginPagerAdapter pagerAdapter;
    private List<View> pageViews = new ArrayList<>();

    private void initInputs() {
        phoneEdit.addTextChangedListener(new ClearButtonWatcher(TAG_CLEAR_PHONE));
        phoneEdit.setHint(getString(R.string.login_phone_hint));
        // The phone box gets a numeric keyboard; the password box uses text with the password
        // variation so characters are masked.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordEdit.addTextChangedListener(new ClearButtonWatcher(TAG_CLEAR_PASSWORD));
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setHint(getString(R.string.login_password_hint));
        // 密码长度限制
        InputFilter[] filters = {new InputFilter.LengthFilter(16)};
        // Caps the login password at 16 characters.
        passwordEdit.setFilters(filters);
        forgetPasswordView.setText(R.string.login_forget);
        forgetPasswordView.setTextColor(getResources().getColor(com.ralvodor.wallet.R.color._b4b5b6));
    }

    @Override
    public void onClick(View v) {
        // 动态申请权限
        initPermission();

        final int id = v.getId();

        switch (id) {
            case R.id.btn_login:
            /*  手机号密码登录 登录 */
                if (UiUtils.isNetworkConnected(this)) {
                    phoneNumber = phoneEdit.getText().toString();
                    attemptLogin();
                } else {
                    ToastUtils.showCenterToastRes(this, R.string.check_net_error);

                }
                break;
            case R.id.forgetpassword:
                mPresenter.startPhoneVerification(LoginActivity.this, phoneEdit.getText().toString());
                break;

            // Switches panels by visibility only and loads a graph code for the current
            // registration phone text, passing the same argument 2 that every graph-code and
            // send-code call here uses.
            case R.id.tv_register:
                // 切换到注册：手机号、图形验证码、短信验证码
                loginPanel.setVisibility(View.GONE);
                findViewById(R.id.rel_register).setVisibility(View.VISIBLE);
                mPresenter.loadGraphCode(phoneVerifyEdit.getText().toString(), 2);
                break;
            case R.id.tv_get_verify_code:
                // An SMS code is requested only when both the phone and the graph code pass the
                // presenter's checks; success comes back through onGetVerifyCodeSuccess.
                if (mPresenter.validatePhone(this, phoneVerifyEdit.getText().toString())
                        && mPresenter.validateGraphCode(graphCodeEdit.getText().toString())) {
                    mPresenter.sendVerifyCode(phoneVerifyEdit.getText().toString(), graphCodeEdit.getText().toString(), 2);
                }
                break;
            // Only secondaryButton, the registration button, reaches this case, because the login
            // panel's btn_ok has its own listener.
            case com.ralvodor.wallet.R.id.btn_ok:
                // 校验短信验证码，通过后设置昵称和密码
                attemptVerifyLogin();
                break;
            case com.ralvodor.wallet.R.id.iv_refresh:
                // 图形验证码刷新
                mPresenter.loadGraphCode(phoneVerifyEdit.getText().toString(), 2);

                break;
            case com.ralvodor.wallet.R.id.btn_cancel:
                // Each clear button that reaches here needs an Integer tag, as setListener gives
                // the two it registers; the nick and code tags empty phoneVerifyEdit and codeEdit.
                switch ((Integer) v.getTag()) {
                    case TAG_CLEAR_PHONE:
                        phoneEdit.clearFocus();
                        phoneEdit.setText("");
                        break;
                    case TAG_CLEAR_PASSWORD:
                        passwordEdit.setText("");
                        break;
                    case TAG_CLEAR_NICK:
                        phoneVerifyEdit.setText("");
                        break;
                    case TAG_CLEAR_CODE:
                        codeEdit.setText("");
                        break;
                }
                break;
            case R.id.tv_join_beiliao:
                mPresenter.openHelpCenter(this);
                break;
            case R.id.tv_online_service:
                mPresenter.startHomeActivity(this);
                break;
            case R.id.tv_terms_of_use:
                mPresenter.openLoginSettings(this);
                break;

            default:
                break;
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onBackPressed() {
        // Back skips the default behaviour: it posts WelcomeFinishEvent on EventBus and then
        // finishes.
        WelcomeFinishEvent event = new WelcomeFinishEvent();
        EventBus.post(event);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its callbacks stop touching getCodeView once the activity is
        // gone.
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public LoginPresenter initPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras; only the kickoff flag is read
        // again here, and no dialog is shown from this path.
        setIntent(intent);
        readKickoffExtra();
    }

    private void readKickoffExtra() {
        kickedOff = getIntent().getBooleanExtra("kickoff", false);
    }

    private void attemptLogin() {
        // The loading dialog appears only after validation passes; the ManagerEventBean handler
        // dismisses it.
        if (mPresenter.validateLoginInput(this, phoneEdit, passwordEdit)) {

            showLoadingView();
            mPresenter.login(phoneEdit.getText().toString(), passwordEdit.getText()
                    .toString());
        }
    }

    private void attemptVerifyLogin() {
        // Unlike attemptLogin, this shows no loading dialog; success comes back through
        // onCheckVcodeSucess.
        if (mPresenter.validateVerifyInput(this, phoneVerifyEdit, codeEdit)) {
            mPresenter.loginByCode(phoneVerifyEdit.getText().toString(), codeEdit.getText()
                    .toString());
        }
    }

    /**
     * Decides how to prefill the boxes from the saved mobile pref and the extras. Example: with a
     * saved mobile, an account state other than STATE_LOGGED_OUT, an empty phone box and a
     * password extra, both boxes are filled and attemptLogin runs at once.
     */
    private void autoFillFromExtras() {
        boolean isLogout = getIntent().getBooleanExtra("logout", false);
        String password = getIntent().getStringExtra("password");
        if (isLogout) {
            EventPoster.postActivityEvent(this);
        }

        if (kickedOff) {
            // The flag is cleared before the dialog is shown, so the dialog appears once for this
            // reading of the intent.
            kickedOff = false;
            showAccessTokenDialog();
        }
        String mobile = PrefsHelper.getString("mobile", "");

        // With no saved mobile, or a logged-out state, the phone box is filled only when
        // enterNumber is set, taking its value from SignupPhoneActivity's static phoneNumber.
        if (TextUtils.isEmpty(mobile) ||
                LoginStateHelper.getAccountState() == LoginStateHelper.STATE_LOGGED_OUT) {

            if (getIntent().getBooleanExtra("enterNumber", false)) {
                // 从注册进入登录
                phoneEdit.setText(SignupPhoneActivity.phoneNumber);
                phoneEdit.setSelection(phoneEdit.length());
                phoneEdit.clearFocus();
                passwordEdit.setText("");
            }
        } else {
            // A phone number the user has already typed is never overwritten by the saved one.
            if (phoneEdit.getText().length() == 0) {
                // 编辑框手机号码为空，才显示
                phoneEdit.setText(mobile);
                phoneEdit.setSelection(phoneEdit.length());
            }
            if (!TextUtils.isEmpty(password)) {
                passwordEdit.setText(password);
                passwordEdit.setSelection(passwordEdit.length());
                attemptLogin();
            }
        }

    }

    private void showAccessTokenDialog() {
        // The dialog is built once and reused; the isShowing check keeps it from being shown
        // twice.
        if (accessTokenDialog == null) {
            DialogConfirmBean bean = new DialogConfirmBean();
            bean.btnType = 1;
            bean.mTitle = getString(com.ralvodor.wallet.R.string.tip);
            bean.mOkText = getString(com.ralvodor.wallet.R.string.btn_sure);
            bean.mContent = getString(R.string.login_accesstoken_invalid);
            accessTokenDialog = new ConfirmDialog(this, bean);
        }
        if (!accessTokenDialog.isShowing()) {
            accessTokenDialog.show();
        }
    }

    @Override
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View mview = getCurrentFocus();
        if (mview != null && imm != null) {
            imm.hideSoftInputFromWindow(
                    mview.getWindowToken(), 0);
        }
    }

    @Override
    public void setCpwd(String cpwd) {
        this.cpwd = cpwd;
    }

    @Override
    public void onAccountOrPwdError() {
        // 密码错误 ，清除密码框的文本
        ToastUtils.showCenterToast(this, "密码错误，请重新输入");
        if (null != passwordEdit) {
            passwordEdit.clearFocus();
            // Empties and focuses the password box and raises the keyboard so the user can retype
            // at once.
            clearAndFocus(passwordEdit);
        }
    }

    @Override
    public void showDialog(String content, int type) {

        // One bean is reused across calls and only its content and button type are overwritten, so
        // any other fields keep their earlier values.
        if (tipDialogBean == null) {
            tipDialogBean = new DialogConfirmBean();
        }
        tipDialogBean.mContent = content;
        tipDialogBean.btnType = type;
        showDialogConfirm(tipDialogBean);
    }

    @Override
    public void showDialogConfirm(DialogConfirmBean buildBean) {
        super.showDialogConfirm(buildBean);
    }

    @Override
    public void onLoginSuccess(Context context, ManagerEventBean data, String mobile, String flag, boolean classResFlag) {
        // With flag "1", the home intent is started and then SettingChangePasswordActivity with
        // isLoginEnter and mobile, so the password screen is opened after home; the class-home
        // guide pref is also turned off.
        if (TextUtils.equals("1", flag)) {
            Intent mainIntent = new Intent();
            VersionRouter.routeToHome(context, mainIntent);
            mainIntent.putExtra("refresh", true);
            PrefsHelper.putBooleanSync("CAN_SHOW_CLASS_HOME_GUIDE", false);
            Intent intent = new Intent(context, SettingChangePasswordActivity.class);
            intent.putExtra("isLoginEnter", true);
            intent.putExtra("mobile", mobile);
            context.startActivity(mainIntent);
            context.startActivity(intent);
        } else {
            // Otherwise a single home intent goes out with Class set to ClassHome, or to UserHome
            // when classResFlag is true, and a non-empty WEB_CALLBACK is saved as MAIN_EXTRAURL
            // before the launch.
            Intent mainIntent = new Intent();
            VersionRouter.routeToHome(context, mainIntent);
            mainIntent.putExtra("refresh", true);
            mainIntent.putExtra("Class", "ClassHome");
            if (classResFlag) {
                mainIntent.putExtra("Class", "UserHome");
            }
            String extraUrl = getIntent().getStringExtra("WEB_CALLBACK");
            if (!TextUtils.isEmpty(extraUrl)) {
                PrefsHelper.putStringSync("MAIN_EXTRAURL", extraUrl);
            }
            mainIntent.putExtra("isLoginEnter", true);
            ActivityLauncher.startActivity(context, mainIntent);
        }
    }

    @Override
    public void setGraphCode(Bitmap bitmap) {
        if (graphCodeImage != null) {
            graphCodeImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onGraphCodeInvalid() {
        // Clears the typed graph code and fetches a new image for the current registration phone.
        if (graphCodeEdit != null) {
            graphCodeEdit.setText("");
        }
        if (phoneVerifyEdit != null) {
            String mobile = phoneVerifyEdit.getText().toString();
            mPresenter.loadGraphCode(mobile, 2);
        }
    }

    @Override
    public void onGetVerifyCodeSuccess() {

        // Records that a code has been requested once and runs the countdown that re-enables the
        // get-code control.
        if (firstVerifyCode) {
            firstVerifyCode = false;
        }
        if (getCodeView != null) {
            getCodeView.setClickable(false);
        }
        countdownRemaining = COUNTDOWN_SECONDS;
        // A timer that is still running is cancelled first, so repeated successes never leave two
        // timers running.
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }
        // Example: 60 s total at a 1000 ms interval; a tick with 42,300 ms left sets
        // countdownRemaining to 42 by integer division. getCodeView stays unclickable until
        // onFinish.
        verifyCodeTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownRemaining = (int) (millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                countdownRemaining = 0;
                if (getCodeView != null) {
                    getCodeView.setClickable(true);
                }
            }
        }.start();

    }

    @Override
    public void onSwicherSelected(int index) {
    }

    @Override
    public void onCheckVcodeSucess() {
        // Sends the registration phone and SMS code as mobile and vcode, which PasswordSettingAct
        // posts with its register request; this activity is not finished.
        Intent intent = new Intent(this, PasswordSettingAct.class);
        intent.putExtra("mobile", phoneVerifyEdit.getText().toString());
        intent.putExtra("vcode", codeEdit.getText().toString());
        startActivity(intent);
    }

    /**
     * For a non-null box, empties it, gives it focus and asks the input method to show the
     * keyboard for it.
     */
    private void clearAndFocus(EditText clearAndFocus) {
        if (clearAndFocus != null) {
            clearAndFocus.setText("");
            clearAndFocus.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(clearAndFocus, 0);
        }
    }

    // 显示输入框时 显示键盘
    @Override
    public void showSoftInput(int i) {

        EditText editText = null;
        if (i == SWITCHER_PHONE) {
            editText = phoneEdit;
        } else if (i == SWITCHER_PASSWORD) {
            editText = passwordEdit;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.showSoftInput(editText, 0);
        }

    }

    @Override
    public void showLoadingView() {
        DialogUtil.showProgressDialog(this, "正在登录，请稍候...");
    }

    @Override
    public void stopLoadingView() {
        DialogUtil.dismissProgressDialog();
    }

    @Override
    public void setReTryView() {

    }

    @Override
    public void onUserIsNotExist() {
        ToastUtils.showToastLong(this, getString(R.string.login_no_user));
    }

    /**
     * Shows a field's clear button when the field has text and makes it INVISIBLE, which keeps its
     * layout space, when the field is empty; the tag given at construction picks the button.
     */
    private final class ClearButtonWatcher implements TextWatcher {
        private int watchedTag;

        public ClearButtonWatcher(int view) {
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
                case TAG_CLEAR_PHONE:
                    clearPhoneView.setVisibility(isNotEmpty ? View.VISIBLE : View.INVISIBLE);
                    break;
                case TAG_CLEAR_PASSWORD:
                    clearPasswordView.setVisibility(isNotEmpty ? View.VISIBLE : View.INVISIBLE);
                    break;
                case TAG_CLEAR_NICK:
                    clearNickButton.setVisibility(isNotEmpty ? View.VISIBLE : View.INVISIBLE);
                    break;
                case TAG_CLEAR_CODE:
                    clearCodeButton.setVisibility(isNotEmpty ? View.VISIBLE : View.INVISIBLE);

                    break;
            }

        }
    }

    /**
     * Each page is the view from the list itself, so isViewFromObject compares by identity and
     * instantiateItem returns the view it adds. A null list gives a count of 0, and a position
     * that throws makes instantiateItem return null.
     */
    public class LoginPagerAdapter extends PagerAdapter {
        private List<View> views;

        public LoginPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return this.views != null ? this.views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                View view = this.views.get(position);
                container.addView(view);
                return view;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                container.removeView(this.views.get(position));
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // Passes the new page index to onSwicherSelected, whose body is empty.
        onSwicherSelected(index);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Closes this screen when a LoginFinishEvent arrives, unless it is already finishing.
     */
    public void onEvent(LoginFinishEvent event) {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * A successful login arrives as this event: the loading dialog from attemptLogin is dismissed,
     * and the trimmed phone text, cpwd and isSocialLogin go to handleLoginSuccess.
     */
    public void onEvent(ManagerEventBean data) {
        stopLoadingView();
        ToastUtils.showToastRes(this, R.string.login_success);
        String mobile = phoneEdit == null ? "" : phoneEdit.getText().toString().trim();
        mPresenter.handleLoginSuccess(LoginActivity.this, data, mobile, cpwd, isSocialLogin);

    }

    /**
     * On each layout pass, a gap of more than 100 px between the root height and the bottom of the
     * visible frame counts as the keyboard being up. Example: with the visible bottom at 1200 and
     * the target's bottom at 1500, dist is 300 and the container scrolls by 150. A gap of 100 or
     * less scrolls back to 0.
     */
    private void bindKeyboardScroll(final View keyBoardListener, final View target) {
        if (keyBoardListener != null) {
            keyBoardListener.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            keyBoardListener.getWindowVisibleDisplayFrame(r);
                            int screenHeight = keyBoardListener.getRootView().getHeight();
                            int heightDifference = screenHeight - r.bottom;
                            if (heightDifference > 100) {
                                int[] loc = new int[2];
                                if (target != null) {
                                    target.getLocationInWindow(loc);
                                    int bottomY = loc[1] + target.getHeight();
                                    int dist = bottomY - r.bottom;
                                    int offset = dist / 2;
                                    keyBoardListener.scrollTo(0,
                                            offset);
                                }
                            } else {
                                keyBoardListener.scrollTo(0, 0);
                            }
                        }
                    });
        }
    }
}
