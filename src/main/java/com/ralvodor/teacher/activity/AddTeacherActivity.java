/*
 * Offers two ways to invite a contact, by phone number or from a selection screen, for either
 * parents or teachers depending on the oper extra. The extras are read in loadLayout, and
 * processBiz then picks the title and hint texts from oper. Both paths forward the same four
 * extras under request code 888. The screen closes itself when a child returns 999, which it
 * passes upward, or when a CloseActyEvent is posted, so a whole invite chain can be dismissed at
 * once.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.event.CloseActyEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.teacher.R;

public class AddTeacherActivity extends FrameBaseActivity {

    private View addByPhoneView, addByContactView;

    // ***navbar
    private View navBarLeft;
    private TextView titleView;
    private TextView backText;

    /**
     * These values are copied from the launching intent and forwarded unchanged to the invite
     * screens.
     */
    private String checkinId, kindergartenId, isManager;
    /**
     * 1 means inviting a parent, and any other value means inviting a teacher; a missing extra
     * defaults to 1.
     */
    private int oper;
    private TextView hintView;
    private TextView phoneHintView;

    @Override
    public void onClick(android.view.View view) {
        switch (view.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.add_contact_by_phone:
                Intent intent = new Intent();
                // The phone route picks its target screen from oper, while the contact route below
                // always opens InviteSelectAty and lets oper travel as an extra.
                if (oper == 1) {
                    intent.setClass(this, InviteParentByPhoneActivity.class);
                } else {
                    intent.setClass(this, InviteTeacherByPhoneActivity.class);
                }
                intent.putExtra("oper", oper);
                intent.putExtra("checkinid", checkinId);
                intent.putExtra("kindergartenid", kindergartenId);
                intent.putExtra("is_manager", isManager);
                // Both routes share request code 888, and onActivityResult checks only the result
                // code, so either child can close this screen.
                startActivityForResult(intent, 888);
                break;
            case R.id.add_contact_by_contact:
                intent = new Intent();
                intent.setClass(this, InviteSelectAty.class);
                intent.putExtra("oper", oper);
                intent.putExtra("checkinid", checkinId);
                intent.putExtra("kindergartenid", kindergartenId);
                intent.putExtra("is_manager", isManager);
                startActivityForResult(intent, 888);
                break;
        }

    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_add_teacher_select);
        // The extras are read here, before findViewById and processBiz, so the fields are ready
        // when the texts are chosen.
        checkinId = getIntent().getStringExtra("checkinid");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        oper = getIntent().getIntExtra("oper", 1);
        isManager = getIntent().getStringExtra("is_manager");
    }

    @Override
    protected void findViewById() {
        navBarLeft = findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) findViewById(R.id.text_back);
        addByPhoneView = findViewById(R.id.add_contact_by_phone);
        addByContactView = findViewById(R.id.add_contact_by_contact);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        phoneHintView = (TextView) findViewById(R.id.tv_phone);
        hintView = (TextView) findViewById(R.id.add_hint_info);
    }

    @Override
    protected void setListener() {
        navBarLeft.setOnClickListener(this);

        addByPhoneView.setOnClickListener(this);
        addByContactView.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // Registration here pairs with unregistering in onDestroy, so close events are only
        // delivered while this screen exists.
        EventBus.register(this);
        backText.setVisibility(View.VISIBLE);
        backText.setText(R.string.contact);
        navBarLeft.setVisibility(View.VISIBLE);
        if (oper == 1) {
            setLodingTitle(titleView, getString(R.string.add_parent));
            phoneHintView.setText(R.string.invite_parent_hint);
            hintView.setText(R.string.invitebyphone_hint1);
        } else {
            setLodingTitle(titleView, getString(R.string.addteacher_menu_add));
            phoneHintView.setText(R.string.invite_teacher_hint);
            hintView.setText(R.string.invitebyphone_hint2);
        }

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 from an invite screen is passed up unchanged, so whatever opened this screen can
        // also close.
        if (resultCode == 999) {
            setResult(999);
            finish();
        }
    }

    /**
     * Called by EventBus on the main thread for each CloseActyEvent while this screen is
     * registered.
     */
    public void onEventMainThread(CloseActyEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);

    }
}
