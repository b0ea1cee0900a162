/*
 * Collects a new baby's name, a parent role and a parent phone number, checks them, and posts them
 * to the add-baby endpoint with the class and kindergarten ids taken from the launching Intent.
 * The role comes from SelParentActivity and the phone from InviteSelectAty; both pickers answer
 * through onActivityResult under request codes 888 and 1002. The confirm button runs submitForm,
 * which validates and then calls addBaby. On success a ChangeEvent(1) is posted on the EventBus
 * and the screen closes, while request failures show a one-button confirm dialog.
 */
package com.ralvodor.module.babymgmt.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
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
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.InviteSelectAty;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.BasisBeanChecks;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.MarqueeText;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

public class AddBabyActivity extends FrameBaseActivity {
    private MarqueeText titleView;
    private TextFont leftText;
    private TextView backText;
    private Button rightButton;
    private Button rightMostButton;
    private LinearLayout backButton;

    private EditText nameEdit;
    private ImageView cancelButton;
    private LinearLayout parentIdenLayout;
    private TextView parentIdenText;
    private ImageView phoneIcon;

    private TextView phoneText;

    /**
     * Read from the "classid" extra in processBiz; it is null when the extra is absent and is
     * passed as is to the contact picker and to the add-baby request.
     */
    private String classId;
    /**
     * Read from the "kindergartenid" extra and sent as the "kid" request parameter.
     */
    private String kindergartenId;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_babymgmt_add_baby);
    }

    @Override
    protected void findViewById() {
        // The title bar, name field and clear button use ids from com.ralvodor.wallet.R, while the
        // other views use this app's R.
        titleView = (MarqueeText) findViewById(com.ralvodor.wallet.R.id.tv_title);
        leftText = (TextFont) findViewById(com.ralvodor.wallet.R.id.text_left);
        backText = (TextView) findViewById(com.ralvodor.wallet.R.id.text_back);
        rightButton = (Button) findViewById(com.ralvodor.wallet.R.id.btn_right);
        rightMostButton = (Button) findViewById(com.ralvodor.wallet.R.id.btn_right_most);
        backButton = (LinearLayout) findViewById(R.id.btn_back);

        nameEdit = (EditText) findViewById(com.ralvodor.wallet.R.id.edit_content);
        cancelButton = (ImageView) findViewById(com.ralvodor.wallet.R.id.btn_cancel);

        parentIdenLayout = (LinearLayout) findViewById(R.id.text_parent_iden);
        parentIdenText = (TextView) findViewById(R.id.tv_parent_iden);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);

        phoneText = (TextView) findViewById(R.id.tv_phone);

        // The shared title bar is set up here: the plain right button and the left text are
        // hidden, the right-most button becomes confirm and the back text reads cancel.
        rightButton.setVisibility(View.GONE);
        rightMostButton.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backText.setText(com.ralvodor.wallet.R.string.cancel);

        titleView.setText(R.string.add_baby);
        rightMostButton.setText(R.string.confirm);

        nameEdit.setHint(R.string.babymgmt_add_baby_name_tip);
        // Focus starts in the name field, and the watcher keeps the clear button in step with
        // whether the field holds text.
        nameEdit.requestFocus();
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameEdit.addTextChangedListener(new NameChangeWatcher());
    }

    @Override
    protected void setListener() {
        // The activity handles all five clicks itself; onClick tells them apart by view id.
        cancelButton.setOnClickListener(this);
        parentIdenText.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);

        backText.setOnClickListener(this);
        rightMostButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        classId = getIntent().getStringExtra("classid");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.btn_cancel:
                clearName();
                break;
            case R.id.tv_parent_iden:
                // The current role text goes in as the preselected value, and the picked role
                // comes back under request code 888.
                Intent intent1 = new Intent(this, SelParentActivity.class);
                intent1.putExtra("role_parent_selected", parentIdenText.getText().toString());
                ActivityLauncher.startActivityForResult(this, intent1, 888);
                break;

            case R.id.iv_phone:
                Intent intent = new Intent(this, InviteSelectAty.class);
                // The contact picker gets oper 1 and the class id, and its chosen contact comes
                // back under request code 1002.
                intent.putExtra("oper", 1);
                intent.putExtra("classid", classId);
                ActivityLauncher.startActivityForResult(this, intent, 1002);
                UmengUtils.trackEventSafely(this, getString(R.string.event_kid_addkid_phonenumbook));
                break;

            case com.ralvodor.wallet.R.id.text_back:
                // Cancel behaves exactly like the system back key.
                onBackPressed();
                break;
            case com.ralvodor.wallet.R.id.btn_right_most:
                submitForm();
                break;
        }
    }

    private void clearName() {
        nameEdit.setText("");
        // setText("") also fires NameChangeWatcher with an empty text, which hides the clear
        // button again.
        nameEdit.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only the request code and a non-null Intent decide whether a result is used; resultCode
        // is not checked.
        if (requestCode == 888) {
            if (data != null) {
                // The picked role label replaces the shown one; if the extra is missing
                // getStringExtra gives null and the TextView shows empty text.
                String itemName = data.getStringExtra("role_parent_item");
                parentIdenText.setText(itemName);
            }
        }

        if (requestCode == 1002) {
            if (data != null) {
                PhoneContactBean contactBean = (PhoneContactBean) data.getSerializableExtra("ParentsContactBean");
                if (contactBean != null) {
                    // Only the contact's phone number is kept, and it overwrites any earlier pick.
                    phoneText.setText(contactBean.getPhoneNum());
                }
            }
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    private void submitForm() {
        // Checks run in the order name, role, phone present, phone format; the first failure shows
        // its toast and stops. The text is not trimmed, so a name of only spaces passes the empty
        // check.
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastRes(this, R.string.babymgmt_add_baby_empty_name);
            return;
        }

        String role = parentIdenText.getText().toString();
        if (TextUtils.isEmpty(role)) {
            ToastUtils.showToastRes(this, R.string.babymgmt_add_baby_empty_iden);
            return;
        }

        String phone = phoneText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(this, R.string.babymgmt_add_baby_empty_phone);
            return;
        }


        // phoneText is only filled from the contact picker, so this checks the picked contact's
        // number with UiUtils.isPhoneNumber.
        if (!UiUtils.isPhoneNumber(phone)) {
            ToastUtils.showToastRes(this, R.string.illegal_phone_number);
            return;
        }

        // The role label is turned into its numeric id by SelParentActivity.getIdByTitle; the
        // request carries both the label and the id.
        int title = SelParentActivity.getIdByTitle(role);
        addBaby(name, role, title, phone);
    }

    private void addBaby(final String name, String role, int title, String mobile) {
        RequestParams params = new RequestParams();
        // Cache loading is turned off for this write request.
        params.setLoadCache(false);
        params.addParam("name", name);
        params.addParam("role", role);
        params.addParamValue("title", title);
        params.addParam("mobile", mobile);

        // Both ids come from the launching Intent and are sent even if null.
        params.addParam("classid", classId);
        params.addParam("kid", kindergartenId);
        HttpClient.getInstance().request(R.string.teacher_baby_addBaby, params, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String json) {
                // The body is parsed into a BasisBean, and BasisBeanChecks decides between success
                // and the specific error code.
                BasisBean basisBean = (BasisBean) GsonUtil.fromJson2(json, BasisBean.class);
                if (BasisBeanChecks.isSuccess(basisBean)) {
                    UmengUtils.trackEventSafely(AddBabyActivity.this, getString(R.string.event_kid_addkid_truenfo));
                    ToastUtils.showCenterToastRes(AddBabyActivity.this, R.string.babymgmt_add_baby_ok);
                    // Posted before finish so EventBus listeners can react; AddParentActivity
                    // posts ChangeEvent(2) instead.
                    EventBus.post(new ChangeEvent(1));
                    finish();
                } else if (BasisBeanChecks.hasErrCode(basisBean, 3059)) {
                    showDuplicateDialog(name);
                    UmengUtils.trackEventSafely(AddBabyActivity.this, getString(R.string.event_kid_addkid_falseinfo));
                }
            }

            @Override
            public void onFailure(int errType, Throwable e) {
                // A failed request gets the generic failure dialog, which has no content line.
                showFailDialog();
            }

            // Builds a one-button dialog whose content comes from babymgmt_add_baby_exits filled
            // with the baby name; the empty listener adds no action of its own to the button.
            private void showDuplicateDialog(String name) {
                UmengUtils.trackEventSafely(AddBabyActivity.this, getString(R.string.event_kid_addkid_falseinfo));
                DialogConfirmBean bean = new DialogConfirmBean();
                bean.btnType = 1;
                bean.mTitle = getString(R.string.fail_to_add_info);
                bean.mContent = getString(R.string.babymgmt_add_baby_exits, name);
                bean.mOnClickBtn = new DialogBtnClickListener() {
                    @Override
                    public void onItemClick3(View v, int pos) {
                    }
                };
                // The new dialog is kept in the inherited mDialogConfirm field, replacing any
                // earlier reference.
                mDialogConfirm = new ConfirmDialog(AddBabyActivity.this);
                mDialogConfirm.setConfirmBean(bean);
                mDialogConfirm.show();
            }

            // Same one-button dialog as above, but with the title only.
            private void showFailDialog() {
                UmengUtils.trackEventSafely(AddBabyActivity.this, getString(R.string.event_kid_addkid_falseinfo));
                DialogConfirmBean bean = new DialogConfirmBean();
                bean.btnType = 1;
                bean.mTitle = getString(R.string.fail_to_add_info);
                bean.mOnClickBtn = new DialogBtnClickListener() {
                    @Override
                    public void onItemClick3(View v, int pos) {
                    }
                };
                mDialogConfirm = new ConfirmDialog(AddBabyActivity.this);
                mDialogConfirm.setConfirmBean(bean);
                mDialogConfirm.show();
            }
        });
    }

    /**
     * Shows the clear button only while the name field has text; the other two TextWatcher
     * callbacks are left empty.
     */
    private final class NameChangeWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cancelButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
