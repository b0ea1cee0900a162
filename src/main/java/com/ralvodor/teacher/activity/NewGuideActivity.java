/*
 * Shows a full-screen guide image that fades in and closes itself after two seconds or when its
 * background is tapped, fading out either way. A tap also logs an analytics event. onDestroy
 * cancels the pending close and recycles the guide image.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.teacher.R;
import com.ralvodor.util.ImageRecycler;
import com.ralvodor.util.UmengUtils;

import java.lang.ref.WeakReference;

public class NewGuideActivity extends FrameBaseActivity {
	private static final int DISPLAY_DELAY_MS = 2000;

	private Handler handler;
	private View backgroundView;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.newguide_bg:
				UmengUtils.trackEventWithOpenId(this, getString(R.string.event_mybeimiao_login_reward_click));
				onBackPressed();
				break;
		}
	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不保存页面状态
	}

	@Override
	protected void loadLayout() {
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		setContentView(R.layout.activity_newguide);
	}

	@Override
	protected void findViewById() {
		// With swipe-back off, the page closes only by tap, back key or timer.
		mSwipeBackLayout.setEnableGesture(false);
		setStatusBarRescoure(R.color.translucent);
		backgroundView = findViewById(R.id.newguide_bg);
	}

	@Override
	protected void setListener() {
		backgroundView.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		handler = new GuideHandler(this);
		// The close runs after DISPLAY_DELAY_MS (2000 ms). onDestroy removes it if the page closes
		// first, so onBackPressed is not called again on the finished activity.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onBackPressed();
			}
		}, DISPLAY_DELAY_MS);
	}

	@Override
	protected void onDestroy() {
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		ImageView mImgV = (ImageView)findViewById(R.id.iv_beimiao_login);
		ImageRecycler.recycleImageView(mImgV);
		super.onDestroy();
	}

	private static class GuideHandler extends Handler {
		private WeakReference<Context> contextRef;

		public GuideHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}
	}

}
