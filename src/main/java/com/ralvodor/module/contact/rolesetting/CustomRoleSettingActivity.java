/*
 * Lets the user type a custom role name and returns it to the calling screen. The title's right
 * button checks the length. When the length is accepted, it sets RESULT_OK with the name under
 * CUSTOM_ROLE_NAME and closes the screen. The back button closes the screen without setting a
 * result here.
 */
package com.ralvodor.module.contact.rolesetting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;

/**
 * 编辑自定义认证
 */
public class CustomRoleSettingActivity extends ModuleBaseActivity {

    private static final int REQUEST_CODE_CUSTOM_NAME = 1001;

    private CusRelativeLayoutOnlyTitle titleLayout;

    private TextView nameEdit;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_contact_activity_custom_role_setting);
    }

    @Override
    protected void initViews() {
        titleLayout = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);

        titleLayout.titleTextView.setText("自定义身份");
        titleLayout.rightMostButton.setText("完成");

        nameEdit = (TextView) findViewById(R.id.edit_content);
    }

    @Override
    protected void initListeners() {
        titleLayout.backView.setOnClickListener(this);
        titleLayout.rightMostButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        // The intent is only filled and used on the accepted-name path.
        Intent intent = new Intent();
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_right_most) {
            String customRoleName = nameEdit.getText().toString();
            // Accepts 2 to 10 characters inclusive. A 1-character or 11-character name shows the
            // advice toast and keeps the screen open, while "ab" or a 10-character name is
            // returned.
            if (nameEdit.length() < 2 || nameEdit.length() > 10) {
                Toast.makeText(this, R.string.bm_contact_user_identity_advice, Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("CUSTOM_ROLE_NAME", customRoleName);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
