/*
 * Collects a new teacher's phone number, nickname, role and classes and sends them to the
 * teacher-invite request as a JSON list. Only callers passing is_manager "1" see the form and the
 * add button; everyone else sees a prompt panel instead. Nickname, role and classes come from
 * separate editor screens, all started with REQUEST_CODE_EDIT. onActivityResult tells their
 * answers apart by result code and stores them in the fields that buildInviteData later reads. On
 * a zero errcode the activity returns result 999 and finishes.
 */
package com.ralvodor.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.UiUtils;

import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加老师
 */
public class InviteTeacherByPhoneActivity extends FrameBaseActivity {

    private View leftBackBtn;

    private TextView titleText;

    private EditText phoneEdit;

    private Button rightBtn;

    private View clearBtn;

    /**
     * nick is filled only from the nickname editor; buildInviteData refuses to send without it.
     */
    private String checkinId, kindergartenId, nick;

    /**
     * Used to delay showing the soft keyboard in processBiz.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();

    private boolean isManager;

    private TextView nickText, roleText, classText;

    /**
     * roles and classIds go into the invite payload; classIds is a comma-joined list such as
     * "3,7".
     */
    private String roles, classIds, roleIds;

    /**
     * Shared by every request; it dispatches on the request's string resource id.
     */
    private HttpCallback responseCallback = new ResponseCallback();

    /**
     * Result codes that onActivityResult expects from the nickname, role and class editors, in
     * that order.
     */
    public static final int RESULT_CODE_NICK = 200, RESULT_CODE_ROLE = 300, RESULT_CODE_CLASS = 400;

    private static final int REQUEST_CODE_EDIT = 2000;

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_cancel:
                // Clears the number and puts the cursor back; the text watcher then hides this
                // button.
                phoneEdit.setText("");
                phoneEdit.requestFocus();
                break;
            case R.id.right_btn:
                submit();
                break;
            case R.id.edit_teacher_nick:
                intent = new Intent();
                intent.setClass(this, AddTeacherEditNickActivity.class);

