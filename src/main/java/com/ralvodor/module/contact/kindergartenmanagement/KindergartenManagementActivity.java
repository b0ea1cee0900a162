/*
 * Shows a kindergarten's management menu with four rows: employees, classes, message monitor
 * settings and the message monitor center. The kindergarten bean arrives as a serializable intent
 * extra, and its id is forwarded to every screen the rows open. On start the activity asks
 * AuditStatePresenterImpl for the audit state, and the presenter calls back
 * setMonitorCenterVisibility to show or hide the monitor center row. onEvent drives the same
 * method from a MonitorCenterVisibilityEvent. Clicks on the title back view and on the four rows
 * all go to onClick.
 */
package com.ralvodor.module.contact.kindergartenmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.homepage.contacts.bean.ContactsParseBean;
import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.classlist.ClassListActivity;
import com.ralvodor.module.contact.employeelist.EmployeeListActivity;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.event.MonitorCenterVisibilityEvent;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ActivityNavigator;

public class KindergartenManagementActivity extends ModuleBaseActivity implements KindergartenManagementContract.KindergartenView {
    private CusRelativeLayoutOnlyTitle titleLayout;
    private RelativeLayout employeeListLayout;
    private RelativeLayout classListLayout;
    private RelativeLayout monitorSettingLayout;
    private RelativeLayout monitorCenterLayout;
    /**
     * Read from the intent in initData. Every click branch and the audit request read its
     * kindergartenid, so it must be set before those run.
     */
    private ContactsParseBean.KindergartensBean kindergarten;
    private AuditStatePresenterImpl presenter;

    @Override
    protected void initParams() {
        setContentView(R.layout.contact_activity_kindergarten_management);
    }

    @Override
    protected void initViews() {
        titleLayout = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        employeeListLayout = (RelativeLayout) findViewById(R.id.rel_employee_list);
        classListLayout = (RelativeLayout) findViewById(R.id.rel_class_list);
        monitorSettingLayout = (RelativeLayout) findViewById(R.id.rel_message_monitor_setting);
        monitorCenterLayout = (RelativeLayout) findViewById(R.id.rel_message_monitor_center);
    }

    /**
     * Fills in the title and each row's shared tv_title and iv_left_icon children. It relies on
     * the views found in initViews.
     */
    private void handleNotificationIntent() {
        titleLayout.titleTextView.setText(R.string.contact_kindergarten_management);
        titleLayout.backView.setVisibility(View.VISIBLE);

        ViewHelper.from(employeeListLayout).setTextRes(R.id.tv_title, R.string.contact_employee_management).setImageResource(R.id.iv_left_icon, R.drawable.bm_contact_icon_employee_management);
        ViewHelper.from(classListLayout).setTextRes(R.id.tv_title, R.string.contact_class_list).setImageResource(R.id.iv_left_icon, R.drawable.bm_contact_icon_class_list);
        ViewHelper.from(monitorSettingLayout).setTextRes(R.id.tv_title, R.string.contact_message_monitor_setting).setImageResource(R.id.iv_left_icon, R.drawable.bm_contact_message_monitor_setting);
        ViewHelper.from(monitorCenterLayout).setTextRes(R.id.tv_title, R.string.contact_message_monitor_center).setImageResource(R.id.iv_left_icon, R.drawable.bm_contact_message_monitor_center);
    }

    @Override
    protected void initListeners() {
        titleLayout.backView.setOnClickListener(this);
        employeeListLayout.setOnClickListener(this);
        classListLayout.setOnClickListener(this);
        monitorSettingLayout.setOnClickListener(this);
        monitorCenterLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        presenter = new AuditStatePresenterImpl(this);
        // The extra key is INTENT_KINDERGARDEN_BEAN as spelled. The value is cast without a check,
        // so callers must put a ContactsParseBean.KindergartensBean there.
        kindergarten = (ContactsParseBean.KindergartensBean) getIntent().getSerializableExtra("INTENT_KINDERGARDEN_BEAN");
        handleNotificationIntent();

        // The reply arrives later through the presenter's callback, and until then the monitor
        // center row keeps its current visibility.
        presenter.loadAuditState(kindergarten.kindergartenid);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.rel_employee_list) {
            // The true flag under INTENT_EMPLOYLIST_MANAGEMENT_MODEL opens the employee list in
            // management mode.
            Intent toEmployeeList = new Intent(this, EmployeeListActivity.class);
            toEmployeeList.putExtra("INTENT_KINDERGARDEN_ID", kindergarten.kindergartenid);
            toEmployeeList.putExtra("INTENT_EMPLOYLIST_MANAGEMENT_MODEL", true);
            ActivityLauncher.startActivity(this, toEmployeeList);
        } else if (id == R.id.rel_class_list) {
            // The class list gets the flag that allows adding classes.
            Intent toClassList = new Intent(this, ClassListActivity.class);
            toClassList.putExtra("INTENT_KINDERGARDEN_ID", kindergarten.kindergartenid);
            toClassList.putExtra("INTENT_CLASS_LIST_CAN_ADD_CLASS", true);
            ActivityLauncher.startActivity(this, toClassList);
        } else if (id == R.id.rel_message_monitor_center) {
            // Both monitor screens are opened by route name through ActivityNavigator rather than
            // by class. Each takes the id in a Bundle under the lower-case key kindergartenid.
            Bundle bundle = new Bundle();
            bundle.putInt("kindergartenid", kindergarten.kindergartenid);
            ActivityNavigator.startActivity(KindergartenManagementActivity.this, "com.ralvodor.module.messagemonitor.monitorcenter", bundle);
        } else if (id == R.id.rel_message_monitor_setting) {
            Bundle bundle = new Bundle();
            bundle.putInt("kindergartenid", kindergarten.kindergartenid);
            ActivityNavigator.startActivity(KindergartenManagementActivity.this, "com.ralvodor.module.messagemonitor.monitorsetting", bundle);
        }
    }

    /**
     * Lets an outside MonitorCenterVisibilityEvent override the visibility that the audit reply
     * set, so whichever arrives last wins.
     */
    public void onEvent(MonitorCenterVisibilityEvent event) {
        setMonitorCenterVisibility(event.visible);
    }

    @Override
    public void setMonitorCenterVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden row takes no space in the menu.
        monitorCenterLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
