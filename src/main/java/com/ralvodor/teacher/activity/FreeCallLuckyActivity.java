/*
 * Shows a lottery web page and hands it the signed-in user's details. processBiz reads the access
 * token and openid from preferences, along with the API host and the app version name. It fills
 * webViewParm with them and calls PublicUtils.openWebView with the lottery URL string resource and
 * that map. The two @JavascriptInterface methods are meant for page script: getParm returns the
 * same values as a key=value string, and isLuckey moves on to FreeCallCenterActivity.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.base.BaseMarker;
import com.ralvodor.module.freecall.activity.FreeCallCenterActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.PublicUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 抽奖链接
 */

@Deprecated
public class FreeCallLuckyActivity extends FrameBaseActivity implements BaseMarker {
	private WebView webView;
	private View btnBack;
	private TextView title_bar_center_text;

	private String openid;
	private String accesstoken;
	private String clientid;
	private String host;
	private String version;
	private String url;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_freecall_lucky);
	}

	@Override
	protected void findViewById() {
		btnBack = findViewById(R.id.navi_bar_leftbtn);
		// 设置返回图标
		btnBack = this.findViewById(R.id.navi_bar_leftbtn);
		btnBack.setVisibility(View.VISIBLE);
		title_bar_center_text = (TextView) this
				.findViewById(R.id.title_bar_center_text);
		title_bar_center_text.setText(R.string.freecall_lucky);

		webView = (WebView) this.findViewById(R.id.webView);
	}

	@Override
	protected void setListener() {
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Filled by processBiz and read by getParm. HashMap iteration order sets the order of the
	 * pairs in getParm's string.
	 */
	private HashMap<String, String> webViewParm = new HashMap<>();

	@Override
	protected void processBiz() {
		accesstoken = PrefsHelper.getString("accesstoken", "");
		openid = PrefsHelper.getString("openid", "");
		// The client id is the fixed value "1", not a value read from preferences.
		clientid = "1";

		host = ConfigUtil.getMetaString(this, "SERVER_API3");
		version = ConfigUtil.getVersionName(this);
		accesstoken = PrefsHelper.getString("accesstoken", "");

		webViewParm.put("accesstoken", accesstoken);
		webViewParm.put("openid", openid);
		webViewParm.put("version", version);
		webViewParm.put("clientid", clientid);

		// The lottery address comes from a string resource. Both boolean flags are false, and the
		// parameter map is passed along with the address.
		PublicUtils.openWebView(this, getString(R.string.freecall_lucky_url), false, false, webViewParm);

	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navi_bar_leftbtn:
				this.finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Joins every entry as key=value, separated by '&', logs each key, and returns the result. For
	 * example, accesstoken=t and openid=o give "accesstoken=t&openid=o", in HashMap order. Values
	 * are appended as they are, with no URL encoding. An empty map yields "".
	 */
	@JavascriptInterface
	public String getParm() {
		StringBuffer buffer = new StringBuffer();
		String url = buffer.toString();
		if (webViewParm != null) {
			for (Map.Entry<String, String> entry : webViewParm.entrySet()) {
				AppLogger.logWarn(entry.getKey());
				buffer.append(entry.getKey() + "=" + entry.getValue() + "&");
			}
			if (TextUtils.isEmpty(buffer.toString())) {
				url = "";
			}else {
				// Cuts off the trailing '&' that the last loop pass leaves behind.
				url = buffer.toString().substring(0, buffer.toString().length() - 1);
			}
		}
		return url;

	}

	/**
	 * Opens FreeCallCenterActivity through ActivityLauncher.startActivityAndFinish.
	 */
	@JavascriptInterface
	public void isLuckey() {
		Intent intent = new Intent();
		intent.setClass(this, FreeCallCenterActivity.class);
		ActivityLauncher.startActivityAndFinish(this, intent);
	}
}
