/*
 * Shows the information-monitoring statement and gates the next step on an agreement checkbox that
 * starts checked. Tapping the box or its label flips agreed and swaps which of two icon glyphs is
 * visible. The use button then opens the keyword chooser for the kid from the intent, or shows a
 * hint if the box is unchecked. The underlined notice link opens a local H5 page, and any 999
 * result returned to this screen closes it.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.WebLocalH5Aty;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ImageRecycler;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.TextFont;

/**
 * <p>描述：信息监控声明</p>
 * <p>Package： com.ralvodor.teacher.activity.information_monitoring</p>
 */
public class InformationMonitoringStatementAty extends FrameBaseActivity {
	
	private View leftButton;
	private View divider;
	private TextView backText;
	private TextView titleText;
	private TextView headText;
	private TextView agreeItText;
	private View useButton;

	private View checkBox;
	private TextFont checkBgIcon;
	private TextFont checkIcon;

	private String kid;
	/**
	 * Starts true to match the initial icons set in findViewById, where the checked glyph is
	 * visible and the empty one hidden.
	 */
	boolean agreed = true;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_information_statement);
	}

	@Override
	protected void findViewById() {
		useButton = findViewById(R.id.btn_use);
		agreeItText = (TextView) findViewById(R.id.agree_it);

		checkBox = findViewById(R.id.checkd_box);
		checkBgIcon = (TextFont) findViewById(R.id.textCheckBg);
		checkIcon = (TextFont) findViewById(R.id.textCheckIcon);
		// 15dp is converted to pixels once and applied with COMPLEX_UNIT_PX, so the size is not
		// scaled a second time.
		int size = DensityUtil.dip2px(this,15.0F);
		checkBgIcon.setVisibility(View.GONE);
		checkBgIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
		checkIcon.setVisibility(View.VISIBLE);
		checkIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
		divider = findViewById(R.id.v_line);
		headText = (TextView) findViewById(R.id.tv_head_h1);
		// Makes the divider as wide as the heading once, on the first layout pass.
		headText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first keeps the resize from repeating on later layout
				// passes.
				headText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int width = headText.getMeasuredWidth();
				// This cast requires the divider to sit inside a LinearLayout.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
				params.width = width;
				params.gravity = Gravity.CENTER_HORIZONTAL;
				divider.setLayoutParams(params);
			}
		});
		// setFlags replaces all paint flags and so drops anti-aliasing, which the next line turns
		// back on.
		agreeItText.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG );
		agreeItText.getPaint().setAntiAlias(true);
		initTitleBar();
	}
	
	private void initTitleBar() {
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		backText = (TextView) findViewById(R.id.text_back);
		leftButton = findViewById(R.id.navi_bar_leftbtn);
		backText.setText(R.string.classguide1);
		titleText.setText(R.string.information_monitoring);
		leftButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void setListener() {
		agreeItText.setOnClickListener(this);
		useButton.setOnClickListener(this);
		checkBox.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		findViewById(R.id.tv_agree).setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		Intent intent = getIntent();
		// kid is null if the launcher left it out, and it is passed on unchanged to the keyword
		// chooser.
		kid = intent.getStringExtra("kid");
	}

	@Override
	public void refresh(Object... params) {
		
	}

	@Override
	protected void onDestroy() {
		// Hands the information icon to ImageRecycler before super.onDestroy runs.
		ImageRecycler.recycleImageView((ImageView) findViewById(R.id.information_icon));
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any started screen that returns 999 closes this one as well; the request code is not
		// checked.
		if(resultCode == 999){
			finish();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.checkd_box:
			case R.id.tv_agree:
				// The box and its label share one toggle, and the two glyphs always end up with
				// opposite visibility.
				agreed = !agreed;
				if(agreed){
					checkBgIcon.setVisibility(View.GONE);
					checkIcon.setVisibility(View.VISIBLE);
				}else{
					checkBgIcon.setVisibility(View.VISIBLE);
					checkIcon.setVisibility(View.GONE);
				}
				break;
			case R.id.navi_bar_leftbtn:
				finish();
				break;
			case R.id.btn_use:
				if(agreed){
					Intent intent = new Intent();
					intent.setClass(this, InformationMonitoringChooseKeywordsAty.class);
					intent.putExtra("INTENT_KINDERGARDEN_ID", kid);
					// Started for result with request code 888, so a 999 answer from the chooser
					// can close this page.
					ActivityLauncher.startActivityForResult(this, intent, 888);
				}else{
					ToastUtils.showCenterToastRes(this, R.string.information_notice_hint);
				}
				break;
			case R.id.agree_it:
				Intent intent = new Intent(this, WebLocalH5Aty.class);
				// The notice page is a local H5 address taken from resources. It is titled with
				// the notice string and shows this screen's name on its back label.
				intent.putExtra("LOCAL_H5_URL", getString(R.string.information_notice_url));
				intent.putExtra("backString", getString(R.string.information_monitoring));
				intent.putExtra("title", getString(R.string.information_notice));
				ActivityLauncher.startActivity(this, intent);
				UmengUtils.onEvent(this,getString(R.string.event_information_monitoring_statement_open_count));
				break;
		}
	}

}
