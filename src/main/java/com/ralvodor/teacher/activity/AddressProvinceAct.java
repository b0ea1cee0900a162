/*
 * Shows a list of provinces that cannot be pulled to refresh or load more, built once from the
 * id/name pairs that RegionUtils returns. The member info bean passed in under "infoBean" is held
 * so it can be sent back. When any result with code 999 reaches this screen, it passes that result
 * on with the same code, adds the bean if one was given, and closes.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import app.prefs.UiUtils;
import com.ralvodor.bean.Province;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.AddressAdapter;
import com.ralvodor.util.RegionUtils;

import java.util.ArrayList;

public class AddressProvinceAct extends FrameBaseActivity {

	private View backBtn;
	private TextView titleTv;
	private RefreshListView listView;

	/**
	 * Filled once in processBiz and handed to the adapter, which reads this same list.
	 */
	private ArrayList<Province> provinces = new ArrayList<Province>();
	private AddressAdapter adapter;
	private MemberInfoParseBean memberInfo = null;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_address);
	}

	@Override
	protected void findViewById() {
		titleTv = (TextView) findViewById(R.id.title_bar_center_text);
		titleTv.setText(getString(R.string.address_title));// 标题

		backBtn = findViewById(R.id.navi_bar_leftbtn);// 返回按钮的箭头
		backBtn.setVisibility(View.VISIBLE);

		listView = (RefreshListView) findViewById(R.id.lv_address);// 省份列表

	}


	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		// A missing extra gives -1, so only a positive resource id changes the back text.
		int backtextRes = getIntent().getIntExtra("backString", -1);
		if (backtextRes > 0) {
			UiUtils.setBackTextRes(this, backtextRes);
		}

		// Both pull gestures are turned off because the list is filled locally, once.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		memberInfo = (MemberInfoParseBean) getIntent().getParcelableExtra("infoBean");
		// 初始化省份数据
		SparseArray<String> sArray = RegionUtils.getProvinces(this);
		for (int i = 0, size = sArray.size(); i < size; i++) {
			// SparseArray keeps keys in ascending order, so provinces appear sorted by region id,
			// and the key becomes the province id.
			int id = sArray.keyAt(i);
			String name = sArray.get(id);
			Province p = new Province();
			p.id = id;
			p.name = name;
			provinces.add(p);// 省
		}
		// 初始化适配器
		adapter = new AddressAdapter(provinces, this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than 999 is ignored here, and this screen stays open.
		if (resultCode == 999) {
			if (memberInfo != null) {
				data.putExtra("infoBean", memberInfo);
			}
			setResult(999, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void refresh(Object... params) {
	}

}
