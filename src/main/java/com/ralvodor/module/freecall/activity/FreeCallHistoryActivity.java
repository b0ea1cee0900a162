/*
 * Shows the user's free-call history as a paged list and lets them call or delete an entry.
 * processBiz sets up the list and asks the presenter for the first page. Each load-more asks for
 * the next page, starting at the current list size, and setHistoryListData appends the records
 * until the list holds the server total. A tap checks both numbers and opens FreeCallActivity. A
 * long press opens a reused confirm dialog whose confirm button asks the presenter to delete by
 * mobile, after which onDeleteItemSucess drops the remembered contact from the list.
 */
package com.ralvodor.module.freecall.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.module.freecall.adapter.FreeCallContactAdapter;
import com.ralvodor.module.freecall.view.FreeCallHistoryView;
import com.ralvodor.module.freecall.presenter.FreeCallHistoryPresenter;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PrefsHelper;

/**
 * 免费通话记录界面
 */
public class FreeCallHistoryActivity  extends BaseMvpActivity<FreeCallHistoryView , FreeCallHistoryPresenter>
		implements View.OnLongClickListener, FreeCallHistoryView{

	private View backButton;  //返回按钮
	private TextView titleText; //标题文字
	private RefreshListView historyListView;
	private TextView emptyHistoryText;
	private FreeCallContactAdapter historyAdapter;
	private AlertDialog confirmDialog;
	/**
	 * Contact whose deletion is in flight; deleteContact sets it before the presenter call so
	 * onDeleteItemSucess knows which row to remove.
	 */
	private FreeCallContactBean selectedContact;
	private DeleteClickListener deleteClickListener;
	private DialogConfirmBean confirmDialogBean;
	/**
	 * Rows loaded so far, in page order; its size is the offset of the next page request.
	 */
	private List<FreeCallContactBean> contactList = new ArrayList<>();
	private final int pageSize = 10;
	/**
	 * Record count reported by the server; compared with contactList.size() to decide whether more
	 * pages exist.
	 */
	private int totalCount = 0;
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_free_call_history);
	}

	@Override
	protected void findViewById() {
		backButton = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
		backButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
		titleText.setText(R.string.freecall_history_title);
		historyListView = (RefreshListView)findViewById(R.id.lv_freecall_history);

		emptyHistoryText = (TextView) findViewById(R.id.tv_no_history);

		PublicUtils.bindScrollToTop(findViewById(com.ralvodor.wallet.R.id.rel_top), historyListView);
	}

	private void updateEmptyView() {
		// Only reached when the server reports zero records, so with nothing loaded the list is
		// hidden and the empty text shown.
		if(historyAdapter.getCount() == 0) {
			historyListView.setVisibility(View.GONE);
			emptyHistoryText.setVisibility(View.VISIBLE);
		}else {
			historyListView.setVisibility(View.VISIBLE);
			emptyHistoryText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		initListView();
		// First page: offset 0, 10 records.
		mPresenter.queryHistory(this , 0, pageSize , false);
	}

	private void initListView() {
		historyAdapter = new FreeCallContactAdapter(this , contactList ,this,this);
		historyListView.setPullRefreshEnable(false);
        historyListView.setPullLoadEnable(true);
        // The list stays hidden until setHistoryListData receives records.
        historyListView.setVisibility(View.GONE);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				if(contactList != null) {
					// The offset equals the rows already held, so after two full pages it asks for
					// records 20 to 29.
					mPresenter.queryHistory(FreeCallHistoryActivity.this, contactList.size(), pageSize, false);
				}
			}
		});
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
		case R.id.rel_item:
			// The row's contact is stored as a view tag keyed by R.id.rel_item, and both click
			// handlers read it from there.
			FreeCallContactBean contact = (FreeCallContactBean) v.getTag(R.id.rel_item);
			AppLogger.logInfo("ciick item:" + contact);

			// The caller's own number from prefs must be a valid phone before the contact's number
			// is checked; only when both pass is FreeCallActivity started with the contact as the
			// FREE_CALL_ACTION extra.
			if(!PublicUtils.isValidPhone(PrefsHelper.getString("mobile", ""))){
				ToastUtils.showCenterToastRes(this, R.string.freecall_illegal_user_mobile);
			}else if(!PublicUtils.isValidPhone(contact.mobile)) {
				ToastUtils.showCenterToastRes(this, R.string.freecall_illegal_mobile);
			}else {
				Intent intent = new Intent();
				intent.putExtra("FREE_CALL_ACTION", contact);
				intent.setClass(this , FreeCallActivity.class);
				ActivityLauncher.startActivity(this, intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {

		switch (v.getId()) {
		case R.id.rel_item:
			FreeCallContactBean contact = (FreeCallContactBean)v.getTag(R.id.rel_item);
			AppLogger.logInfo("ciick long item:" + contact);
			showDeleteDialog(contact);
			// Returning true consumes the long press, so no short click follows it.
			return true;
		default:
			break;
		}
		return false;
	}

	private void showDeleteDialog(FreeCallContactBean contact) {
		// The dialog bean and its listener are built once and reused; each long press only swaps
		// in the new contact, so confirm acts on the most recently pressed row.
		if(confirmDialogBean == null) {
			confirmDialogBean = new DialogConfirmBean();
			confirmDialogBean.mContent = getString(R.string.freecall_history_delete);
			deleteClickListener = new DeleteClickListener();
			confirmDialogBean.mOnClickBtn = deleteClickListener;
		}
		deleteClickListener.contact = contact;
		showDialogConfirm(confirmDialogBean);
	}

	@Override
	public FreeCallHistoryPresenter initPresenter() {
		return new FreeCallHistoryPresenter();
	}

	@Override
	public void showToast(String toast) {
		ToastUtils.showCenterToast(this, toast);
	}

	@Override
	public void showToast(int toast) {
		ToastUtils.showCenterToastRes(this,  toast);
	}

	@Override
	public void showLoadingView() {

	}

	@Override
	public void stopLoadingView() {

	}

	@Override
	public void setHistoryListData(FreeCallHistoryBean data) {
		// A total of zero goes straight to the empty view; otherwise records are appended rather
		// than replaced, since each response carries one page.
		if(data.total == 0) {
			updateEmptyView();
		}else {
			totalCount = data.total;
			if(data.records != null) {
				contactList.addAll(data.records);

				if (historyAdapter != null) {
					historyAdapter.notifyDataSetChanged();
					historyListView.setVisibility(View.VISIBLE);
				}
				if (historyAdapter != null) {
					// Example: a total of 23 arrives as pages of 10, 10 and 3; after the third
					// append the size is 23 and load-more is switched off.
					historyListView.setNoMoreData(totalCount == contactList.size());
				}
			}
		}
	}


	private class DeleteClickListener extends DialogBtnClickListener{
		public FreeCallContactBean contact;

		@Override
		public void onItemClick3(View view, int which) {
			switch (which) {
			// Only button index 1 deletes; any other index does nothing here.
			case 1: //确定
				deleteContact(contact);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDeleteItemSucess() {
		if(selectedContact != null) {
			// Removes the contact remembered by deleteContact using the list's equals-based
			// remove.
			contactList.remove(selectedContact);
			ToastUtils.showCenterToastRes(getApplication(), R.string.chatdetail_tip3);
			historyAdapter.notifyDataSetChanged();
		}
	}

	private void deleteContact(FreeCallContactBean contact) {
		selectedContact = contact;
		mPresenter.deleteRecord(this , contact.mobile);
	}

	@Override
	public void setReTryView() {

	}
}
