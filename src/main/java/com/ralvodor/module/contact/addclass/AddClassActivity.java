/*
 * Form for creating a class in a kindergarten. The user types a name and picks a year, and the
 * confirm button posts both to the server. The kindergarten id comes from the launching intent in
 * initData. The year is chosen in SimpleCheckActivity, started under request code 101, and the
 * returned bean's extra text fills the year label. A successful response closes the screen; any
 * other parsed response shows a failure toast.
 */
package com.ralvodor.module.contact.addclass;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.AddClassRespBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class AddClassActivity extends ModuleBaseActivity {

    private CusRelativeLayout titleBar;
    private EditText classNameEdit;
    private TextView yearText;
    /**
     * Read from the INTENT_KINDERGARDEN_ID int extra; it falls back to -1 when that extra is
     * absent.
     */
    private int kindergartenId;
    /**
     * Request code for the year picker. onActivityResult matches it with the literal 101, so the
     * two values must stay equal.
     */
    private final int requestCode = 101;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_contact_activity_class_add);
    }

    @Override
    protected void initViews() {
        titleBar = findViewById(R.id.rel_content);
        titleBar.titleTextView.setText(R.string.bm_contact_add_class);
        titleBar.backTextView.setText(R.string.cancel);
        titleBar.leftTextFont.setVisibility(View.GONE);
        // The right-most title button acts as confirm, and its click runs
        // handleNotificationIntent.
        titleBar.rightMostButton.setVisibility(View.VISIBLE);
        titleBar.rightMostButton.setText(R.string.btn_sure);
        titleBar.rightMostButton.setTextColor(getResources().getColor(android.R.color.black));

        classNameEdit = findViewById(R.id.et_class_name);
        yearText = findViewById(R.id.tv_class_year);
    }

    @Override
    protected void initListeners() {
        titleBar.rightMostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNotificationIntent();
            }
        });

        yearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPicker(yearText);
            }
        });
    }

    /**
     * Checks the name first, then the year, and toasts for the first one that is empty. Only when
     * both are filled does createClass run, with an empty teachers string.
     */
    private void handleNotificationIntent() {
        String classname = classNameEdit.getText().toString();
        if (!TextUtils.isEmpty(classname)) {
            String year = yearText.getText().toString();
            if (!TextUtils.isEmpty(year)) {
                createClass(classname,year,"");
            }else {
                ToastUtils.showToastRes(AddClassActivity.this, R.string.bm_contact_add_class_year_year_empty);
            }
        }else {
            ToastUtils.showToastRes(AddClassActivity.this, R.string.bm_contact_add_class_year_name_empty);
        }
    }

    private void createClass(String classname,String year,String teachers){
        RequestParams params = new RequestParams();
        // With the cache off, each create request goes to the server instead of reusing a stored
        // answer.
        params.setLoadCache(false);
        params.addParamValue("kindergartenid", kindergartenId);
        params.addParam("classname", classname);
        params.addParam("year", year);
        params.addParam("teachers", teachers);
        HttpClient.getInstance().request(R.string.bm_contact_teacher_class_create, params, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String string) {
                // A null parse and an unsuccessful response both lead to the failure toast.
                // Success finishes the activity and returns to the caller.
                AddClassRespBean respBean = (AddClassRespBean) GsonUtil.fromJson2(string,AddClassRespBean.class);
                if(respBean != null && respBean.isSuccess()){
                    AddClassActivity.this.finish();
                }else {
                    ToastUtils.showToastRes(AddClassActivity.this, R.string.bm_contact_add_class_failed);
                }
            }

            @Override
            public void onFailure(int code, Throwable error) {

            }
        });
    }
    @Override
    protected void initData() {
        kindergartenId = getIntent().getIntExtra("INTENT_KINDERGARDEN_ID",-1);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {

    }

    private void showYearPicker(TextView view){
        ArrayList<SimpleCheckActivity.SimpleCheckBean> buttons = new ArrayList<>();
        // Offers the current year and the three before it. With current year Y, ids "1" to "4"
        // carry the extras Y, Y-1, Y-2 and Y-3 as plain strings, while the display text is
        // formatted.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        buttons.add(new SimpleCheckActivity.SimpleCheckBean("1", getString(R.string.bm_contact_add_class_year_format,year),String.valueOf(year), false));
        buttons.add(new SimpleCheckActivity.SimpleCheckBean("2", getString(R.string.bm_contact_add_class_year_format,year-1),String.valueOf(year-1), false));
        buttons.add(new SimpleCheckActivity.SimpleCheckBean("3", getString(R.string.bm_contact_add_class_year_format,year-2),String.valueOf(year-2), false));
        buttons.add(new SimpleCheckActivity.SimpleCheckBean("4", getString(R.string.bm_contact_add_class_year_format,year-3),String.valueOf(year-3), false));
        // The single type makes the picker return one bean rather than a list.
        startCheckActivity(getString(R.string.bm_contact_class_settings_year), buttons, SimpleCheckActivity.TYPE.single, requestCode);
    }

    /**
     * Returns a shallow clone of all with check set on matching beans, so the bean objects
     * themselves are shared and changed. It walks all once and moves through checkedList only on a
     * match, so checkedList must follow the order of all. For example, ids 1,2,3,4 with checked
     * 2,4 marks both, but checked 4,2 marks neither.
     */
    private ArrayList<SimpleCheckActivity.SimpleCheckBean> markChecked(ArrayList<SimpleCheckActivity.SimpleCheckBean> all, ArrayList<SimpleCheckActivity.SimpleCheckBean> checkedList) {
        ArrayList<SimpleCheckActivity.SimpleCheckBean> all_bak = (ArrayList<SimpleCheckActivity.SimpleCheckBean>) all.clone();
        if (checkedList == null || checkedList.isEmpty()) {
            return all_bak;
        }
        int check_index = 0;
        for (SimpleCheckActivity.SimpleCheckBean bean : all_bak) {
            if (checkedList.get(check_index).id.equals(bean.id)) {
                bean.check = true;
                check_index++;
                if (check_index >= checkedList.size()) {
                    break;
                }
            }
        }
        return all_bak;
    }

    private void startCheckActivity(String title, ArrayList<SimpleCheckActivity.SimpleCheckBean> beans, SimpleCheckActivity.TYPE type, int requestCode) {
        // The picker is given bm_contact_layout_padding as its layout.
        SimpleCheckActivity.startActivityForResult(this, title, R.layout.bm_contact_layout_padding, type, beans, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data there is no bean to read, so the label stays as it was.
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case 101:
                // The picked year comes back under INTENT_BEEN. Its extra, the plain year string,
                // becomes the label that handleNotificationIntent later sends as year.
                SimpleCheckActivity.SimpleCheckBean yearBean = (SimpleCheckActivity.SimpleCheckBean) data.getSerializableExtra("INTENT_BEEN");
                if (yearBean != null) {
                    yearText.setText(yearBean.extra);
                }
                break;
            default:
                break;
        }
    }
}