                // Passes the current nickname so the editor can start from it; the extra is left
                // out while no nickname is set.
                if (!TextUtils.isEmpty(nick))
                    intent.putExtra("nick", nick);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
            case R.id.edit_teacher_role:
                intent = new Intent();
                intent.setClass(this, AddTeacherEditRoleActivity.class);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
            case R.id.edit_teacher_class:
                intent = new Intent();
                intent.setClass(this, PublishMultiClassSelect.class);
                // classSelectType 1, the kindergarten id under CheckinKid and the from tag
                // configure the class picker.
                intent.putExtra("classSelectType", 1);
                intent.putExtra("CheckinKid", kindergartenId);
                intent.putExtra("from", "InviteTeacherByPhoneActivity");
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
        }
    }

    private void submit() {
        // Only the number is checked here; the nickname is checked later in buildInviteData.
        if (!UiUtils.isPhoneNumber(phoneEdit.getText().toString())) {
            ToastUtils.showToastRes(this, R.string.none_phone_nick);
        } else {
            inviteTeacher();
        }
    }

    private void showToast(int text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.add_teacher_by_number);

        checkinId = getIntent().getStringExtra("checkinid");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        String is_manager = getIntent().getStringExtra("is_manager");
        // Comparing against the literal "1" keeps a missing extra false: null, "0" or any other
        // text gives a non-manager.
        isManager = "1".equals(is_manager);
    }

    @Override
    protected void findViewById() {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rel_top);
        leftBackBtn = titleBar.findViewById(R.id.navi_bar_leftbtn);

        // 左键 右键，初始化
        rightBtn = (Button) titleBar.findViewById(R.id.right_btn);
        rightBtn.setText(R.string.btn_add);

        leftBackBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.invitebyphone_dialog_title1);

        RelativeLayout content = (RelativeLayout) findViewById(R.id.rel_content);
        phoneEdit = (EditText) content.findViewById(R.id.edit_content);
        clearBtn = (View) findViewById(R.id.btn_cancel);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        // 输入区域
        titleText.setText(R.string.invitebyphone_dialog_title2);
        RelativeLayout promptView = (RelativeLayout) findViewById(R.id.rel_error);

        // Non-managers get only the prompt panel; the input and the add button are hidden, so
        // nothing can be submitted.
        if (!isManager) {
            promptView.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
        } else {
            promptView.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);
        }

        // 昵称
        nickText = (TextView) findViewById(R.id.tv_teacher_nick);

        // 身份
        roleText = (TextView) findViewById(R.id.tv_teacher_role);

        // 班级
        classText = (TextView) findViewById(R.id.tv_teacher_class);
    }

    @Override
    protected void setListener() {
        leftBackBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only while the field holds text.
                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void processBiz() {
        phoneEdit.setHint(R.string.invitebyphone_hint2);
        phoneEdit.setMaxLines(11);
        phoneEdit.setTextColor(getResources().getColor(R.color.text_color_3));
        // The dimension is already in pixels, so COMPLEX_UNIT_PX sets it without scaling it again.
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_size_3));

        // Opens the soft keyboard on the phone field 500 ms after setup rather than at once.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneEdit, 0);

            }
        }, 500);

    }

    private void inviteTeacher() {

        RequestParams requestParams = new RequestParams();
        requestParams.addParam("kid", kindergartenId);

        // buildInviteData is called once as a test and once for the value; when it returns null it
        // has already shown a toast, and no request is made.
        if (buildInviteData() != null)
            requestParams.addParam("data", buildInviteData());
        else
            return;

        HttpClient.getInstance().request(R.string.teacher_kindergarten_teachers_invite, requestParams,
                responseCallback);
    }

    /**
     * Returns a one-element JSON array holding an object with the keys mobile, name, classid and
     * identity, or null with a toast when the phone or nickname is empty. classIds and roles go in
     * as stored, so they may be unset if their editors were never used.
     */
    private String buildInviteData() {
        String phone = phoneEdit.getText().toString();
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map = new HashMap<>();

        String inviteData = null;
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(nick)) {
            map.put("mobile", phone);
            map.put("name", nick);
            map.put("classid", classIds);
            map.put("identity", roles);
            list.add(map);
            inviteData = GsonUtil.toJson(list);
        } else {
            Toast.makeText(this, R.string.none_phone_nick, Toast.LENGTH_SHORT).show();
        }

        return inviteData;
    }

    private class ResponseCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int id, String response) {
            switch (id) {
                case R.string.teacher_kindergarten_teachers_invite:
                    BaseBean resountData = GsonUtil.fromJson(response,BaseBean.class);
                    if (resountData != null) {
                        // errcode 0 means success: the server's errmsg is shown if present,
                        // otherwise a default message, and the activity then closes with result
                        // 999.
                        if (resountData.errcode == 0) {
                            if (!TextUtils.isEmpty(resountData.errmsg))
                                Toast.makeText(getApplicationContext(), resountData.errmsg, Toast.LENGTH_LONG).show();
                            else
                                showToast(R.string.invitebyphone_addteacher);
                            setResult(999);
                            finish();
                        }else{
                            // Nonzero codes go to the shared error handler; a reply that cannot be
                            // parsed shows nothing.
                            HttpErrorHandler.showErrorToast(getApplicationContext(), resountData.errcode, resountData.errmsg);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three editors share one request code, so the result code decides which field is
        // updated.
        if (requestCode == REQUEST_CODE_EDIT) {
            switch (resultCode) {
                case RESULT_CODE_NICK:
                    nick = data.getStringExtra("nick");
                    // The field takes the returned value even when it is null; only the label
                    // update is skipped in that case.
                    if (null != nick) {
                        nickText.setText(nick);
                    }
                    break;
                case RESULT_CODE_ROLE:
                    roles = data.getStringExtra("roles");
                    roleIds = data.getStringExtra("roleIds");
                    if (null != roles) {
                        roleText.setText(roles);
                    }
                    break;
                case RESULT_CODE_CLASS:
                    @SuppressWarnings("unchecked")
                    List<MultiCheckboxBean> selectedClassList = (List<MultiCheckboxBean>) data
                            .getSerializableExtra("MultiCheckboxBeans");
                    StringBuilder classNames = new StringBuilder();
                    StringBuilder classIdsBuilder = new StringBuilder();
                    // Joins the names and ids of the ticked classes with commas; for example, ids
                    // 3 and 7 give "3,7," until the trailing comma is cut below to leave "3,7".
                    for (MultiCheckboxBean selectedClass : selectedClassList) {
                        if (selectedClass.isSelected()) {
                            classNames.append(selectedClass.getClassBean().classname).append(",");
                            classIdsBuilder.append(selectedClass.getClassBean().classid).append(",");
                        }
                    }
                    // Both builders grow together, so they are either both empty or both end in a
                    // comma; with no class ticked, classIds becomes empty and the label is
                    // cleared.
                    if (classNames.length() > 0 && classIdsBuilder.length() > 0) {
                        classNames.deleteCharAt(classNames.length() - 1);
                        classIdsBuilder.deleteCharAt(classIdsBuilder.length() - 1);
                    }
                    classIds = classIdsBuilder.toString();
                    classText.setText(classNames.toString());
                    break;
            }
        }
    }
}
