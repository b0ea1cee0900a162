/*
 * Edits the name and phone number used for monitoring notifications and saves them to the server.
 * processBiz fills both fields from intent extras and creates a FocusHandler, which focuses a
 * field and opens the keyboard after 500 ms. submit checks the name, then that a phone is present,
 * then its format, and moves focus to the first field that fails. Valid input is sent with
 * auditOpen set to 1. On errcode 0, AuditCallback returns the saved name and mobile to the caller
 * with result code 5001.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.prefs.UiUtils;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.lang.ref.WeakReference;

public class InformationMonitoringNotificationModeAty extends FrameBaseActivity {
    /**
     * Both rows reuse one layout, so their clear buttons share the id btn_cancel. These strings
     * tell the buttons apart in clearField and pick which button each ClearButtonWatcher toggles.
     */
    private static final String TAG_CANCEL_PHONE = "BTN_CANCEL_PHONE";
    private static final String TAG_CANCEL_USERNAME = "BTN_CANCEL_USERNAME";
    /**
     * FocusHandler acts only on messages with this what code.
     */
    private static final int MSG_FOCUS = 100;
	private String kid;
	private int auditValue;
	/**
	 * One callback instance is reused for every save request.
	 */
	private HttpCallback responseCallback = new AuditCallback();
    private TextView titleView;
    private TextView leftCancelView;
    private View phoneView;
    private View usernameView;
    private EditText usernameEdit;
    private View usernameCancelView;
    private Button commitButton;
    private EditText phoneEdit;
    private View phoneCancelView;
    private View tipView;
    private InputMethodManager inputMethodManager;
    private Handler handler;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_informationmonitioring_notification_mode);
	}

    @Override
    protected void findViewById() {
        tipView = findViewById(R.id.tv_tip);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        titleView.setText(R.string.information_monitoring_notification_mode);

        leftCancelView = (TextView) findViewById(R.id.navi_left_cancel);
        leftCancelView.setVisibility(View.VISIBLE);

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setText(R.string.btn_ok);
        commitButton.setVisibility(View.VISIBLE);

        // Pixel size is computed once and applied in PX units to both fields.
        int size = DensityUtil.dip2px(this, 16.0F);
        int color = getResources().getColor(R.color.text_content_common);

        usernameView = findViewById(R.id.view_username);
        phoneView = findViewById(R.id.view_phone);
        usernameCancelView = usernameView.findViewById(R.id.btn_cancel);
        phoneCancelView = phoneView.findViewById(R.id.btn_cancel);
        usernameEdit = (EditText) usernameView.findViewById(R.id.edit_content);
        phoneEdit = (EditText) phoneView.findViewById(R.id.edit_content);

        usernameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        usernameEdit.setTextColor(color);
        usernameEdit.setHint(R.string.information_monitoring_et_username_hint);

        // Numeric keyboard plus an 11-char cap. The real format check is UiUtils.isPhoneNumber in
        // submit.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        phoneEdit.setTextColor(color);
        phoneEdit.setHint(R.string.login_phone_hint);

        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        phoneEdit.setFilters(filters);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        leftCancelView.setOnClickListener(this);
        phoneCancelView.setOnClickListener(this);
        usernameCancelView.setOnClickListener(this);

        // clearField reads these tags on click. A button without a tag would match neither branch
        // and clear nothing.
        phoneCancelView.setTag(TAG_CANCEL_PHONE);
        usernameCancelView.setTag(TAG_CANCEL_USERNAME);

        usernameEdit.addTextChangedListener(new ClearButtonWatcher(TAG_CANCEL_USERNAME));
        phoneEdit.addTextChangedListener(new ClearButtonWatcher(TAG_CANCEL_PHONE));
    }

    private class ClearButtonWatcher implements TextWatcher {

        private String tag;

        public ClearButtonWatcher(String tag) {
            this.tag = tag;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each watcher compares its own tag, so the username watcher only ever toggles the
            // username clear button.
            if (TAG_CANCEL_PHONE.equals(tag)) {
                phoneCancelView.setVisibility(!TextUtils.isEmpty(s.toString())
                        ? View.VISIBLE : View.GONE);
            } else if (TAG_CANCEL_USERNAME.equals(tag)) {
                usernameCancelView.setVisibility(!TextUtils.isEmpty(s.toString())
                        ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
	protected void processBiz() {
        // Created before showKeyboardDelayed uses it at the end of this method; submit relies on
        // it as well.
        handler = new FocusHandler(this);
		Intent intent = getIntent();
		kid = intent.getStringExtra("kid");
		auditMobile = intent.getStringExtra("auditMobile");
		auditName = intent.getStringExtra("auditName");
		auditValue = intent.getIntExtra("auditName", 0);
        // A missing extra gives null here, and TextView treats a null text as empty.
        usernameEdit.setText(auditName);
        phoneEdit.setText(auditMobile);

        // The username field gets focus and the keyboard 500 ms later through MSG_FOCUS.
        showKeyboardDelayed(usernameEdit);
	}

	@Override
	public void refresh(Object... params) {

	}

    @Override
    protected void onDestroy() {
        // Removing every pending message keeps a queued MSG_FOCUS from touching views after
        // destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navi_left_cancel:
				finish();
				break;
			case R.id.btn_commit:
                submit();
				break;
            // Both clear buttons arrive here by their shared id; clearField uses the tag to tell
            // them apart.
            case R.id.btn_cancel:
                clearField(v);
                break;
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The target view travels in obj and is delivered 500 ms later. Repeated calls queue separate
     * messages, and the last one delivered decides which field ends up focused.
     */
    private void showKeyboardDelayed(TextView view) {
        Message message = Message.obtain();
        message.obj = view;
        message.what = MSG_FOCUS;
        handler.sendMessageDelayed(message, 500);
    }

    /**
     * Holds the activity weakly so it can be collected while a message waits; a cleared reference
     * drops the message.
     */
    private static final class FocusHandler extends Handler {

        private final WeakReference<Context> activityRef;

        public FocusHandler(Activity activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = activityRef.get();
            if (context == null) return;
            switch (msg.what) {
                case MSG_FOCUS:
                    // The cast holds because showKeyboardDelayed, the only sender of MSG_FOCUS,
                    // puts a TextView in obj.
                    TextView view = (TextView) msg.obj;
                    view.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(view, 0);
                    break;
            }
        }
    }

    /**
     * Filled from the intent, then overwritten by submit with the trimmed field values.
     * AuditCallback returns these values, so the caller gets what was last submitted.
     */
    private String auditMobile;
    private String auditName;

    /**
     * Checks run in order: empty name, empty phone, then phone format. Only the first failure
     * shows its toast and moves focus. For example, name "Li" with phone "123" passes the first
     * two checks and is stopped by isPhoneNumber.
     */
    private void submit() {
        auditName = usernameEdit.getText().toString().trim();
        auditMobile = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(auditName)) {
            ToastUtils.showCenterToast(this, getString(R.string.information_monitoring_notification_mode_call_error_tip));
            showKeyboardDelayed(usernameEdit);
        } else if (TextUtils.isEmpty(auditMobile)) {
            ToastUtils.showCenterToast(this, getString(R.string.forgetpwd_err1));
            showKeyboardDelayed(phoneEdit);
        } else if (!UiUtils.isPhoneNumber(auditMobile)) {
            ToastUtils.showCenterToast(this, getString(R.string.invitebyphone_dialog_msg));
            showKeyboardDelayed(phoneEdit);
        } else {
            // send the settings to the server
            RequestParams params = new RequestParams();
            params.addParam("auditName", auditName);
            params.addParam("auditMobile", auditMobile);
            params.addParam("kid", kid);
            // Every save from this screen sends auditOpen as the literal "1".
            params.addParam("auditOpen", "1");
            // The string resource id also serves as the request id, and onSuccess matches it to
            // pick this response.
            HttpClient.getInstance().request(R.string.teacher_inspect_set, params, responseCallback);
        }
    }

    /**
     * Clears the field named by the button's tag, refocuses it and hides that button; any other
     * tag does nothing.
     */
    private void clearField(View cancelView) {
        String tag = (String) cancelView.getTag();
        if (TAG_CANCEL_PHONE.equals(tag)) {
            phoneEdit.setText("");
            phoneEdit.requestFocus();
            phoneCancelView.setVisibility(View.GONE);
        } else if (TAG_CANCEL_USERNAME.equals(tag)) {
            usernameEdit.setText("");
            usernameEdit.requestFocus();
            usernameCancelView.setVisibility(View.GONE);
        }
    }

    private class AuditCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int id, String response) {
            switch (id) {
                case R.string.teacher_inspect_set:
                    BasisBean result = GsonUtil.fromJson(response, BasisBean.class);
                    // A null parse result or a nonzero errcode leaves the screen open with no
                    // message.
                    if (result != null && result.errcode == 0) {
                        ToastUtils.showCenterToast(InformationMonitoringNotificationModeAty.this,
                                getString(R.string.btnsetting));

                        Intent intent = new Intent(
                                InformationMonitoringNotificationModeAty.this,
                                InformationMonitoringSettingAty.class);
                        intent.putExtra("auditMobile", auditMobile);
                        intent.putExtra("auditName", auditName);
                        // The caller receives result code 5001 with the auditMobile and auditName
                        // extras.
                        setResult(5001, intent);
                        finish();
                    }
                    break;
            }
        }
    }
}
