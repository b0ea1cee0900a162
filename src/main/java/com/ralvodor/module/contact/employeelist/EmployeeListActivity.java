/*
 * Lists a kindergarten's employees and, in management mode, lets the user change an employee's
 * class or role or delete them. Employees are loaded through the presenter, which calls back into
 * showEmployeeList, setClassList and the loading and retry views. Tapping a row in management mode
 * saves the employee in selectedEmployee and opens a bottom menu. The menu actions lead to child
 * screens or a confirm dialog, whose results call presenter.updateEmployee or
 * presenter.deleteEmployee. The success callbacks then reload the list. Outside management mode a
 * tap opens the employee's profile instead.
 */
package com.ralvodor.module.contact.employeelist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.addteacher.AddTeacherActivity;
import com.ralvodor.module.contact.rolesetting.RoleSettingActivity;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity.SimpleCheckBean;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.EmployeeListBean;
import com.ralvodor.sharelibrary.bean.RoleSettingBean;
import com.ralvodor.sharelibrary.toast.ProgressDialogUtil;
import com.ralvodor.sharelibrary.view.BottomDialog;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;
import java.util.List;

import pull.pullableview.RefreshLayout;

public class EmployeeListActivity extends ModuleBaseActivity implements EmployeeListAdapter.OnItemClickListener, EmployeeListContract.EmployeeListView {

    private CusRelativeLayout titleBar;
    private RefreshLayout refreshLayout;
    private EmployeeListAdapter adapter;
    private EmployeeListContract.EmployeePresenter presenter;
    private int kindergartenId;
    private boolean managementMode;

