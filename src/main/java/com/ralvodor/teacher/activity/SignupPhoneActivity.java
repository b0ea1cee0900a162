/*
 * Collects a phone number, checks it locally, asks the server whether it is already registered,
 * and if it is free opens SignupVerifyCodeActivity. findViewById assigns the view fields, and
 * setListener and processBiz read them, so both must run after it. processBiz reads the intent
 * extras; updatePhone decides whether the server check is sent at all. handleCheckMobileResult
 * stores the server's rmobile value in SMSCenterNum, and openVerifyCode then forwards it. When the
 * verify screen returns result code 999, this screen closes too, passing the saved mobile back to
 * its caller in update-phone mode.
 */
package com.ralvodor.teacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.parseBean.v3.CheckMobileParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.lang.ref.WeakReference;

public class SignupPhoneActivity extends FrameBaseActivity {

    /**
     * Routes server responses to handleCheckMobileResult by request id; a single instance serves
     * every check made from this screen.
     */
    private HttpCallback checkMobileCallback = new CheckMobileCallback();
    /**
     * Created on first use and then reused; showConfirmDialog overwrites its text and button type
     * before each display.
     */
    private DialogConfirmBean confirmDialogBean;
    private TextView privacyText;
    /**
     * Created in processBiz and used only to delay the keyboard; onDestroy clears whatever it
     * still holds.
     */
    private Handler handler;
    private AlertDialog confirmDialog;
    /**
     * Read from the "is_social" extra and passed unchanged to the verify-code screen.
     */
    private boolean isSocial = false;


    @Override protected void loadLayout() {
        setContentView(R.layout.activity_signup_phone);
    }

    private InputMethodManager inputMethodManager;

    private TextView titleText;

    private View backButton;
    private TextView backText;

