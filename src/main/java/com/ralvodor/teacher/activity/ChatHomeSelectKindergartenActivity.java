/*
 * Lets a teacher pick a kindergarten, or in mode 2 an administrator contact, on the way to chats
 * and contact lists. The "selectMode" extra picks the row click listener: 1 opens the class
 * picker, 2 opens a chat with the tapped contact, and any other value opens the kindergarten's
 * teacher list. Modes other than 2 read kindergartens from the shared KindergartenListManager,
 * fetching them first when it holds none or an empty result. A single kindergarten is opened at
 * once and this screen closes. Mode 2 fetches the contact list and shows each entry as a ChatUser
 * row.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.Bean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.module.share.contacts.ContactsRepository.TeacherGltListParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ContactAdapter2;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatHomeSelectKindergartenActivity extends FrameBaseActivity {
	private View backButton;
	private TextView titleText;
	private RefreshListView listView;
	private ContactAdapter2 adapter;
	private ContactAdapter2.ItemClickListener clickListener;
	/**
	 * Read from the "selectMode" extra, defaulting to 0 (teacher list).
	 */
	private int selectMode = 0;
	/**
	 * Holds the placeholder Bean, kindergarten-name strings, or ChatUser rows, depending on the
	 * mode. The chosen click listener must match what the list holds.
	 */
	private List<Object> items = new ArrayList<Object>();
	private Bean emptyItem;
	private KindergartenParseBean kindergartenData;
	private TeacherGltListParseBean gltListData;
	private HttpCallback httpCallback = new GltHttpCallback();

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
		titleText.setText(R.string.chathome_select_kind);
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		selectMode = getIntent().getIntExtra("selectMode", 0);
		switch (selectMode) {
			case 1:
				clickListener = new KindergartenClickListener();
				break;
			case 2:
				clickListener = new ContactClickListener();
				break;
			default:
				clickListener = new TeacherListClickListener();
				break;
		}

		emptyItem = new Bean(1, getString(R.string.empty_text));

		items.add(emptyItem);
		adapter = new ContactAdapter2(this, items, clickListener);
		listView.setAdapter(adapter);

		// Mode 2 retitles the screen and fetches contacts instead of kindergartens.
		if (selectMode == 2) {
			titleText.setText(R.string.select_manage_contact);
			// 管理员选择联系人
			RequestParams params = new RequestParams(true);
			HttpClient.getInstance().request(R.string.teacher_user_glt_list, params, httpCallback);
		} else {
			loadKindergartens();
		}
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

	public void onEvent(FinishEvent event) {
		finish();
	}

	private void loadKindergartens() {
		// Uses the shared cached result unless it is null or flagged empty. A fetched result is
		// stored back in the manager so later visits reuse it. An empty body or a failed request
		// leaves the placeholder showing.
		if (KindergartenListManager.getInstance().parseBean == null
				|| KindergartenListManager.getInstance().parseBean.isEmpty) {
			RequestParams params = new RequestParams();
			// This fetch runs without a loading indicator.
			params.setActivityShowLoading(null, false);
			HttpClient.getInstance().request(R.string.teacher_checkin_v2_list, params,
					new HttpCallback2() {

						@Override
						public void onSuccess(int code, String result) {
							if (!TextUtils.isEmpty(result)) {
								KindergartenParseBean bean = GsonUtil.fromJson(result, KindergartenParseBean.class);
								KindergartenListManager.getInstance().parseBean = bean;
								showKindergartens();
							}
						}

						@Override
						public void onFailure(int code, Throwable error) {
						}
					});
		} else {
			showKindergartens();
		}
	}

	/**
	 * Copies the cached bean into kindergartenData in the background, then rebuilds the rows on
	 * the main thread. The click listeners index into this copy, so row positions line up with
	 * kindergartenData.kindergartens.
	 */
	private void showKindergartens() {
		new AsyncTask<String, Object, String>() {

			@Override
			protected String doInBackground(String... params) {
				kindergartenData = KindergartenListManager.getInstance().parseBean;
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				items.clear();
				if (kindergartenData == null || kindergartenData.kindergartens == null
						|| kindergartenData.kindergartens.isEmpty()) {
					items.add(emptyItem);
				} else {
					int size = kindergartenData.kindergartens.size();
					// a single kindergarten is opened directly
					if (size == 1 && clickListener != null) {
						clickListener.clickItem(0);
						finish();
						return;
					}
					for (int i = 0; i < size; i++) {
						KindergartenParseBean.Kindergarten kg = kindergartenData.kindergartens.get(i);
						items.add(kg.kindergartenname);
					}
				}
				adapter.notifyDataSetChanged();
			}

		}.execute();
	}

	/**
	 * Rebuilds the list only when the reply parsed and errcode is 0; otherwise the list keeps its
	 * current rows. Each contact becomes a ChatUser whose member id is the numeric id as a string.
	 */
	private void showGltList(TeacherGltListParseBean teacherGltListParseBean) {
		if (teacherGltListParseBean != null && teacherGltListParseBean.errcode == 0) {
			items.clear();
			List<TeacherGltListParseBean.GltListBean> gltListBeen = teacherGltListParseBean.getGlt_list();
			if (gltListBeen == null || gltListBeen.isEmpty()) {
				items.add(emptyItem);
			} else {
				for (TeacherGltListParseBean.GltListBean gltList : gltListBeen) {
					ChatUser chatUser = new ChatUser();
					chatUser.setImid(gltList.getImid());
					chatUser.setNick(gltList.getName());
					chatUser.setPhoto(gltList.getPhoto());
					chatUser.setMemberid(String.valueOf(gltList.getId()));
					items.add(chatUser);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class GltHttpCallback extends HttpCallback2 {

		@Override
		public void onSuccess(int code, String result) {
			switch (code) {
				case R.string.teacher_user_glt_list:
					gltListData = GsonUtil.fromJson(result, TeacherGltListParseBean.class);
					showGltList(gltListData);
					break;
			}
		}

		@Override
		public void onFailure(int code, Throwable error) {
		}
	}

	/**
	 * Used only in mode 2, where the rows are ChatUser objects. routeToChatting receives the
	 * intent before any extras are added.
	 */
	private class ContactClickListener implements ContactAdapter2.ItemClickListener {
		@Override
		public void clickItem(int index) {
			ChatUser user = (ChatUser) items.get(index);
			Intent intent = new Intent();
			VersionRouter.routeToChatting(ChatHomeSelectKindergartenActivity.this, intent);
			intent.putExtra("targetid", user.getUserId());
			intent.putExtra("userId", user.getImid());
			intent.putExtra("showName", user.getNick());
			intent.putExtra("toAvatar", user.getPhoto());
			intent.putExtra(AppConstants.MAP_PARAMS_KEY, getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY));
			intent.putExtra("H5_MANAGER_FORWARD_CONTENT", getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
			startActivity(intent);
		}
	}

	private class KindergartenClickListener implements ContactAdapter2.ItemClickListener {

		public void clickItem(int index) {
			if (kindergartenData != null && kindergartenData.kindergartens != null) {
				KindergartenParseBean.Kindergarten kindergarten = kindergartenData.kindergartens.get(index);
				// Mode 1 sets photoFlag to 1 before leaving for the class picker. The teacher-list
				// path sets it to 0.
				EventTracker.getInstance().photoFlag = 1;
				Intent intent = new Intent(ChatHomeSelectKindergartenActivity.this, ChatHomeSelectClassActivity.class);
				intent.putExtra("Kindergarten", kindergarten);
				intent.putExtra(AppConstants.MAP_PARAMS_KEY, getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY));
				intent.putExtra("H5_MANAGER_FORWARD_CONTENT", getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
				ChatHomeSelectKindergartenActivity.this.startActivity(intent);
				EventTracker.getInstance().trackContacts(ChatHomeSelectKindergartenActivity.this, 5);
			}
		}
	}

	/**
	 * The default mode opens the teacher list for the tapped kindergarten, passing both ids as
	 * strings, with the kindergarten name as the title.
	 */
	private class TeacherListClickListener implements ContactAdapter2.ItemClickListener {

		public void clickItem(int index) {
			if (kindergartenData != null && kindergartenData.kindergartens != null) {
				KindergartenParseBean.Kindergarten kindergarten = kindergartenData.kindergartens.get(index);
				EventTracker.getInstance().photoFlag = 0;
				Intent intent = new Intent(ChatHomeSelectKindergartenActivity.this, AddFromTeacherListAty.class);
				intent.putExtra("kindergartenid", String.valueOf(kindergarten.kindergartenid));
				intent.putExtra("checkinid", String.valueOf(kindergarten.checkinid));
				intent.putExtra(AppConstants.FROM_TYPE, 6);
				intent.putExtra(AppConstants.MAP_PARAMS_KEY, getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY));
				intent.putExtra("H5_MANAGER_FORWARD_CONTENT", getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
				intent.putExtra(AppConstants.TITLE_NAME, kindergarten.kindergartenname);
				ChatHomeSelectKindergartenActivity.this.startActivity(intent);
			}
		}
	}

}
