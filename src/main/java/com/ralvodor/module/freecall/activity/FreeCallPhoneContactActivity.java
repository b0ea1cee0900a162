/*
 * Lists the phone's address book for free calling, with a search box in a list header and an
 * alphabetic quick-scroll bar. processBiz shows a progress dialog and asks PhoneContactLoader for
 * contacts. ContactLoadCallback keeps them in allContacts and builds the adapter, or shows a
 * no-access error when permission is missing or nothing was loaded. Every text change posts a
 * message to searchHandler, which filters allContacts and swaps the adapter's data: digits are
 * matched against numbers, other text against sort keys. Clearing the text restores the full list,
 * and tapping a row checks both numbers and opens FreeCallActivity with the contact.
 */
package com.ralvodor.module.freecall.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.module.freecall.adapter.PhoneContactAdapter;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.PhoneContactLoader;
import com.ralvodor.util.PinyinUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.prefs.PrefsHelper;

/**
 *  免费通话联系人界面
 * */
public class FreeCallPhoneContactActivity  extends FrameBaseActivity{
	private TextView titleText; //标题
	private View backButton; //返回按钮

	private ListView contactListView;
	private PhoneContactAdapter contactAdapter;
	private PhoneContactAdapter filterAdapter;
	private QuickAlphabeticBar alphabeticBar;

	private EditText searchInput;
	private ImageView clearButton;
	private Button cancelButton;
	private RelativeLayout emptyLayout ;
	private RelativeLayout errorLayout ;
	private RelativeLayout contactListLayout;
	private ImageView errorImage;
	private TextView errorText;
	private TextView searchHint;
	private TextView errorTipText;
	private View headerView;

	/**
	 * Full list from the loader; search results are built from it, and the adapter is reset to it
	 * when the box is emptied.
	 */
	private List<PhoneContactBean> allContacts;

	private PhoneContactLoader contactLoader;
	private final int searchMessageWhat = 101;
	private final int clearMessageWhat = 102;

