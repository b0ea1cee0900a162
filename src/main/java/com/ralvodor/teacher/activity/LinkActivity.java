/*
 * Hands the launching link's data URI to WelcomeActivity and then closes itself at once.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * description：打开页面
 */
public class LinkActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this,WelcomeActivity.class);
		intent.setData(getIntent().getData());
		startActivity(intent);
		finish();
	}
}
