/*
 * Form screen where a teacher adds a child to a class. processBiz reads the class and kindergarten
 * ids from the launching intent. Taps open pickers for the parent identity (request 888) and the
 * phone contact (request 1002), plus a date picker and a gender menu; every choice is written into
 * a text view. submitForm reads those text views back, checks the name, identity and phone in that
 * order, and maps the gender text to 0, 1 or 2. addBaby then sends the request: success posts a
 * ChangeEvent and closes the screen, error code 3059 shows an "already exists" dialog, and any
 * other result shows a general failure dialog.
 */
package com.ralvodor.teacher.newteacher.babymgmt.addbaby;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.event.ChangeEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.babymgmt.activity.SelParentActivity;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.InviteSelectAty;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.BasisBeanChecks;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.MarqueeText;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;
import java.util.Calendar;

public class AddBabyActivity extends FrameBaseActivity {

    private Button rightMostButton;
    private Button rightButton;
    private TextView backText;
    private LinearLayout backButton;
    private EditText contentEdit;
    private MarqueeText titleView;
    private ImageView cancelButton;
    private LinearLayout parentIdenLayout;
    /**
     * Read from the intent extra "kindergartenid" and sent as "kid".
     */
    private String kindergartenId;
    /**
     * Read from the intent extra "classid". It is sent with the form and passed to the contact
     * picker.
     */
    private String classId;
    private TextFont leftText;
    private TextView parentIdenText;
    private ImageView phoneIcon;
    private TextView phoneText;
    private TextView birthDateText;
    private TextView sexText;
    /**
     * Created on the first gender tap and reused after that.
     */
    private BottomMenuDialog genderDialog;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.newteacher_activity_babymgmt_add_baby);
    }

    @Override
    protected void findViewById() {
        //标题栏
        titleView = (MarqueeText) findViewById(R.id.tv_title);
        leftText = (TextFont) findViewById(R.id.text_left);
        backText = (TextView)findViewById(R.id.text_back);
        rightMostButton = (Button) findViewById(R.id.btn_right_most);
        rightButton = (Button) findViewById(R.id.btn_right);

        //不需要设置点击事件
        backButton = (LinearLayout) findViewById(R.id.btn_back);

        //主体部分
        contentEdit = (EditText) findViewById(R.id.edit_content);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);

        parentIdenLayout = (LinearLayout) findViewById(R.id.text_parent_iden);
        parentIdenText = (TextView)findViewById(R.id.tv_parent_iden);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        birthDateText = (TextView) findViewById(R.id.tv_birth_date);
        sexText = (TextView) findViewById(R.id.tv_sex);

        //设置固定参数
        rightButton.setVisibility(View.GONE);
        rightMostButton.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backText.setText(R.string.cancel);
        titleView.setText(R.string.add_baby);
        rightMostButton.setText(R.string.confirm);
        contentEdit.setHint(R.string.babymgmt_add_baby_name_tip);
        contentEdit.requestFocus();
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Shows the clear button only while the name field has text.
        contentEdit.addTextChangedListener(new CancelVisibilityWatcher());
    }

    @Override
    protected void setListener() {
        // All taps go to onClick, which switches on the view id.
        cancelButton.setOnClickListener(this);
        parentIdenText.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);
        backText.setOnClickListener(this);
        rightMostButton.setOnClickListener(this);
        birthDateText.setOnClickListener(this);
        sexText.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        classId = getIntent().getStringExtra("classid");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                clearName();
                break;
            case R.id.tv_parent_iden:
                // The current identity text is passed along so the picker knows what is already
                // chosen. The result returns under 888.
                ActivityLauncher.startActivityForResult(this,
                        new Intent(this, SelParentActivity.class).
                                putExtra("role_parent_selected", parentIdenText.getText().toString()), 888);
                break;
            case R.id.iv_phone:
                Intent intent = new Intent(this, InviteSelectAty.class);
                // Opens the contact picker with oper 1 and the class id. The result returns under
                // 1002.
                intent.putExtra("oper", 1);
                intent.putExtra("classid", classId);
                ActivityLauncher.startActivityForResult(this, intent, 1002);
                break;
            case R.id.text_back:
                onBackPressed();
                break;
            case R.id.btn_right_most:
                submitForm();
                break;
            case R.id.tv_birth_date:
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR) - 3);
                // The date is rendered with the format resource. monthOfYear starts at zero, so
                // picking 5 March 2020 passes 2020, 3, 5.
                DialogUtil.createDatePickerDialog(AddBabyActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        String date = AddBabyActivity.this.getString(
                                R.string.newteacher_babymgmt_add_baby_birth_date_format, year, monthOfYear + 1, dayOfMonth);
                        birthDateText.setText(date);
                    }
                }).show();
                break;
            case R.id.tv_sex:
                showGenderDialog();
                break;
        }
    }

    private void showGenderDialog() {
        // Builds the menu only once. addDialog registers it with the base activity.
        if (genderDialog == null) {
            genderDialog = new BottomMenuDialog(this);
            ArrayList<String> list = new ArrayList<>(4);
            list.add(getString(R.string.male));
            list.add(getString(R.string.female));
            genderDialog.setItems(list);
            genderDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, int index) {
                    // Index 0 sets male and index 1 sets female. Any other index leaves the text
                    // unchanged.
                    switch (index) {
                        case 0:
                            sexText.setText(R.string.male);
                            break;
                        case 1:
                            sexText.setText(R.string.female);
                            break;
                    }
                }
            });
            addDialog(genderDialog);
        }
        genderDialog.show();
    }


    private void clearName() {
        // Emptying the field also makes the watcher hide the clear button.
        contentEdit.setText("");
        contentEdit.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 888){
            // Returning without data, for example after backing out, leaves the current identity
            // unchanged.
            if(data != null){
                String selectRole = data.getStringExtra("role_parent_item");
                parentIdenText.setText(selectRole);
            }
        } else if (requestCode == 1002) {
            if(data != null){
                // The chosen contact arrives as a serialized PhoneContactBean. Only its phone
                // number is shown.
                PhoneContactBean phoneContactBean = (PhoneContactBean)data.getSerializableExtra("ParentsContactBean");
                if (phoneContactBean != null)
                    phoneText.setText(phoneContactBean.getPhoneNum());
            }
        }

    }

    /**
     * 姓名输入框文字监听器
     */
    private final class CancelVisibilityWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // The clear button is visible exactly when the field is not empty.
            cancelButton.setVisibility(sequence.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private void submitForm(){
        // The gender stays 0 when no sex was chosen or when the text matches neither label.
        int gender = 0;
        String name = contentEdit.getText().toString();
        // The checks run in order. The first failure shows its toast and stops the submit without
        // sending anything.
        if (TextUtils.isEmpty(name)){
            ToastUtils.showToastRes(this,R.string.babymgmt_add_baby_empty_name);
            return;
        }
        String role = parentIdenText.getText().toString();
        if (TextUtils.isEmpty(role)){
            ToastUtils.showToastRes(this,R.string.babymgmt_add_baby_empty_iden);
            return;
        }
        // Here title holds the phone number shown in phoneText. It must be non-empty and must also
        // pass UiUtils.isPhoneNumber.
        String title = phoneText.getText().toString();
        if(TextUtils.isEmpty(title)){
            ToastUtils.showToastRes(this, R.string.babymgmt_add_baby_empty_phone);
            return;
        }
        if(!UiUtils.isPhoneNumber(title)) {
            ToastUtils.showToastRes(this, R.string.illegal_phone_number);
            return;
        }
        // The birth date and sex are optional, so an empty birth string is sent as it is.
        String birth = birthDateText.getText().toString();
        String sex = sexText.getText().toString();

        if (!TextUtils.isEmpty(sex)) {
            // The text is compared with the same resources that showGenderDialog writes, so the
            // mapping holds in any language.
            if (sex.equals(getString(R.string.male))) {
                gender = 1;
            } else if (sex.equals(getString(R.string.female))) {
                gender = 2;
            }
        }
        // The identity is sent twice: as its text, and as the numeric id that
        // SelParentActivity.getIdByTitle gives for it.
        addBaby(name, role, SelParentActivity.getIdByTitle(role), title, birth, gender);
    }

    private void addBaby(final String name, String role, int title, String mobile, String birth, final int gender) {
        RequestParams params = new RequestParams();
        // Caching is off so that the add request always reaches the server.
        params.setLoadCache(false);
        params.addParam("name", name);
        params.addParam("role", role);
        params.addParamValue("title",title);
        params.addParam("mobile", mobile);
        params.addParam("birth", birth);
        params.addParamValue("gender", gender);
        params.addParam("classid", classId);
        params.addParam("kid", kindergartenId);
        HttpClient.getInstance().request(R.string.teacher_baby_addBaby, params, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                BasisBean baseBean = (BasisBean) GsonUtil.fromJson2(responseString,BasisBean.class);
                // On success the screen shows a toast, posts ChangeEvent(1) so that listeners can
                // refresh, and closes.
                if(BasisBeanChecks.isSuccess(baseBean)) {
                    ToastUtils.showCenterToastRes(AddBabyActivity.this, R.string.babymgmt_add_baby_ok);
                    EventBus.post(new ChangeEvent(1));
                    finish();
                } else if (BasisBeanChecks.hasErrCode(baseBean, 3059)) {
                    showExistsDialog(name);
                } else {
                    showFailDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // A network failure shows the same general failure dialog as an unexpected server
                // reply.
                showFailDialog();
            }

            private void showExistsDialog(String name) {// 宝宝已经存在
                DialogConfirmBean bean = new DialogConfirmBean();
                bean.btnType = 1;
                bean.mTitle = getString(R.string.fail_to_add_info);
                bean.mContent = getString(R.string.babymgmt_add_baby_exits, name);
                bean.mOnClickBtn = new DialogBtnClickListener() {
                    @Override
                    public void onItemClick3(View v, int index) {

                    }
                };
                // Assigns the activity's shared mDialogConfirm field, which replaces any earlier
                // dialog reference.
                mDialogConfirm = new ConfirmDialog(AddBabyActivity.this);
                mDialogConfirm.setConfirmBean(bean);
                mDialogConfirm.show();
            }

            // Same as the exists dialog but with a title only and no content text.
            private void showFailDialog() {
                DialogConfirmBean bean = new DialogConfirmBean();
                bean.btnType = 1;
                bean.mTitle = getString(R.string.fail_to_add_info);
                bean.mOnClickBtn = new DialogBtnClickListener() {
                    @Override
                    public void onItemClick3(View v, int index) {

                    }
                };
                mDialogConfirm = new ConfirmDialog(AddBabyActivity.this);
                mDialogConfirm.setConfirmBean(bean);
                mDialogConfirm.show();
            }
        });
    }
}
