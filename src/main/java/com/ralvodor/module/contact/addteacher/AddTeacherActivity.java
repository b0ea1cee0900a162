/*
 * Form for adding a staff member to a kindergarten. It collects a name and mobile number, a role
 * and, for roles whose classFlag is 1, one or more classes. Role, classes and contact each come
 * from another screen started for a result, and onActivityResult routes them by request code into
 * selectedRole, classIds or the edit fields. Confirm validates the name, mobile presence, phone
 * format and role, in that order. It then posts the data, with a progress dialog shown until
 * either callback fires. The kindergarten id and the class list are read from the launching
 * intent.
 */
package com.ralvodor.module.contact.addteacher;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.rolesetting.RoleSettingActivity;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.ContactSelectedBean;
import com.ralvodor.sharelibrary.bean.EmployeeListBean;
import com.ralvodor.sharelibrary.bean.RoleSettingBean;
import com.ralvodor.sharelibrary.toast.ProgressDialogUtil;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddTeacherActivity extends ModuleBaseActivity {

    private CusRelativeLayout titleBar;
    private EditText nameEdit;
    private ImageView addButton;
    private EditText phoneEdit;
    private TextView positionText;
    private TextView classText;

    /**
     * Distinct request codes let onActivityResult tell the contact, role and class pickers apart.
     */
    public static final int REQUEST_CODE_CHOOSE_FROM_CONTACT = 1000;
    public static final int REQUEST_CODE_CHOOSE_POSITION = 1001;
    public static final int REQUEST_CODE_CHOOSE_CLASS = 1002;

    /**
     * Set by onRoleSelected. Its postid is sent with the request, and its classFlag decides
     * whether classes may be picked.
     */
    private RoleSettingBean selectedRole;
    /**
     * Replaced in initData by the INTENT_CLASS_LIST extra, which can be null; chooseClass checks
     * for that.
     */
    private ArrayList<EmployeeListBean.ClassBean> classList = new ArrayList<>();
    /**
     * Comma-joined ids of the picked classes. It is cleared when a role whose classFlag is not 1
     * is chosen.
     */
    private String classIds;
    private List<SimpleCheckActivity.SimpleCheckBean> selectedClasses;
    private LinearLayout classSettingLayout;

    private int kindergartenId;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_contact_activity_add_teacher);
    }

    @Override
    protected void initViews() {
        titleBar = findViewById(R.id.rel_content);
        classSettingLayout = findViewById(R.id.rel_set_class);
        // Stays hidden until onRoleSelected picks a role whose classFlag is 1.
        classSettingLayout.setVisibility(View.GONE);

        titleBar.titleTextView.setText(R.string.bm_contact_add_teacher_title);
        titleBar.backTextView.setText(R.string.cancel);
        titleBar.backTextView.setVisibility(View.VISIBLE);
        titleBar.leftTextFont.setVisibility(View.GONE);
        titleBar.backButtonView.setVisibility(View.VISIBLE);

        titleBar.rightMostButton.setText(R.string.btn_sure);
        titleBar.rightMostButton.setVisibility(View.VISIBLE);

        nameEdit =findViewById(R.id.et_name);
        // Caps the name at 16 characters, whether typed or set from a picked contact.
        InputFilter[] filters= {new InputFilter.LengthFilter(16)};
        nameEdit.setFilters(filters);
        addButton = findViewById(R.id.iv_add);
        phoneEdit = findViewById(R.id.et_phone);
        positionText = findViewById(R.id.tv_position);
        classText = findViewById(R.id.tv_class);

    }

    @Override
    protected void initListeners() {
        // All five clickable views share this activity's onClick, which dispatches by view id.
        titleBar.rightMostButton.setOnClickListener(this);
        titleBar.backButtonView.setOnClickListener(this);
        positionText.setOnClickListener(this);
        classText.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Falls back to 0 when the extra is missing.
        kindergartenId = getIntent().getIntExtra("INTENT_KINDERGARDEN_ID",0);
        classList = (ArrayList<EmployeeListBean.ClassBean>) getIntent().getSerializableExtra("INTENT_CLASS_LIST");

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back closes the form without sending anything.
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.tv_position) {
            chooseRole();
        } else if (id == R.id.tv_class) {
            chooseClass();
        } else if (id == R.id.btn_right_most) {
            handleNotificationIntent();
        } else if (id == R.id.iv_add) {
            // Opens the phone contact picker by action string; the picked contact returns under
            // SELECTED_CONTACT.
            ActivityNavigator.startActivityForResult(this,"com.ralvodor.app.phonecontactselect",REQUEST_CODE_CHOOSE_FROM_CONTACT);
        }

    }

    /**
     * Each check stops at the first failure with its own toast. classIds may be null or empty
     * here, and addTeacher then leaves it out of the request.
     */
    private void handleNotificationIntent() {
        String name = nameEdit.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            String mobile = phoneEdit.getText().toString();
            if (!TextUtils.isEmpty(mobile)){
                if(StringUtils.isPhoneNumber(mobile)){
                    if(selectedRole != null){
                        addTeacher(kindergartenId,classIds, name, mobile, selectedRole.postid);
                    }else {
                        ToastUtils.showCenterToastRes(AddTeacherActivity.this, R.string.bm_contact_postion_empty_tip);
                    }
                }else {
                    ToastUtils.showCenterToastRes(AddTeacherActivity.this, R.string.bm_contact_illegal_phone_number);
                }
            }else {
                ToastUtils.showCenterToastRes(AddTeacherActivity.this, R.string.bm_contact_moblie_empty_tip);
            }
        }else {
            ToastUtils.showCenterToastRes(AddTeacherActivity.this, R.string.bm_contact_name_empty_tip);
        }
    }

    private void addTeacher(int kindergartenId,String classIds,String name,String mobile, int postId){
        // The dialog is dismissed in both onSuccess and onFailure.
        ProgressDialogUtil.show(AddTeacherActivity.this,getString(R.string.bm_contact_add_teacher_loading_tip));
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.addParam("mobile", mobile);
        params.addParam("name", name);
        params.addParamValue("postid", postId);
        if(!TextUtils.isEmpty(classIds)){
            params.addParam("classids", classIds);
        }
        params.addParamValue("kindergartenid", kindergartenId);
        HttpClient.getInstance().request(R.string.bm_contact_teacher_contacts_staff_add, params, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String string) {
                ProgressDialogUtil.dismiss();
                BaseBean baseBean = GsonUtil.fromJson(string,BaseBean.class);
                // errcode 0 shows the success toast and finishes. Any other code shows the
                // server's errmsg. A null parse only dismisses the dialog.
                if(baseBean != null && baseBean.errcode == 0){
                    ToastUtils.showCenterToastRes(AddTeacherActivity.this, R.string.bm_contact_add_teacher_sucess_tip);
                    finish();
                }else if (baseBean != null) {
                    ToastUtils.showCenterToast(AddTeacherActivity.this, baseBean.errmsg);
                }
            }

            @Override
            public void onFailure(int code, Throwable error) {
                ProgressDialogUtil.dismiss();
                ToastUtils.showCenterToastRes(AddTeacherActivity.this, R.string.network_unavailable);
            }
        });
    }

    private void chooseRole() {
        Intent intent = new Intent(this, RoleSettingActivity.class);
        intent.putExtra("INTENT_KINDERGARDEN_ID", kindergartenId);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_POSITION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Data is read only after RESULT_OK, so a cancelled picker changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_POSITION:
                // The role picker returns a list under SELECTED_DATA, and onRoleSelected takes its
                // first entry.
                ArrayList<RoleSettingBean> roleList = (ArrayList<RoleSettingBean>) data.getSerializableExtra("SELECTED_DATA");
                onRoleSelected(roleList);
                break;
            case REQUEST_CODE_CHOOSE_CLASS:
                // The multiple-choice picker returns every checked bean under INTENT_BEEN.
                selectedClasses = (ArrayList<SimpleCheckActivity.SimpleCheckBean>) data.getSerializableExtra("INTENT_BEEN");
                updateSelectedClasses();
                break;
            case REQUEST_CODE_CHOOSE_FROM_CONTACT:
                ContactSelectedBean bean = (ContactSelectedBean) data.getSerializableExtra("SELECTED_CONTACT");
                if(bean != null){
                    this.fillContact(bean.name,bean.mobileNumber);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Empty values leave the matching field as it was. The cursor is moved to the end of each
     * filled field, and a long name is still cut by the 16-character filter.
     */
    private void fillContact(String name,String mobile){
        if(!TextUtils.isEmpty(name)){
            nameEdit.setText(name);
            nameEdit.setSelection(nameEdit.getText().length());
        }
        if(!TextUtils.isEmpty(mobile)){
            phoneEdit.setText(mobile);
            phoneEdit.setSelection(phoneEdit.getText().length());
        }
    }

    /**
     * Joins names and ids with commas in list order. For example, beans (id "3", name "Sun") and
     * (id "7", name "Moon") give classIds "3,7" and the label "Sun,Moon". A single bean uses its
     * fields directly, and an empty list yields empty strings.
     */
    private void updateSelectedClasses() {
        String classesName = "";
        String classesIds = "";
        if (selectedClasses.size() == 1) {
            classesName = selectedClasses.get(0).name;
            classesIds = selectedClasses.get(0).id;
        }else{
            StringBuilder sbName = new StringBuilder();
            StringBuilder sbId = new StringBuilder();
            for(int i = 0;i<selectedClasses.size();i++){
                SimpleCheckActivity.SimpleCheckBean bean = selectedClasses.get(i);
                sbName.append(i == 0 ? bean.name : ","+bean.name);
                sbId.append(i == 0 ? bean.id:","+bean.id);
            }
            classesName = sbName.toString();
            classesIds = sbId.toString();
        }
        this.classIds = classesIds;
        classText.setText(classesName);
    }

    private void onRoleSelected(ArrayList<RoleSettingBean> roleList) {
        // A null or empty list keeps the previous role, and only the first entry is used.
        if (roleList != null && roleList.size() > 0) {
            selectedRole = roleList.get(0);
            positionText.setText(selectedRole.identity);
            // Switching to a role not bound to classes drops earlier picks, so no class ids are
            // sent with it.
            if(selectedRole.classFlag != 1){
                classIds = "";
                classText.setText("");
                classSettingLayout.setVisibility(View.GONE);
            }else {
                classSettingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void chooseClass() {
        if (!canSetClass()) {
            return;
        }
        // When the class list is missing or empty, nothing opens and no toast is shown.
        if (classList != null && classList.size() > 0) {
            ArrayList<SimpleCheckActivity.SimpleCheckBean> classCheckList = new ArrayList<>();
            for (EmployeeListBean.ClassBean classBean : classList) {
                // The numeric class id becomes the bean's string id, and these ids come back to be
                // joined into classIds.
                classCheckList.add(new SimpleCheckActivity.SimpleCheckBean(classBean.classid+"",classBean.classname,"",false));
            }
            SimpleCheckActivity.startActivityForResult(AddTeacherActivity.this, getString(R.string.bm_contact_set_class_title), R.layout.contact_layout_class_setting_item_header, SimpleCheckActivity.TYPE.multiple, classCheckList, REQUEST_CODE_CHOOSE_CLASS);
        }
    }

    // Only class-bound roles may be assigned to classes
    private boolean canSetClass() {
        // An empty role label asks for a role first, and a selected role without classFlag 1
        // blocks the picker.
        boolean canSet = false;
        String role = positionText.getText().toString();
        if (TextUtils.isEmpty(role)) {
            ToastUtils.showCenterToastRes(AddTeacherActivity.this, R.string.bm_contact_add_teacher_role_empty_tip);
        } else if (selectedRole == null || selectedRole.classFlag != 1) {
            ToastUtils.showCenterToastRes(AddTeacherActivity.this, R.string.bm_contact_add_teacher_cannot_set_class_tip);
        } else {
            canSet = true;
        }
        return canSet;
    }

}
