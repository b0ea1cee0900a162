/*
 * Shows an invitation page for teachers when the type extra is 1 and for parents otherwise, and
 * turns a button tap into a shareable link. The tap logs an analytics event and requests an
 * invitation URL with applyType "1" or "2". Only a successful reply stores shareUrl and opens the
 * bottom share dialog. The dialog's WeChat entry shares that URL with the title and text built in
 * processBiz, and its cancel entry only dismisses the dialog.
 */
package com.ralvodor.teacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import app.prefs.PrefsHelper;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.IntitationUrlParseBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.feature.InviteV4ContentView;
import com.umeng.socialize.UMShareAPI;

public class InviteV4Activity extends FrameBaseActivity {
	
	private ViewHelper navBar;
	private InviteV4ContentView contentView;
	private int inviteType;
	private String kindergartenId, classId, shareUrl, shareTitle,shareContent;
	private AlertDialog shareDialog;
	
	@Override
	protected void loadLayout() {
		View view = View.inflate(this, R.layout.activity_invite_v4, null);
		setContentView(view);
		
		// navBar wraps the inflated root and is used in processBiz to set the title.
		navBar = ViewHelper.from(view).setVisible(R.id.navi_bar_leftbtn, true)
				.setOnClickListener(R.id.navi_bar_leftbtn, this);
	}

	@Override
	protected void findViewById() {
		contentView = (InviteV4ContentView) findViewById(R.id.invite_content);
	}

	@Override
	protected void setListener() {
		contentView.setOnButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same type test picks both the analytics event and the applyType: 1 maps to
				// the teacher event and "1", any other value to the parent event and "2".
				EventTracker.onEvent(getApplication(), inviteType == 1 ?
						R.string.event_clickinviteteacher : R.string.event_clickinviteparent);
				requestInvitationUrl(inviteType == 1 ? "1" : "2");
			}
		});
	}

	@Override
	protected void processBiz() {
		// Defaults to 0, which selects the parent variant.
		inviteType = getIntent().getIntExtra(AppConstants.TYPE_INT_KEY, 0);
		kindergartenId = getIntent().getStringExtra("kindergartenid");
		classId = getIntent().getStringExtra("classid");
		String kindergartenName = getIntent().getStringExtra("kindergartennametemp");
		// The title combines the stored user name (empty if none) with the kindergarten name from
		// the intent.
		shareTitle = getString(R.string.bm_invite_v4_title,
				PrefsHelper.getString("userName", ""), kindergartenName);
		shareContent = getString(R.string.bm_invite_v4_content, getString(R.string.app_name));
		if (inviteType == 1) {//老师邀请
			navBar.setTextRes(R.id.title_bar_center_text, R.string.bm_invite_teacher);
			contentView.setInviteText(kindergartenName,
					getString(R.string.bm_invite_teacher_title),
					getString(R.string.bm_invite_v4_teacher));
		} else {//家长邀请
			navBar.setTextRes(R.id.title_bar_center_text, R.string.bm_invite_parent);
			contentView.setInviteText(kindergartenName,
					getString(R.string.bm_invite_parent_title),
					getString(R.string.bm_invite_v4_parent));
		}
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.tv_weixin://微信分享
			// shareUrl is only set by a successful invitation-URL reply, which is also what
			// creates this dialog.
			ShareUtil.shareWeixin(this, shareUrl, shareTitle, "", shareContent);
			DialogUtil.dismissDialog(shareDialog);
			break;
		case R.id.tv_cancel:
			DialogUtil.dismissDialog(shareDialog);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards activity results to the Umeng share SDK so it can complete a share.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		shareDialog = null;
		super.onDestroy();
	}

	/**
	 * Asks the server for the invitation link for this kindergarten and class; a bad reply and a
	 * network failure both show the same failure toast.
	 */
	private void requestInvitationUrl(String applyType) {
		RequestParams requestParams = new RequestParams();
		requestParams.addParam("kid", kindergartenId);
		requestParams.addParam("classId", classId);
		requestParams.addParam("applyType", applyType);
		// Captured so that the anonymous callback can show toasts against this activity.
		final Context context = this;
		HttpClient.getInstance().request(R.string.teacher_enrollment_invitationurl, requestParams,
				new HttpCallback2() {
					@Override
					public void onSuccess(int id, String response) {
						IntitationUrlParseBean parseBean = GsonUtil.fromJson(response,
								IntitationUrlParseBean.class);
						if (parseBean != null && parseBean.isSuccess()) {
							shareUrl = parseBean.invitationUrl;
							showShareDialog();
						} else {
							ToastUtils.showToastRes(context, R.string.bm_get_invite_url_fail);
						}
					}

					@Override
					public void onFailure(int id, Throwable throwable) {
						ToastUtils.showToastRes(context, R.string.bm_get_invite_url_fail);
					}
				});
	}

	private void showShareDialog() {
		View view = View.inflate(this, R.layout.bm_invite_share_dialog, null);
		shareDialog = DialogUtil.createWrapDialog(this, view);
		Window window = shareDialog.getWindow();
		// The window can be null, so the bottom slide animation is set only when it exists.
		if (window != null) {
			window.setWindowAnimations(R.style.AnimBottom);
		}
		ViewHelper.from(view)
				.setOnClickListener(R.id.tv_weixin, this)
				.setOnClickListener(R.id.tv_cancel, this)
				.setOnClickListener(R.id.view_top, this);
	}
}
