/*
 * Gives the base guide four videos and no top image, and decides where the confirm button leads.
 * If a login is needed, the button opens the login screen and closes the guide. Otherwise it saves
 * login prefs, starts a login through ContactInfoManager and waits for a ManagerEventBean on the
 * event bus. That event either opens login or logs into chat and routes home.
 */
package com.ralvodor.module.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.prefs.PrefsHelper;

import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.PublicUtils;
import com.mirirex.ContactInfoManager;
import com.mirirex.bean.ManagerEventBean;

/**
 * 老师端 app 新功能引导页
 */
public class TeacherAppGuideActivity extends AppGuideActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers even when the base setup stopped early; onDestroy unregisters before calling
		// super.
		EventBus.register(this);
	}

	/**
	 * Replaces the base handler, so the base stopPlayback call does not run on a click.
	 */
	@Override
	public void onClick(View v) {
		if (LoginStateHelper.needsLogin(this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			ActivityLauncher.startActivity(this, intent);
			finish();
		} else {
			AppLogger.logVerbose("免登陆");
			ConversationCache.cacheValid = false;
			PublicUtils.saveLoginPrefs(this);
			ContactInfoManager.getInstance().login(true);
		}
	}

	@Override
	protected int[] getVideoResIds() {
		return new int[]{
				R.raw.guide_video_1,
				R.raw.guide_video_2,
				R.raw.guide_video_3,
				R.raw.guide_video_4,
		};
	}

	@Override
	protected int getTopImageResId() {
		return 0;
	}

	public void onEvent(ManagerEventBean event) {
		if (event != null) {
			AppLogger.logVerbose("管理通回调");
			// Type 1 opens login without closing this screen. Any other type logs into chat with
			// the stored credentials, routes home with refresh extras and finishes.
			if (event.actionType == 1) {// 登录
				Intent intent = new Intent(this, LoginActivity.class);
				ActivityLauncher.startActivity(this, intent);
			} else {
				String chatName = PrefsHelper.getString("CHAT_HUANLIAO_USERNAME", "");
				String chatPassword = PrefsHelper.getString("CHAT_HUANLIAO_PASSWORD", "");
				ChatHelper.loginHuanxin(this, chatName, chatPassword);
				Intent intent = new Intent();
				VersionRouter.routeToHome(this, intent);
				intent.putExtra("refresh", true);
				intent.putExtra("fromWelcome", true);
				intent.putExtra("Class", "ClassHome");
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 禁用返回按键
	}
}