    /**
     * Request codes that onActivityResult uses to tell the role screen's result from the class
     * picker's.
     */
    private static final int REQUEST_ROLE_SETTING = 1001;
    private static final int REQUEST_CLASS_SETTING = 1002;
    /**
     * Filled by the presenter through setClassList. It supplies the class choices for the class
     * picker and is passed to AddTeacherActivity.
     */
    private ArrayList<EmployeeListBean.ClassBean> classList = new ArrayList<>();
    /**
     * The employee whose menu is open. Later delete, role and class actions act on this entry, and
     * any cancelled child screen resets it to null.
     */
    private EmployeeListBean.EmployeeItemBean selectedEmployee;
    private BottomDialog bottomDialog;
    private DialogConfirmBean confirmDialogBean;
    private ConfirmDialog confirmDialog;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_contact_activity_employee_list);
    }


    @Override
    protected void initViews() {
        // The presenter is created here, before initData calls loadEmployeeList.
        presenter = new EmployeeListPresenterImpl(this, this);
        titleBar = (CusRelativeLayout) findViewById(R.id.rel_parent);
        titleBar.backButtonView.setVisibility(View.VISIBLE);
        titleBar.rightMostButton.setText(R.string.contact_add_employee);
        refreshLayout = (RefreshLayout) findViewById(R.id.listview);
    }

    /**
     * Adds the header view and builds the adapter. It needs managementMode, so initData calls it
     * only after reading the intent extras.
     */
    private void handleNotificationIntent() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.bm_contact_employee_list_header, null);
        refreshLayout.addHeaderView(headerView);
        refreshLayout.setPullEnabled(false, true);
        refreshLayout.setLoadMoreEnabled(false);
        adapter = new EmployeeListAdapter(this, this, managementMode);
        refreshLayout.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        titleBar.backButtonView.setOnClickListener(this);
        titleBar.rightMostButton.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // Both extras default when absent: id 0 and view-only mode, which hides the add button and
        // the management menu.
        kindergartenId = getIntent().getIntExtra("INTENT_KINDERGARDEN_ID", 0);
        managementMode = getIntent().getBooleanExtra("INTENT_EMPLOYLIST_MANAGEMENT_MODEL", false);
        titleBar.titleTextView.setText(managementMode ? R.string.contact_employee_management : R.string.bm_contact_employee_list);
        titleBar.rightMostButton.setVisibility(managementMode ? View.VISIBLE : View.GONE);
        handleNotificationIntent();
        // The list stays hidden and the title bar shows its loading state until showEmployeeList
        // makes the list visible again.
        showLoadingView();
        presenter.loadEmployeeList(kindergartenId);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_right_most) {
            // 添加新教师;
            Intent intent = new Intent(this, AddTeacherActivity.class);
            intent.putExtra("INTENT_KINDERGARDEN_ID", kindergartenId);
            // Passes the classes loaded so far; before setClassList has run this is an empty list.
            intent.putExtra("INTENT_CLASS_LIST", classList);
            ActivityLauncher.startActivity(this, intent);
        }

    }

    @Override
    public void showEmployeeList(List<EmployeeListBean.EmployeeItemBean> beanList) {
        adapter.setData(beanList);
        adapter.notifyDataSetChanged();
        refreshLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void setClassList(List<EmployeeListBean.ClassBean> classList) {
        // The presenter must pass an ArrayList, or this cast throws. An ArrayList can then be put
        // into intents as a Serializable extra.
        this.classList = (ArrayList<EmployeeListBean.ClassBean>) classList;
    }

    @Override
    public void showLoadingView() {
        refreshLayout.setVisibility(View.GONE);
        titleBar.showLoadingView();
    }

    @Override
    public void showProgressDialog(String content) {
        ProgressDialogUtil.show(this, content);
    }

    @Override
    public void hideProgressDialog() {
        ProgressDialogUtil.dismiss();
    }

    /**
     * Only hides the title bar's loading indicator; the list's visibility is left as it is.
     */
    @Override
    public void shopLoadingView() {
        titleBar.hideLoadingView();
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public void showRetryView() {
        // Installs a retry callback on the title bar. A retry shows loading again and repeats the
        // same load; hasData false reports that nothing is shown yet.
        titleBar.setLoadCallback(new CusRelativeLayout.LoadCallback() {
            @Override
            public boolean hasData() {
                return false;
            }

            @Override
            public void onRetry() {
                titleBar.showLoadingView();
                presenter.loadEmployeeList(kindergartenId);
            }

            @Override
            public void onDataReady() {

            }


        });

    }

    @Override
    public void showBottomDialog(EmployeeListBean.EmployeeItemBean employeeItemBean) {
        this.selectedEmployee = employeeItemBean;
        AppLogger.logInfo("selected item=" + selectedEmployee);
        bottomDialog = new BottomDialog(this);
        final ArrayList<String> items = new ArrayList<>();
        // The set-class entry is added only for employees that isClassSettable accepts, so menu
        // positions shift between employees.
        if (isClassSettable(selectedEmployee)) {
            items.add(getString(R.string.contact_menu_item_set_class));
        }
        items.add(getString(R.string.contact_menu_item_set_teacher_title));
        items.add(getString(R.string.contact_menu_item_set_delete_teacher));

        bottomDialog.setItems(items);
        bottomDialog.setOnItemClickListener(new BottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position >= 0) {
                    String item = items.get(position);
                    // Matches actions by label, not by position, because positions shift. Without
                    // the class entry, position 0 is the role entry and position 1 is delete.
                    if (TextUtils.equals(item, getString(R.string.contact_menu_item_set_class))) {
                        // 选择班级;
                        showClassSelection(selectedEmployee);
                    } else if (TextUtils.equals(item, getString(R.string.contact_menu_item_set_teacher_title))) {
                        // 选择职务;
                        Intent intent = new Intent(EmployeeListActivity.this, RoleSettingActivity.class);
                        intent.putExtra("INTENT_SELECTED_ROLE", selectedEmployee.postid);
                        intent.putExtra("INTENT_KINDERGARDEN_ID", kindergartenId);
                        startActivityForResult(intent, REQUEST_ROLE_SETTING);
                    } else if (TextUtils.equals(item, getString(R.string.contact_menu_item_set_delete_teacher))) {
                        // 删除教师;
                        showDeleteConfirm();
                    }

                }
            }
        });
        bottomDialog.show();
    }

    private void showDeleteConfirm() {
        // The bean and its listener are built once and reused. The listener reads selectedEmployee
        // when it is clicked, so it acts on the employee currently selected.
        if (confirmDialogBean == null) {
            confirmDialogBean = new DialogConfirmBean();
            confirmDialogBean.mOnClickBtn = new DialogBtnClickListener() {
                @Override
                public void onItemClick3(View view, int index) {
                    switch (index) {
                        // Only button index 1 deletes; any other index closes the dialog without
                        // action.
                        case 1:
                            presenter.deleteEmployee(kindergartenId, selectedEmployee.memberid);
                            break;
                        default:
                            break;
                    }

                }
            };

        }
        String content = getString(R.string.bm_contact_delete_teacher_content_tip, selectedEmployee.name);
        SpannableString spannableString = new SpannableString(content);
        // Colours the employee's name by assuming it starts at character 5 of the formatted tip.
        // For example, a 3-character name colours characters 5 to 7.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._ff560c)), 5, 5 + selectedEmployee.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        confirmDialogBean.mContent = spannableString;
        confirmDialogBean.mTitle = getString(R.string.bm_contact_delete_teacher_title);
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);

        }
        confirmDialog.setConfirmBean(confirmDialogBean);
        confirmDialog.show();

    }

    @Override
    public void onUpdateInfoSucess(int updateType) {
        // The type matches the updateEmployee calls in this activity: 0 is sent for a role change
        // and 1 for a class change.
        ToastUtils.showCenterToastRes(this, updateType == 0 ? R.string.bm_contact_update_position_sucess_tip : R.string.bm_contact_update_class_sucess_tip);
        presenter.loadEmployeeList(kindergartenId);

    }

    @Override
    public void onDeleteTeacherSucess() {
        ToastUtils.showCenterToastRes(this, R.string.delete_success);
        presenter.loadEmployeeList(kindergartenId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the foreground, for example after adding a
        // teacher. It is skipped while the presenter is null.
        if (presenter != null)
            presenter.loadEmployeeList(kindergartenId);

    }


    private void showClassSelection(EmployeeListBean.EmployeeItemBean employeeItemBean) {
        // Returns silently when the employee cannot have classes set or no classes have been
        // loaded.
        if (!isClassSettable(employeeItemBean) || classList == null || classList.size() <= 0) {
            return;
        }

        ArrayList<SimpleCheckBean> simpleCheckBeens = new ArrayList<SimpleCheckBean>();
        for (EmployeeListBean.ClassBean classBean : classList) {
            boolean checked = false;
            // Pre-checks each class the employee already belongs to, by classid. For example, with
            // classes 3, 5 and 8 and an employee in class 5, only 5 starts checked.
            if (employeeItemBean.classes != null && employeeItemBean.classes.size() > 0) {
                for (EmployeeListBean.ClassBean claBean : employeeItemBean.classes) {
                    if (classBean.classid == claBean.classid) {
                        checked = true;
                        break;
                    }
                }
            }
            // The class id is carried as a string; handleClassResult sends these strings back to
            // the presenter.
            simpleCheckBeens.add(new SimpleCheckBean(classBean.classid + "", classBean.classname, "", checked));
        }
        SimpleCheckActivity.startActivityForResult(this, getString(R.string.bm_contact_set_class_title), R.layout.contact_layout_class_setting_item_header, SimpleCheckActivity.TYPE.multiple, simpleCheckBeens, REQUEST_CLASS_SETTING);
    }

    /**
     * 这里的教师可设置;
     */
    private boolean isClassSettable(EmployeeListBean.EmployeeItemBean selectedEmployee) {
        return !TextUtils.isEmpty(selectedEmployee.identity) && selectedEmployee.canSetClass();
    }

    @Override
    public void onItemClick(EmployeeListBean.EmployeeItemBean employeeItemBean) {
        // Management mode opens the action menu. Otherwise the row opens the profile screen
        // through a navigation action string, passing the name and member id.
        if (managementMode) {
            showBottomDialog(employeeItemBean);

        } else {
            Bundle params = new Bundle();
            params.putString("INTENT_USER_NAME", employeeItemBean.name);
            params.putLong("INTENT_MEMBER_ID", employeeItemBean.memberid);
            ActivityNavigator.startActivity(this, "com.ralvodor.app.userinfoshow", params);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK clears the selection, so a cancelled child screen leaves
        // no employee pending.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CLASS_SETTING) {
                handleClassResult((ArrayList<SimpleCheckBean>) data.getSerializableExtra("INTENT_BEEN"));
            } else if (requestCode == REQUEST_ROLE_SETTING) {
                handleRoleResult((ArrayList<RoleSettingBean>) data.getSerializableExtra("SELECTED_DATA"));
            }
        } else {
            selectedEmployee = null;
        }

    }

    private void handleRoleResult(ArrayList<RoleSettingBean> list) {
        // An empty selection sends no update. Exactly one role sends its postid; more than one
        // sends role id 0.
        if (list.size() == 0) {
            return;
        }
        int roleId = 0;
        if (list.size() == 1) {
            roleId = list.get(0).postid;
        }
        if (selectedEmployee != null) {
            presenter.updateEmployee(kindergartenId, selectedEmployee.memberid, 0, roleId, null);
        }
    }


    private void handleClassResult(ArrayList<SimpleCheckBean> data) {
        String classids = null;
        // Builds the class id parameter. No checked classes gives "0", one gives its id, and
        // several are joined with commas, such as "3,5,8".
        if (data.size() == 0) {
            classids = "0";
        } else if (data.size() == 1) {
            classids = data.get(0).id;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < data.size(); i++) {
                SimpleCheckBean bean = data.get(i);
                stringBuilder.append(i == 0 ? bean.id : "," + bean.id);
            }
            classids = stringBuilder.toString();
        }

        if (data != null) {
            presenter.updateEmployee(kindergartenId, selectedEmployee.memberid, 1, 0, classids);
        }

    }


}
