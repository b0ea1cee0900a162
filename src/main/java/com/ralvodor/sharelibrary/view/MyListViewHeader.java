package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.LoadingAnimUtil;

/**
 * Pull-to-refresh style header that switches a hint text and a loading indicator according to a
 * small state machine, and exposes the content area's height so a list can grow or shrink the
 * header as it is pulled.
 */
public class MyListViewHeader extends LinearLayout {

	public final static int STATE_NORMAL = 0;

	public final static int STATE_READY = 1;

	public final static int STATE_LOADING = 2;

	public final static int STATE_DONE = 3;

	/**
	 * Last applied state; setState compares against it to skip redundant updates.
	 */
	private int state = STATE_NORMAL;

	private ViewGroup contentLayout;
	private ImageView loadingImage;

	public MyListViewHeader(Context context) {
		this(context, null);
	}

	public MyListViewHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyListViewHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		LayoutInflater.from(context).inflate(R.layout.bm_my_listview_header, this);
		contentLayout = (ViewGroup) findViewById(R.id.xlistview_header);
		loadingImage = (ImageView) findViewById(R.id.xlistview_header_load);
	}

	public void setState(int state) {

		// Repeating the current state does nothing, so callers can invoke this on every scroll
		// event cheaply.
		if (state == this.state) {
			return;
		}

		switch (state) {
		case STATE_DONE:
			ViewHelper.from(this).setTextRes(R.id.xlistview_header_hint_tv,
					R.string.my_listview_header_hint_done);
			LoadingAnimUtil.setLoadingVisible(loadingImage, false);
			break;

		case STATE_LOADING:
			ViewHelper.from(this).setTextRes(R.id.xlistview_header_hint_tv,
					R.string.my_listview_header_hint_loading);
			LoadingAnimUtil.setLoadingVisible(loadingImage, true);
			break;

		// Ready and loading both show the loading indicator and differ only in hint text; done and
		// any unknown value hide it.
		case STATE_READY:
			ViewHelper.from(this).setTextRes(R.id.xlistview_header_hint_tv,
					R.string.my_listview_header_hint_ready);
			LoadingAnimUtil.setLoadingVisible(loadingImage, true);
			break;

		default:
			LoadingAnimUtil.setLoadingVisible(loadingImage, false);
			ViewHelper.from(this).setTextRes(R.id.xlistview_header_hint_tv,
					R.string.my_listview_header_hint_normal);
		}

		// Unknown values are stored too, so a later call with the same unknown value is skipped.
		this.state = state;
	}

	public void setHeaderHeight(int height) {

		// Negative heights are clamped, so a drag of -15 gives a collapsed 0px header rather than
		// a layout-params flag value.
		if (height < 0) {
			height = 0;
		}

		// The cast assumes the content layout's parent is a LinearLayout, as in the inflated
		// header layout.
		LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		layoutParams.height = height;
		contentLayout.setLayoutParams(layoutParams);
	}

	public ViewGroup getContentLayout() {
		return contentLayout;
	}

	public int getHeaderHeight() {
		return contentLayout.getLayoutParams().height;
	}

}
