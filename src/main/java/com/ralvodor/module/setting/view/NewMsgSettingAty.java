/*
 * Shows notification settings: a status line and switches for chat, class and community messages,
 * each on a white row. findViewById gives the presenter the status text and the SlideSwitch found
 * inside each checkbox row. processBiz then labels those rows and calls presenter.onLoad to set
 * the switch states. Back goes to presenter.close rather than finishing directly.
 */
package com.ralvodor.module.setting.view;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.module.setting.presenter.NewMsgSettingPresenter;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.view.SlideSwitch;

public class NewMsgSettingAty extends FrameBaseActivity {

	private CusRelativeLayoutOnlyTitle titleBar;
	private View chatItem;
	private View socialItem;
	private View	classItem;
	private View	stateItem;
	private NewMsgSettingPresenter presenter;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_aboutnewmsg);
	}

	@Override
	protected void findViewById() {
		titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
		classItem = findViewById(R.id.fm_class);
		chatItem = findViewById(R.id.fm_chat);
		socialItem = findViewById(R.id.fm_social);
		stateItem = findViewById(R.id.fm_msg_setting_state);
		// The colour is resolved once from the wallet module's resources and applied to all four
		// rows.
		int white = ContextCompat.getColor(this, com.ralvodor.wallet.R.color.white);
		classItem.setBackgroundColor(white);
		chatItem.setBackgroundColor(white);
		socialItem.setBackgroundColor(white);
		stateItem.setBackgroundColor(white);

		presenter = new NewMsgSettingPresenter(NewMsgSettingAty.this);
		presenter.statusText = (TextView) mFindViewById(R.id.tv_msg_setting_state);
		// Each switch is looked up inside its own row because all three rows reuse the
		// slideswitch_btn id; a window-wide lookup would return the same first switch each time.
		presenter.chatSwitch = (SlideSwitch) mFindViewById(mFindViewById(R.id.check_chat), R.id.slideswitch_btn);
		presenter.classSwitch = (SlideSwitch) mFindViewById(mFindViewById(R.id.check_class), R.id.slideswitch_btn);
		presenter.communitySwitch = (SlideSwitch) mFindViewById(mFindViewById(R.id.check_social), R.id.slideswitch_btn);
	}

	@Override
	protected void setListener() {
		titleBar.backView.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		titleBar.titleTextView.setText(R.string.tongzhiset);
		titleBar.backTextView.setText(R.string.userhome_setting);
		UiUtils.setTextOrResource(this, R.id.check_social, null, R.string.checkbox_right);
		UiUtils.setTextOrResource(this, R.id.check_chat, null, R.string.checkbox_right);
		UiUtils.setTextOrResource(this, R.id.check_class, null, R.string.checkbox_right);

		// onLoad runs after the switches are assigned above, since it sets their states.
		presenter.onLoad();
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		// Only back is handled; the switches are managed by the presenter.
		switch (v.getId()) {
		case R.id.btn_back:
			presenter.close();
			break;
		}
	}

}
