/*
 * First step of password recovery: the user types a mobile number, which is checked locally and
 * then sent to the checkMobile API. If the server says the number is registered (used == 1),
 * SignupVerifyCodeActivity is opened for result with the number; otherwise a toast is shown and
 * this screen closes. The soft keyboard is opened 500 ms after start through a handler, hidden on
 * a touch down and on destroy, and a pending open is cancelled in onDestroy. A later screen that
 * returns result code 999 closes this one as well.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.v3.CheckMobileParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.lang.ref.WeakReference;

public class ForgetPasswordActivity extends FrameBaseActivity {
	// UI refer
	private View cancelButton;
	private View backButton;
	/**
	 * Phone number field; its text is prefilled, validated and sent as "mobile".
	 */
	private EditText mobileInput;
	private View nextButton;
	private TextView backText;
	private InputMethodManager inputMethodManager;

	// Data refer
	private String pageName = getClass().getSimpleName();
	private HttpCallback callback = new CheckMobileCallback();
	/**
	 * Posts the delayed keyboard request; cleared in onDestroy.
	 */
	private WeakHandler handler;

	@Override
	protected void loadLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_pwd);
	}

	@Override
	protected void findViewById() {
		((TextView) findViewById(R.id.title_bar_center_text))
				.setText(R.string.forgetpwd_title);
		backButton = findViewById(R.id.navi_bar_leftbtn);
		backButton.setVisibility(View.VISIBLE);
		backText = (TextView) findViewById(R.id.text_back);
		mobileInput = (EditText) findViewById(R.id.edit_content);
		// Number-only keyboard for the phone field.
		mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		mobileInput.setFocusableInTouchMode(true);
		mobileInput.setHint(R.string.forgetpwd_hint);
		mobileInput.requestFocus();
		nextButton = findViewById(R.id.btn_forget_next);
		cancelButton = findViewById(R.id.btn_cancel);
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		mobileInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the field has text, so it hides again after a
				// clear.
				cancelButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE
						: View.VISIBLE);
			}
		});
	}

	@Override
	protected void processBiz() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		backText.setText(R.string.btn_pre);
		// Prefills the number passed as "mobile" and puts the cursor at its end.
		mobileInput.setText(getIntent().getStringExtra("mobile"));
		mobileInput.setSelection(mobileInput.getText().length());
		handler = new WeakHandler(this);
		// The keyboard is requested after a 500 ms delay; if the activity is destroyed first,
		// onDestroy removes the pending runnable.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputMethodManager.showSoftInput(mobileInput, 0);
			}
		}, 500);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself closes the keyboard of the focused view, and
		// the event is still passed on to super.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// 999 from a screen started here closes this screen too.
		case 999:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (handler != null) {
			// Drops any keyboard request still queued so it cannot run after destroy.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.btn_forget_next:
			submitMobile();
			break;
		case R.id.btn_cancel:
			// Clearing the text also hides this button through the text watcher.
			mobileInput.setText("");
			mobileInput.requestFocus();
			break;
		default:
			break;
		}
	}

	// ////// 以下为逻辑代码 ///////

	private class CheckMobileCallback extends HttpCallback2 {
		@Override
		public void onSuccess(int msgid, String rawData) {
			switch (msgid) {
			case R.string.teacher_account_checkMobile:
				onCheckMobileResult(rawData);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Nothing is sent when validation fails; the request shows the activity's loading indicator.
	 */
	private void submitMobile() {
		if (isMobileValid()) {
			RequestParams params = new RequestParams();
			params.setActivityShowLoading(this, true);
			params.addParam("mobile", mobileInput.getText().toString());
			HttpClient.getInstance().request(R.string.teacher_account_checkMobile, params,
					callback);
		}
	}

	/**
	 * Empty input shows the first error and malformed input the second; both return false, so one
	 * toast is shown per tap.
	 */
	private boolean isMobileValid() {
		boolean isValid = false;
		if (TextUtils.isEmpty(mobileInput.getText().toString())) {
			ToastUtils.showCenterToast(this, getString(R.string.forgetpwd_err1));
		} else if (!UiUtils.isPhoneNumber(mobileInput.getText().toString())) {
			ToastUtils.showCenterToast(this, getString(R.string.forgetpwd_err2));
		} else {
			isValid = true;
		}
		return isValid;
	}

	private void onCheckMobileResult(String rawData) {
		CheckMobileParseBean parseBean = GsonUtil.fromJson(rawData,
				CheckMobileParseBean.class);
		// A null parse and any non-zero errcode are ignored with no message.
		if (parseBean == null) {
			return;
		}
		if (parseBean.errcode == 0) {
			Intent intent = new Intent(this, SignupVerifyCodeActivity.class);
			// used == 1 forwards the server number (rmobile), the login flag and the typed phone
			// to the verify-code screen under request code 888.
			if (parseBean.used == 1) {
				intent.putExtra("SMSCenterNum", parseBean.rmobile);
				intent.putExtra("isLogin", true);
				intent.putExtra("phone", mobileInput.getText().toString());
				this.startActivityForResult(intent, 888);
			} else {
				ToastUtils.showCenterToast(this,
						getString(R.string.forgetpwd_err3));
				finish();
			}
		}
	}

	/**
	 * Handler holding the context only through a weak reference; it is used here only for
	 * postDelayed.
	 */
	private static class WeakHandler extends Handler {
		private WeakReference<Context> contextRef;

		public WeakHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}
	}
}
