/*
 * Lets a teacher invite one parent by typing a phone number and a name. findViewById sets up two
 * input rows from a shared layout. setListener wires the clear buttons, whose visibility follows
 * whether each field has text. processBiz opens the soft keyboard for the phone field after a
 * delay. Tapping the right button validates both fields and sends one record to the parent-invite
 * endpoint under the checkinid from the intent; a successful reply shows a toast, sets result code
 * 999 and finishes.
 */
package com.ralvodor.teacher.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.UiUtils;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class InviteParentByPhoneActivity extends FrameBaseActivity {

    private View leftBtn;
    private Button rightBtn;
    private View clearPhoneBtn;
    private View clearNameBtn;
    private EditText phoneEdit;
    private EditText nameEdit;
    private TextView titleText;

    private String kindergartenId;
    private String checkinId;

    /**
     * Used only to delay showing the keyboard in processBiz.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.right_btn:
                validateAndInvite();
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure, so at most one toast is shown and no
     * request is sent unless both pass.
     */
    private void validateAndInvite() {
        // 手机号码真实性判断
        String phoneStr = phoneEdit.getText().toString();
        if (!UiUtils.isPhoneNumber(phoneStr)) {
            Toast.makeText(this, R.string.illegal_phone_number, Toast.LENGTH_SHORT).show();
            return;
        }

        // 姓名长度校验
        int nameLen = nameEdit.getText().toString().length();
        // Accepted names are 2 to 9 characters long; the input filter caps the field at 10, so a
        // 10-character name is the only over-long input that reaches this check.
        if (nameLen < 2 || nameLen >= 10) {
            showToast(R.string.clscontact_error);
            return;
        }

        // 调用接口添加
        sendInvite();
    }

    private void showToast(int errorMsgId) {
        Toast.makeText(this, errorMsgId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.add_parent_by_number);
        // Both ids come from the intent; only checkinId is sent with the invite.
        checkinId = getIntent().getStringExtra("checkinid");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
    }

    @Override
    protected void findViewById() {
        RelativeLayout titleRel = (RelativeLayout) findViewById(R.id.rel_top);
        leftBtn = titleRel.findViewById(R.id.navi_bar_leftbtn);
        rightBtn = (Button) titleRel.findViewById(R.id.right_btn);
        rightBtn.setText(R.string.btn_add);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);

        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.invitebyphone_dialog_title1);

        RelativeLayout phoneView = (RelativeLayout) findViewById(R.id.rel_mobile);
        // Both rows use the same child ids (edit_content, btn_cancel), so each lookup is scoped to
        // its own row view rather than to the activity.
        phoneEdit = (EditText) phoneView.findViewById(R.id.edit_content);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setHint(R.string.invitebyphone_hint1);

        RelativeLayout nameView = (RelativeLayout) findViewById(R.id.rel_name);
        nameEdit = (EditText) nameView.findViewById(R.id.edit_content);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        nameEdit.setHint(R.string.clscontact_name_hint);
        nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

        RelativeLayout errorView = (RelativeLayout) findViewById(R.id.rel_error);
        errorView.setVisibility(View.GONE);

        clearNameBtn = nameView.findViewById(R.id.btn_cancel);
        clearPhoneBtn = phoneView.findViewById(R.id.btn_cancel);
    }

    @Override
    protected void setListener() {
        leftBtn.setOnClickListener(InviteParentByPhoneActivity.this);
        rightBtn.setOnClickListener(InviteParentByPhoneActivity.this);
        clearPhoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
                phoneEdit.requestFocus();
            }
        });
        clearNameBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nameEdit.setText("");
                nameEdit.requestFocus();
            }
        });

        // The clear button is visible while the field has any text and hidden when it is empty,
        // including after the clear button itself empties the field.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearPhoneBtn.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneBtn.setVisibility(View.GONE);
                }
            }

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearNameBtn.setVisibility(View.VISIBLE);
                } else {
                    clearNameBtn.setVisibility(View.GONE);
                }
            }

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
    }

    @Override
    protected void processBiz() {
        // The keyboard is requested 500 ms after processBiz rather than immediately, through the
        // handler created with this activity.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneEdit, 0);
            }
        }, 500);
    }

    @Override
    public void refresh(Object... objResult) {
    }

    /**
     * Reacts only to the parent-invite id, and a reply that does not parse does nothing. On
     * errcode 0 it shows a toast, sets result code 999 for the calling activity and finishes;
     * otherwise the server's code and message go to HttpErrorHandler.
     */
    private class InviteResponseHandler extends HttpCallback2 {

        @Override
        public void onSuccess(int id, String response) {
            switch (id) {
                case R.string.teacher_kindergarten_parents_invite: {
                    BaseBean baseBean = GsonUtil.fromJson(response, BaseBean.class);
                    if (baseBean == null)
                        break;
                    if (baseBean.errcode == 0) {
                        showToast(R.string.invitebyphone_addparent);
                        setResult(999);
                        finish();
                    } else {
                        HttpErrorHandler.showErrorToast(getApplicationContext(), baseBean.errcode, baseBean.errmsg);
                    }
                    break;
                }
            }
        }
    }

    private HttpCallback httpCallback = new InviteResponseHandler();
    private int count;

    private void sendInvite() {
        RequestParams params = new RequestParams();
        // The request matches a one-contact invite from InviteByContactAty: checkinid plus a data
        // string.
        params.addParam("checkinid", checkinId);
        params.addParamValue("data", buildContactData());
        HttpClient.getInstance().request(R.string.teacher_kindergarten_parents_invite, params, httpCallback);
    }

    // 构建需要通讯录信息
    private String buildContactData() {
        // Uses the same "phone,name,email|" record layout as the contact-based invite, with the
        // email left empty: phone 111 and name Ann give "111,Ann,|". The phone is sent as typed,
        // with no stripping of non-digits.
        String dataStr = phoneEdit.getText().toString() + "," + nameEdit.getText().toString() + "," + "|";

        return dataStr;
    }
}