	@SuppressLint("HandlerLeak")
	private Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case searchMessageWhat:
				// Apostrophes are stripped before searching, so a keyword made only of apostrophes
				// becomes empty and no search runs.
				String keyword = searchInput.getText().toString()
						.replaceAll("'", "");
				AppLogger.logInfo("keyword长度:" + keyword.length() + " keyword:"
						+ keyword);
				// Empty keywords are skipped because afterTextChanged restores the full list
				// itself in that case.
				if (keyword != null && keyword.length() > 0)
					search(keyword);
				break;
			}
		}
	};

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_freecall_phone_contact);
	}

	@Override
	protected void findViewById() {
		backButton = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
		backButton.setVisibility(View.VISIBLE);
		titleText= (TextView)findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);

		contactListView = (ListView)findViewById(R.id.lv_freecall_phone_contact);
		alphabeticBar = (QuickAlphabeticBar)findViewById(R.id.fast_scroller);
		emptyLayout = (RelativeLayout)findViewById(R.id.rel_empty);
		errorLayout = (RelativeLayout) findViewById(R.id.rel_error);
		errorImage = (ImageView) findViewById(R.id.img_err);
		errorText = (TextView) findViewById(R.id.text_err);
		errorTipText = (TextView) findViewById(R.id.text_err_tip);

			contactListLayout = (RelativeLayout) findViewById(R.id.rel_contact_list);
			// The search box lives in a header view added to the list, which shifts list positions
			// by one; onItemClick relies on that.
			headerView = View.inflate(this, R.layout.activity_freecall_phone_contact_head, null);
			searchInput = (EditText)headerView.findViewById(R.id.input_text);
			searchHint = (TextView)headerView.findViewById(com.ralvodor.wallet.R.id.text_search);
			clearButton = (ImageView)headerView.findViewById(R.id.btn_delete);
			cancelButton = (Button)headerView.findViewById(com.ralvodor.wallet.R.id.btn_cancel);
			contactListView.addHeaderView(headerView);

		PublicUtils.bindScrollToTop(findViewById(com.ralvodor.wallet.R.id.rel_top), contactListView);
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
				// Taps on the header are ignored; position - 1 then maps the first contact row,
				// position 1, to index 0 of the adapter's current list, which may be search
				// results.
				if (position < contactListView.getHeaderViewsCount()) return;
				PhoneContactBean contactInfo = contactAdapter.getContacts().get(
						position - 1);
				AppLogger.logInfo("click item:" + contactInfo);

				// The caller's own number from prefs is checked first, then the contact's
				// phoneNum; only when both are valid phones is FreeCallActivity started with the
				// contact as the FREE_CALL_ACTION extra.
				if(!PublicUtils.isValidPhone(PrefsHelper.getString("mobile", ""))){
					ToastUtils.showCenterToastRes(FreeCallPhoneContactActivity.this, R.string.freecall_illegal_user_mobile);
				}else if(!PublicUtils.isValidPhone(contactInfo.phoneNum)) {
					ToastUtils.showCenterToastRes(FreeCallPhoneContactActivity.this, R.string.freecall_illegal_mobile);
				}else {
					Intent intent = new Intent();
					intent.putExtra("FREE_CALL_ACTION", contactInfo);
					intent.setClass(FreeCallPhoneContactActivity.this , FreeCallActivity.class);
					ActivityLauncher.startActivity(FreeCallPhoneContactActivity.this, intent);
				}
			}
		});
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus){
					searchHint.setVisibility(View.GONE);
					AppLogger.logInfo("输入框获得焦点");
				} else {

					searchHint.setVisibility(View.VISIBLE);

					AppLogger.logInfo("输入框失去焦点");
				}
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				AppLogger.logInfo("afterTextChanged--》s.length()="
						+ s.length());
				// The search is posted rather than run inline, so it runs after this callback
				// returns and reads the box text at that moment.
				searchHandler.sendEmptyMessage(searchMessageWhat);
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.VISIBLE);
					searchHint.setVisibility(View.GONE);
				} else {
					// Empty box: hide the clear and cancel buttons, show the alphabet bar again
					// and put the full list back into the adapter.
					clearButton.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
					searchHint.setVisibility(View.VISIBLE);
					alphabeticBar.setVisibility(View.VISIBLE);
					searchInput.requestFocus();
					emptyLayout.setVisibility(View.GONE);
					contactAdapter.setContacts(allContacts);
					contactAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void processBiz() {
		titleText.setText(R.string.freecall_phone_contact_title);
		// The dialog stays up until ContactLoadCallback dismisses it after the loader reports.
		DialogUtil.showProgressDialog(this, getString(com.ralvodor.wallet.R.string.loading));
		contactLoader = PhoneContactLoader.getInstance(this);
		contactLoader.setCallback(new ContactLoadCallback());
		contactLoader.loadContacts();
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.btn_delete:
			// Emptying the text triggers afterTextChanged, which restores the full list; the clear
			// button keeps focus in the box, while cancel drops focus so the hint comes back.
			searchInput.setText("");
			searchInput.requestFocus();
			emptyLayout.setVisibility(View.GONE);
			alphabeticBar.setVisibility(View.VISIBLE);
			break;
		case com.ralvodor.wallet.R.id.btn_cancel:
			searchInput.setText("");
			searchInput.clearFocus();
			emptyLayout.setVisibility(View.GONE);
			alphabeticBar.setVisibility(View.VISIBLE);
			break;
		}
	}

	private boolean hasContactPermission() {
		return ConfigUtil.hasPermission(this, Manifest.permission.READ_CONTACTS);
	}

	private void showContactList(List<PhoneContactBean> contacts) {
		// A new adapter is built for each loaded list and its alphabet bar bound to the ListView;
		// later searches swap data inside this adapter rather than replacing it.
		contactAdapter = new PhoneContactAdapter(this, contacts);
		contactAdapter.setupAlphabeticBar(contactListView, null, alphabeticBar);
		if (contactAdapter.getCount() > 0) {
			alphabeticBar.setVisibility(View.VISIBLE);
		} else {
			alphabeticBar.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		emptyLayout.setVisibility(View.INVISIBLE);
		cancelButton.setVisibility(View.GONE);

		contactListView.setAdapter(contactAdapter);
		// Selecting position 1 at offset 0 puts the first contact row at the top, with the search
		// header scrolled just above it.
		contactListView.setSelectionFromTop(contactListView.getHeaderViewsCount(), 0);
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载手机通讯录成功和失败的回调接口
	 */
	private class ContactLoadCallback implements
			PhoneContactLoader.ContactsCallback {
		@Override
		public void onContactsLoaded(List<PhoneContactBean> contacts) {
			cancelButton.setVisibility(View.GONE);
			// Permission is checked here; without it, or with an empty result, the same no-access
			// error layout is shown instead of the list.
			if (hasContactPermission()) {
				if (contacts.size() > 0) {
					contactListLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					allContacts = contacts;
					showContactList(allContacts);
				} else {
					errorLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					contactListLayout.setVisibility(View.INVISIBLE);
					errorImage.setImageResource(R.drawable.contact_no_access);
					errorText.setText(getString(R.string.err_contact_limit));
					errorTipText.setText(getString(R.string.err_contact_tip1));
				}
			} else {
				errorLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				contactListLayout.setVisibility(View.INVISIBLE);
				errorImage.setImageResource(R.drawable.contact_no_access);
				errorText.setText(getString(R.string.err_contact_limit));
				errorTipText.setText(getString(R.string.err_contact_tip1));
			}
			DialogUtil.dismissProgressDialog();
		}

	}

	/**
	 * 模糊查询联系人
	 */
	private void search(String keyword) {
		List<PhoneContactBean> searchResultList = new ArrayList<PhoneContactBean>();
		if (allContacts != null) {
			// Digits only selects number search, so "138" goes to searchByPhone and "li" to
			// searchByName; the pattern also accepts an empty string, but empty keywords never
			// reach here.
			boolean isNumber = keyword.matches("^[0-9]*$");
			if (isNumber) {
				searchResultList = searchByPhone(keyword);
			} else {
				searchResultList = searchByName(keyword);
			}
			AppLogger.logInfo("搜索的联系人个数：" + searchResultList.size());
			alphabeticBar.setVisibility(View.GONE);
			if (searchResultList.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
				// Results are sorted by PhoneContactBean's natural ordering; an empty result shows
				// the empty layout instead.
				Collections.sort(searchResultList);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
			}
			contactAdapter.setContacts(searchResultList);
			contactAdapter.notifyDataSetChanged();
		} else {
			// With no contacts loaded there is nothing to filter, and the adapter is just
			// reattached.
			contactListView.setAdapter(contactAdapter);
		}
		searchInput.requestFocus();
	}

	/**
	 * 按姓名搜索 keyword为汉字或者英文
	 */
	private List<PhoneContactBean> searchByName(String keyword) {
		List<PhoneContactBean> searchResultList = new ArrayList<PhoneContactBean>();
		// The keyword goes through PinyinUtil.toPinyin and is upper-cased, like the sort keys
		// below, so matching ignores letter case.
		keyword = PinyinUtil.toPinyin(keyword).toUpperCase();
		for (PhoneContactBean contact : allContacts) { // 遍历
			// All whitespace is removed, so a sort key "ZHANG SAN" is compared as "ZHANGSAN" and a
			// keyword "NGSA" matches across the gap.
			String sortKey = contact.sortKey.toUpperCase().replaceAll("\\s*", ""); // sortKey为联系人名字的拼音
			// Substring match, so a hit can fall anywhere in the key, not just at its start.
			if (sortKey.contains(keyword)) searchResultList.add(contact);
		}
		return searchResultList;
	}

	/**
	 * 按号码搜索 keyword为数字
	 */
	private List<PhoneContactBean> searchByPhone(String keyword) {
		List<PhoneContactBean> searchResultList = new ArrayList<PhoneContactBean>();
		for (PhoneContactBean contact : allContacts) {
			String phoneNum = contact.phoneNum; // phoneNum联系人电话号码
			// Plain substring match on the stored number: "138" finds "13812345678" and also
			// "0211380000".
			if (phoneNum .contains(keyword)) searchResultList.add(contact);
		}
		return searchResultList;
	}
}
