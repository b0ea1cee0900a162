/*
 * Adds a parent to an existing baby: the user picks a role in SelParentActivity, types a phone
 * number or picks one from InviteSelectAty, and the title bar's confirm button sends role, role
 * id, phone, class, kindergarten and baby ids to the add-parents endpoint. Picker results come
 * back through onActivityResult under request codes 888 and 1002. A progress dialog covers the
 * request and both callbacks dismiss it. Success posts ChangeEvent(2) and closes, error 3059 shows
 * a toast, and any other failure shows a dialog.
 */
package com.ralvodor.module.babymgmt.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.Custom.CusTitleBar;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

public class AddParentActivity extends FrameBaseActivity {
    /**
     * Key of a string-list extra the caller may supply; it is forwarded unchanged to
     * SelParentActivity under the same key.
     */
    public static final String ROLE_PARENT_UNSELECTABLE = "role_parent_unselectable";

    private CusTitleBar titleBar;
    private TextView parentIdenText;
    private EditText phoneEdit;
    private ImageView phoneIcon;

    private String classId;
    private String kindergartenId;
    /**
     * Read from "babymgmt_baby_id"; it is -1 when the extra is missing, and it is sent as
     * "babyid".
     */
    private int babyId;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_babymgmt_add_parent);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusTitleBar) findViewById(R.id.title_bar);
        parentIdenText = (TextView) findViewById(R.id.tv_parent_iden);
        phoneEdit = (EditText) findViewById(R.id.tv_phone);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);

        titleBar.setTitle(R.string.add_parent);
        // The confirm action is wired here rather than through setListener, so onClick below has
        // nothing to handle.
        titleBar.showConfirmButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    @Override
    protected void setListener() {
        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactPicker();
            }
        });

        parentIdenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openParentPicker();
            }
        });
    }

    private void openParentPicker() {
        Intent intent = new Intent(this, SelParentActivity.class);
        intent.putExtra("role_parent_selected", parentIdenText.getText().toString());
        // Passes the caller's list straight through; if the caller gave none, the extra is null.
        intent.putExtra(ROLE_PARENT_UNSELECTABLE, getIntent().getStringArrayListExtra(ROLE_PARENT_UNSELECTABLE));
        ActivityLauncher.startActivityForResult(this, intent, 888);
    }

    private void openContactPicker() {
        Intent intent = new Intent(this, InviteSelectAty.class);
        intent.putExtra("oper", 1);
        intent.putExtra("classid", classId);
        ActivityLauncher.startActivityForResult(this, intent, 1002);
        UmengUtils.trackEventSafely(this, getString(R.string.enent_kid_family_addparent_phonenumbook));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // resultCode is not checked; a non-null Intent is enough to apply a pick.
        if (requestCode == 888) {
            if (data != null) {
                String itemName = data.getStringExtra("role_parent_item");
                parentIdenText.setText(itemName);
            }
        }

        if (requestCode == 1002) {
            if (data != null) {
                PhoneContactBean contactBean = (PhoneContactBean) data.getSerializableExtra("ParentsContactBean");
                if (contactBean != null) {
                    // The picked number replaces whatever was typed and can still be edited before
                    // submitting.
                    phoneEdit.setText(contactBean.getPhoneNum());
                }
            }
        }
    }

    @Override
    protected void processBiz() {
        classId = getIntent().getStringExtra("classid");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        babyId = getIntent().getIntExtra("babymgmt_baby_id", -1);
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
    }

    private void submitForm() {
        // Checks run as role present, phone present, then phone format; the first failure shows a
        // toast and stops, and the empty-field messages reuse the add-baby strings.
        String role = parentIdenText.getText().toString();
        if (TextUtils.isEmpty(role)) {
            ToastUtils.showToastRes(this, R.string.babymgmt_add_baby_empty_iden);
            return;
        }

        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(this, R.string.babymgmt_add_baby_empty_phone);
            return;
        }


        if (!UiUtils.isPhoneNumber(phone)) {
            ToastUtils.showToastRes(this, R.string.illegal_phone_number);
            return;
        }

        int title = SelParentActivity.getIdByTitle(role);
        addParent(role, title, phone);
    }

    private void addParent(String role, int title, String mobile) {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.addParam("role", role);
        params.addParamValue("title", title);
        params.addParam("mobile", mobile);

        params.addParam("classid", classId);
        params.addParam("kid", kindergartenId);
        params.addParamValue("babyid", babyId);
        // Shown before the request is sent; both callbacks below dismiss it before doing anything
        // else.
        DialogUtil.showProgressDialog(this, getString(com.ralvodor.wallet.R.string.please_wait));
        HttpClient.getInstance().request(R.string.teacher_baby_addParents, params, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String json) {
                DialogUtil.dismissProgressDialog();
                BasisBean basisBean = (BasisBean) GsonUtil.fromJson2(json, BasisBean.class);
                if (BasisBeanChecks.isSuccess(basisBean)) {
                    ToastUtils.showCenterToastRes(AddParentActivity.this, R.string.babymgmt_add_baby_ok);
                    // Posted before finish so EventBus listeners can react; the add-baby screen
                    // posts ChangeEvent(1).
                    EventBus.post(new ChangeEvent(2));
                    finish();
                } else if (BasisBeanChecks.hasErrCode(basisBean, 3059)) {
                    // For error 3059 the server's own errmsg is shown when there is one.
                    showRepeatTip(basisBean.errmsg);
                } else {
                    showFailDialog();
                }
            }

            @Override
            public void onFailure(int errType, Throwable e) {
                DialogUtil.dismissProgressDialog();
                showFailDialog();
            }

            // Shows the server message as a long toast, or the built-in repeat message when errmsg
            // is empty or null.
            private void showRepeatTip(String errmsg) {
                if (TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToastRes(AddParentActivity.this, R.string.babymgmt_add_parent_info_repeat);
                } else {
                    ToastUtils.showToastLong(AddParentActivity.this, errmsg);
                }
            }

            // One-button dialog titled fail_to_add_info with no content line and no analytics
            // event.
            private void showFailDialog() {
                DialogConfirmBean bean = new DialogConfirmBean();
                bean.btnType = 1;
                bean.mTitle = getString(R.string.fail_to_add_info);
                bean.mOnClickBtn = new DialogBtnClickListener() {
                    @Override
                    public void onItemClick3(View v, int pos) {
                    }
                };
                // Stored in the inherited mDialogConfirm field, replacing any earlier reference.
                mDialogConfirm = new ConfirmDialog(AddParentActivity.this);
                mDialogConfirm.setConfirmBean(bean);
                mDialogConfirm.show();
            }
        });
    }

}
