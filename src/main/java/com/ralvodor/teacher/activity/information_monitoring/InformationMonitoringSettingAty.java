/*
 * Lets a user switch information monitoring on or off for one kindergarten and open its keyword
 * and notification-mode screens. processBiz reads kid, auditOpen, auditName and auditMobile from
 * the launching intent and sets the switch to match. Each later switch change goes through
 * SwitchChangeListener to submitAuditSetting. SettingCallback then either applies the server's
 * answer or flips the switch back. The changeCount and ignoreChange fields decide which switch
 * callbacks reach the server, and resultCode decides what finishWithResult reports to the caller.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.SlideSwitch;

/**
 * <p>描述：信息监控设置页面</p>
 * <p>Package： com.ralvodor.teacher.activity.information_monitoring</p>
 */
public class InformationMonitoringSettingAty extends FrameBaseActivity {

	private View leftButton;
	private TextView backText;
	private TextView titleText;

	private View keywordsItem;
	private View notificationItem;
	private SlideSwitch monitorSwitch;

	private Intent intent;
	private String kid;
	/**
	 * Receives the response of submitAuditSetting and picks the request out by its task resource
	 * id.
	 */
	private HttpCallback callback = new SettingCallback();
	/**开启或关闭信息监控*/
	private int auditOpen;
	/**审核手机号*/
	private String auditMobile;
	/**审核人*/
	private String auditName;
	/**返回码 1 开启 2 关闭*/
	private int resultCode;
	/**
	 * Counts switch callbacks. A callback submits only when this is already non-zero, so the first
	 * callback seen never reaches the server.
	 */
	private int changeCount = 0;
	/**
	 * While true, a counted switch change is submitted. The failure paths set it to false before
	 * flipping the switch back, and the next callback then resets it to true instead of sending a
	 * request.
	 */
	private boolean ignoreChange = true;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_informationmonitioring_setting);
	}

	@Override
	protected void findViewById() {
		monitorSwitch = (SlideSwitch) findViewById(R.id.check_information_monitioring);

		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		titleText.setText(R.string.information_monitoring_setting_title);
		leftButton = findViewById(R.id.navi_bar_leftbtn);
		leftButton.setVisibility(View.VISIBLE);
		backText = (TextView) leftButton.findViewById(R.id.text_back);
		backText.setText(R.string.information_monitoring);

		keywordsItem = findViewById(R.id.item_management_key_words);
		notificationItem = findViewById(R.id.item_notification_mode);

		// Both rows get the same text padding: a left padding from the list-item dimension and a
		// 2dp top padding converted to pixels.
		int padding = getResources().getDimensionPixelOffset(R.dimen.list_item_padding);
		int paddingTop = DensityUtil.dip2px(this,2.0F);
		keywordsItem.findViewById(R.id.tv_item).setPadding(padding,paddingTop,0,0);
		notificationItem.findViewById(R.id.tv_item).setPadding(padding,paddingTop,0,0);
		UiUtils.bindListItem(notificationItem, "", getString(R.string.information_monitoring_notification_mode), "");
		UiUtils.bindListItem(keywordsItem, "", getString(R.string.information_monitoring_management_key_words), "");
	}

	@Override
	protected void setListener() {
		leftButton.setOnClickListener(this);
		notificationItem.setOnClickListener(this);
		keywordsItem.setOnClickListener(this);
		monitorSwitch.setOnCheckedChangeListener(new SwitchChangeListener());
	}

	@Override
	protected void processBiz() {
		monitorSwitch.setChecked(true);
		Intent intent = getIntent();
		kid = intent.getStringExtra("kid");
		auditOpen = intent.getIntExtra("auditOpen",0);
		auditMobile = intent.getStringExtra("auditMobile");
		auditName = intent.getStringExtra("auditName");
		// With monitoring already enabled, the counter is raised here, so every switch callback
		// from this point on can be submitted.
		if(auditOpen == 1) {
			changeCount ++;
		}
		// The keyword row's container is shown only for auditOpen 1; a value of 0 or a missing
		// extra hides it.
		updateKeywordsVisibility(auditOpen);

		monitorSwitch.setChecked(auditOpen == 1);
	}

	/**
	 * Shows or hides the keyword row's parent rather than the row itself, so the container goes
	 * with it.
	 */
	private void updateKeywordsVisibility(int open){
		if(open == 1){
			((View)keywordsItem.getParent()).setVisibility(View.VISIBLE);
		}else{
			((View)keywordsItem.getParent()).setVisibility(View.GONE);
		}
	}

	private class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The new state is stored first so that submitAuditSetting and SettingCallback read
			// it: 1 for on, 0 for off.
			auditOpen = isChecked ? 1 : 0;
			// Example: a request to turn monitoring off fails, so auditOpen goes back to 1,
			// ignoreChange to false and the switch is rechecked. That callback lands in the else
			// branch, sets ignoreChange to true again and sends nothing.
			if(changeCount != 0){
				if(ignoreChange){
					submitAuditSetting();
				}else{
					ignoreChange = !ignoreChange;
				}
			}
			changeCount ++;

		}
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		// A new intent is built on every click and kept in the field.
		intent = new Intent();

		switch (v.getId()) {
			case R.id.navi_bar_leftbtn:
				finishWithResult();
				break;
			case R.id.item_notification_mode:
				intent.setClass(this, InformationMonitoringNotificationModeAty.class);
				intent.putExtra("kid",kid);
				intent.putExtra("auditOpen",auditOpen);
				intent.putExtra("auditName",auditName);
				intent.putExtra("auditMobile",auditMobile);
				// Passes the current audit values along. If this screen returns result code 5001,
				// onActivityResult reads the updated auditor fields from its data.
				startActivityForResult(intent, 888);
				break;
			case R.id.item_management_key_words:
				intent.setClass(this, InformationMonitoringChooseKeywordsAty.class);
				intent.putExtra("INTENT_KINDERGARDEN_ID", kid);
				// The keyword screen gets the kindergarten id under its own key, plus
				// FROM_SETTING_ACTIVITY set to true.
				intent.putExtra("FROM_SETTING_ACTIVITY",true);
				ActivityLauncher.startActivity(this,intent);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 5001 with non-null data updates the stored auditor name and mobile, and
		// the request code is not checked. These values are what the notification screen receives
		// on its next launch.
		if(resultCode == 5001 && data != null){
			auditName = data.getStringExtra("auditName");
			auditMobile = data.getStringExtra("auditMobile");
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through finishWithResult, so the caller still receives the mapped result code.
		finishWithResult();
	}

	private void finishWithResult(){
		// resultCode 1 maps to 5001 and 2 maps to 5002. Any other value finishes without setting a
		// result.
		if(resultCode == 1){
			setResult(5001);
		}else if(resultCode == 2){
			setResult(5002);
		}
		finish();
	}

	private void submitAuditSetting() {
		RequestParams params = new RequestParams();
		// Shows the activity's loading indicator during the request; auditOpen is sent boxed as an
		// Integer, 0 or 1.
		params.setActivityShowLoading(this, true);
		params.addParam("kid", kid);
		params.addParamValue("auditOpen", Integer.valueOf(auditOpen));
		HttpClient.getInstance().request(R.string.teacher_inspect_set, params, callback);
	}

	private class SettingCallback extends HttpCallback2 {
		@Override
		public void onSuccess(int task, String resultJson) {
			switch (task) {
				case R.string.teacher_inspect_set:
					BasisBean basisBean = GsonUtil.fromJson(resultJson, BasisBean.class);
					// Only a parsed bean with errcode 0 counts as success. A response that fails
					// to parse falls to the else branch like a server error.
					if (basisBean != null && basisBean.errcode == 0) {
						if (auditOpen == 0) {
							ToastUtils.showCenterToast(InformationMonitoringSettingAty.this, getString(R.string.information_monitoring_close));
							// Closing clears the statement flag, which is keyed by kindergarten
							// and by the current openid. It then reports 5002 and finishes at
							// once.
							PrefsHelper.putBooleanSync("TO_INFORMATION_STATEMENT" + kid + PrefsHelper.getString("openid", ""), false);
							UmengUtils.onEvent(InformationMonitoringSettingAty.this,getString(R.string.event_information_monitoring_setting_kindergarten_close_count));
							setResult(5002);
							finish();
						} else if (auditOpen == 1) {
							// Opening keeps this screen up and only records resultCode 1, which
							// finishWithResult later turns into 5001.
							resultCode = 1;
							UmengUtils.onEvent(InformationMonitoringSettingAty.this,getString(R.string.event_information_monitoring_setting_kindergarten_open_count));
						}
						updateKeywordsVisibility(auditOpen);
					} else {
						ToastUtils.showCenterToast(InformationMonitoringSettingAty.this, getString(R.string.btnsettingfail));
						// Undoes the change locally by restoring the previous auditOpen and switch
						// state. ignoreChange is set to false so the switch callback does not send
						// the request again.
						auditOpen = auditOpen == 1 ? 0 : 1;
						ignoreChange = false;
						monitorSwitch.setChecked(auditOpen == 1);
					}
					break;
			}
		}

		@Override
		public void onFailure(int task, Throwable error) {
			super.onFailure(task, error);
			ToastUtils.showCenterToast(getBaseContext(), getString(R.string.btnsettingfail));
			// A failed request is undone the same way as a server-side error.
			auditOpen = auditOpen == 1 ? 0 : 1;
			ignoreChange = false;
			monitorSwitch.setChecked(auditOpen == 1);
		}
	}

}
