/*
 * Inflates the add-contact layout and looks up its title bar and phone-contact row. It attaches no
 * listeners, so neither view reacts to taps through this class.
 */
package com.ralvodor.module.contact.addcontacts;

import android.view.View;
import android.widget.RelativeLayout;

import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;

public class AddContactActivity extends ModuleBaseActivity {
    private CusRelativeLayout titleBar;
    private RelativeLayout addPhoneContactLayout;
    @Override
    protected void initParams() {
        setContentView(R.layout.bm_contact_activity_add_contact);
    }

    @Override
    protected void initViews() {
        // The title bar is looked up by rel_parent here, unlike the rel_content id used by the
        // other forms.
        titleBar = findViewById(R.id.rel_parent);
        addPhoneContactLayout = findViewById(R.id.rel_add_phone_contact);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {

    }
}