    @Override protected void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        backButton = findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) findViewById(R.id.text_back);
        privacyText = (TextView) findViewById(R.id.text_signupphone_privacy);
        nextButton = (RoundButton) findViewById(R.id.roundbtn_next);
        phoneInput = (EditText) findViewById(R.id.edit_content);
        clearButton = findViewById(R.id.btn_cancel);
    }

    @Override protected void setListener() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The clear button tracks the text. Typing a first digit shows it, and emptying the
            // field hides it again. This includes btn_cancel, because setText("") also fires this
            // watcher.
            @Override public void afterTextChanged(Editable s) {
                clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override protected void processBiz() {
        backButton.setVisibility(View.VISIBLE);
        handler = new WeakContextHandler(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Gates checkMobile and the result handling in onActivityResult; absent means false.
        updatePhone = getIntent().getBooleanExtra("updatePhone", false);
        String title = getIntent().getStringExtra("title");
        // Falls back to the default title and back label when the extras are missing or empty.
        titleText.setText(TextUtils.isEmpty(title) ? getString(R.string.signupphone_title) : title);
        String backString = getIntent().getStringExtra("backString");
        backText.setText(TextUtils.isEmpty(backString) ? getString(R.string.btn_pre) : backString);
        isSocial = getIntent().getBooleanExtra("is_social", false) ? true : false;
        phoneInput.setHint(R.string.signupphone_hint);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.requestFocus();
        // The keyboard is shown after 500 ms rather than right after requestFocus. Posting through
        // handler lets onDestroy drop the runnable if the screen closes first.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                inputMethodManager.showSoftInput(phoneInput, 0);
            }
        }, 500);
        // Prefills from the static LoginActivity.phoneNumber and puts the cursor at the end. The
        // watcher then shows the clear button if the number is non-empty.
        if (getIntent().getBooleanExtra("enterNumber", false)) {
            phoneInput.setText(LoginActivity.phoneNumber);
            phoneInput.setSelection(phoneInput.getText().length());
        }
    }

    /**
     * Any touch-down that reaches the activity hides the keyboard, but only while a focused view
     * is still attached to a window.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes the delayed keyboard runnable so it cannot run against a destroyed screen.
            handler.removeCallbacksAndMessages(null);
        }
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Rebuilds the terms text each time the screen becomes visible. Only the second string is
     * styled and clickable. For example, with pre of length 10 and post of length 6, characters 10
     * to 15 get the colour, the underline and the link.
     */
    @Override protected void onStart() {
        super.onStart();
        String pre = getResources().getString(R.string.signupphone_check1);
        String post = getResources().getString(R.string.signupphone_check2);
        SpannableString ss = new SpannableString(pre + post);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5b729a")), pre.length(), pre.length() + post.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new UnderlineSpan(), pre.length(), pre.length() + post.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new LinkSpan(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PublicUtils.openTermsPage(SignupPhoneActivity.this);
            }
        }, 3), pre.length(), pre.length() + post.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the LinkSpan, and the
        // terms page would never open.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(ss);
    }

    @Override public void refresh(Object... param) {

    }

    private static class WeakContextHandler extends Handler {
        private WeakReference<Context> contextRef;

        public WeakContextHandler(Context ctx) {
            contextRef = new WeakReference<>(ctx);
        }

        @Override public void handleMessage(Message msg) {
            final Context context = contextRef.get();
            if (context == null) {

            }
        }

    }

    /**
     * Dispatches the clicks of the back, next and clear buttons by view id.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.roundbtn_next:
                // Without a network connection, only a toast is shown and validation is skipped.
                if (!UiUtils.isNetworkConnected(this)) {
                    ToastUtils.showCenterToast(SignupPhoneActivity.this, getString(R.string.check_net_error));
                    return;
                }
                if (validateInput(true)) {
                    checkMobile();
                }
                break;
            case R.id.btn_cancel:
                phoneInput.setText("");
                phoneInput.requestFocus();
                break;
        }
    }

    /**
     * Returns true only for non-empty text that passes UiUtils.isPhoneNumber. Empty input and
     * invalid input each show their own dialog with button type 1 when showDialog is true. With
     * false, the method just answers silently.
     */
    private boolean validateInput(boolean showDialog) {
        final String mobile = phoneInput.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            if (showDialog) {
                showConfirmDialog(getString(R.string.signupphone_input_tip), 1);
            }
        } else if (!UiUtils.isPhoneNumber(mobile)) {
            if (showDialog) {
                showConfirmDialog(getString(R.string.signupphone_err_phone), 1);
            }
        } else {
            return true;
        }
        return false;
    }

    public String SMSCenterNum = "";

    /**
     * Reuses one bean, so a dialog always shows the latest message and button type.
     */
    private void showConfirmDialog(String msg, int confirmType) {
        if (confirmDialogBean == null) {
            confirmDialogBean = new DialogConfirmBean();
        }
        confirmDialogBean.mContent = msg;
        confirmDialogBean.btnType = confirmType;
        showDialogConfirm(confirmDialogBean);
    }

    /**
     * Sends the raw field text as "mobile". The request goes out only in update-phone mode;
     * otherwise this method does nothing after validation.
     */
    private void checkMobile() {
        RequestParams params = new RequestParams();
        params.addParam("mobile", phoneInput.getText().toString());
        if (updatePhone) {
            HttpClient.getInstance().request(R.string.teacher_account_checkMobile, params, checkMobileCallback);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the code SignupVerifyCodeActivity sets after a successful mobile update; any
        // other result code leaves this screen open.
        switch (resultCode) {
            case 999:
                if(updatePhone){
                    Intent intent=new Intent(SignupPhoneActivity.this, UserSettingAct.class);
                    // Reads the "mobile" preference, which the verify screen writes just before
                    // returning 999. This is the new number, not the text typed here.
                    intent.putExtra("phone", PrefsHelper.getString("mobile", ""));
                    setResult(1003, intent);
                }
                finish();
                break;
        }
    }

    /**
     * Must run after SMSCenterNum is set from the server response. isRegister is always sent as
     * true, and 888 is the request code whose result comes back to onActivityResult.
     */
    private void openVerifyCode() {
        Intent intent = new Intent();
        intent.setClass(SignupPhoneActivity.this, SignupVerifyCodeActivity.class);
        intent.putExtra("phone", phoneInput.getText().toString());
        intent.putExtra("updatePhone", updatePhone);
        intent.putExtra("SMSCenterNum", SMSCenterNum);
        intent.putExtra("isRegister", true);
        intent.putExtra("is_social", isSocial);
        startActivityForResult(intent, 888);
    }

    private void handleCheckMobileResult(String data) {
        // A parse failure or a non-zero errcode ends here with no message to the user.
        CheckMobileParseBean checkMobileParseBean = GsonUtil.fromJson(data, CheckMobileParseBean.class);
        if (checkMobileParseBean != null && checkMobileParseBean.errcode == 0) {
            // used == 1 means the number is already taken: only a toast is shown and the user
            // stays on this screen.
            if (checkMobileParseBean.used == 1) {
                ToastUtils.showCenterToast(SignupPhoneActivity.this, getString(R.string.signupphone_signed));
            } else {
                SignupPhoneActivity.this.SMSCenterNum = checkMobileParseBean.rmobile;
                openVerifyCode();
            }
        }
    }

    private EditText phoneInput;

    private RoundButton nextButton;

    private View clearButton;

    private boolean updatePhone = false;

    public static String phoneNumber;

    /**
     * Handles only successful responses for the mobile check; other request ids and failures get
     * no handling here.
     */
    private class CheckMobileCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int id, String res) {
            switch (id) {
                case R.string.teacher_account_checkMobile:
                    handleCheckMobileResult(res);
                    break;
            }
        }

    }
}
