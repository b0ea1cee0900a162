/*
 * Lists the classes of the kindergarten passed in the "Kindergarten" extra and opens the
 * add-from-class-list screen for the tapped class. With exactly one class, it opens that class at
 * once and closes itself. With no classes, it shows a single placeholder row. The caller's map
 * parameters and forward flag are passed to the next screen unchanged.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.Bean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ContactAdapter2;

import java.util.ArrayList;
import java.util.List;

public class ChatHomeSelectClassActivity extends FrameBaseActivity {
	private View backButton;
	private TextView titleText;
	private RefreshListView listView;
	private ContactAdapter2 adapter;
	private ContactAdapter2.ItemClickListener itemClickListener;
	/**
	 * Holds either class-name strings or the placeholder Bean. A name's position equals its index
	 * in kindergarten.classes, which the click listener relies on.
	 */
	private List<Object> items = new ArrayList<Object>();
	private Bean emptyItem;
	private KindergartenParseBean.Kindergarten kindergarten;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_chathome_select);
	}

	@Override
	protected void findViewById() {
		backButton = findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		listView = (RefreshListView) findViewById(R.id.list_view);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		backButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.chathome_select_class);
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		emptyItem = new Bean(1, getString(R.string.empty_text));

		// The placeholder is shown only until refreshItems runs, since refreshItems clears the
		// list first.
		items.add(emptyItem);

		kindergarten = (KindergartenParseBean.Kindergarten) getIntent().getSerializableExtra("Kindergarten");

		// Must be created before refreshItems, because the single-class shortcut checks it.
		itemClickListener = new ClassClickListener();
		adapter = new ContactAdapter2(this, items, itemClickListener);
		listView.setAdapter(adapter);
		
		refreshItems();
	}

	@Override
	public void refresh(Object... param) {

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navi_bar_leftbtn:
				finish();
				break;
		}
	}

	/**
	 * Closes this screen when a FinishEvent is delivered to it.
	 */
	public void onEvent(FinishEvent event) {
		finish();
	}

	private void refreshItems() {
		items.clear();
		if (kindergarten != null && kindergarten.classes != null && !kindergarten.classes.isEmpty()) {
			int size = kindergarten.classes.size();
			// a single class is opened directly
			if (size == 1 && itemClickListener != null) {
				// Opens the only class (index 0) and then finishes, so back from the class screen
				// skips this picker.
				itemClickListener.clickItem(0);
				finish();
				return;
			}
			for (int i = 0; i < size; i++) {
				KindergartenParseBean.Class_ clazz = kindergarten.classes.get(i);
				items.add(clazz.classname);
			}
		} else {
			items.add(emptyItem);
		}
		adapter.notifyDataSetChanged();
	}

	private class ClassClickListener implements ContactAdapter2.ItemClickListener {
		/**
		 * index is a list position. It maps directly onto kindergarten.classes because
		 * refreshItems adds the names in that order. Both ids are sent as strings.
		 */
		public void clickItem(int index) {
			if (kindergarten != null && kindergarten.classes != null) {
				KindergartenParseBean.Class_ classBean = kindergarten.classes.get(index);
				Intent intent = new Intent(ChatHomeSelectClassActivity.this, AddFromClassListAty.class);
				intent.putExtra("checkinid", String.valueOf(classBean.checkinid));
				intent.putExtra("kindergartenid", String.valueOf(kindergarten.kindergartenid));
				intent.putExtra(AppConstants.MAP_PARAMS_KEY, getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY));
				intent.putExtra("H5_MANAGER_FORWARD_CONTENT", getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
				intent.putExtra(AppConstants.TITLE_NAME, classBean.classname);
				ChatHomeSelectClassActivity.this.startActivity(intent);
			}
		}
	}
}
