/*
 * Lets the user hand group ownership to another member. initData reads the "userId" extra, which
 * is passed on as the group id, and the current owner's imid from the intent. It then builds the
 * list adapter and asks the presenter to load members. The presenter answers through
 * showGroupMembers, which drops the current owner from the list. Tapping a member opens a confirm
 * dialog, and pressing button id 1 sends the transfer through the presenter. The result comes back
 * as onTransferGroupOwnerSucess or onTransferGroupOwnerFail.
 */
package com.ralvodor.module.chatting.transfergroupowner;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ralvodor.event.EventBus;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean.MembersBean;
import com.ralvodor.sharelibrary.event.GroupChatRefreshEvent;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.List;

import pull.pullableview.RefreshLayout;

/**
 * 转让群主职务
 * 
 */
public class TransferGroupOwnerActivity extends ModuleBaseActivity implements
		TransferGroupOwnerAdapter.OnMemberClickListener,
		TransferGroupOwnerContract.TransferGroupOwnerView {

	private TransferGroupOwnerAdapter adapter;
	private RefreshLayout refreshLayout;
	private String userId;
	/**
	 * The current owner's imid, used to remove that owner from the list shown.
	 */
	private String ownerImid;
	// 标题栏
	private CusRelativeLayoutOnlyTitle titleBar;
	private TransferGroupOwnerContract.TransferGroupOwnerPresenterContract presenter;
	/**
	 * The dialog bean and the dialog are created on first use and reused for every later tap.
	 */
	private DialogConfirmBean confirmDialogBean;
	private ConfirmDialog dialog;

	@Override
	protected void initParams() {
		setContentView(R.layout.bm_chat_activity_transfer_group_owner);
	}

	@Override
	protected void initViews() {
		titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
		titleBar.titleTextView.setText(R.string.bm_chat_transfer_group_owner);

		refreshLayout = (RefreshLayout) findViewById(R.id.listview);
	}

	/**
	 * 初始化群成员列表
	 */
	private void handleNotificationIntent() {
		refreshLayout.setPullEnabled(false, true);
		refreshLayout.setLoadMoreEnabled(false);
		// The adapter gets this activity as its click listener, so row taps come back to
		// onItemClick. This needs refreshLayout from initViews.
		adapter = new TransferGroupOwnerAdapter(this, ownerImid, this);
		refreshLayout.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		// 标题栏返回
		titleBar.backView.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		userId = getIntent().getStringExtra("userId");
		// ownerImid must be read before handleNotificationIntent runs, because the adapter is
		// built with it.
		ownerImid = getIntent().getStringExtra("INTENT_CHATTING_GROUP_OWNER");
		// The activity serves as both the Context and the view of the presenter.
		presenter = new TransferGroupOwnerPresenter(this, this);// 实例化presenter
		// 初始化列表
		handleNotificationIntent();
		// 加载群成员
		presenter.loadMembers(userId);
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View view) {
		// 左上角导航
		if (view.getId() == R.id.btn_back) {
			// Only the btn_back id closes the screen; other clicks are ignored.
			finish();
		}
	}

	@Override
	public void onItemClick(final MembersBean member) {
		if (member != null) {
			String title = getString(R.string.bm_chat_transfer_group_owner_tip_title);
			String content = getString(
					R.string.bm_chat_transfer_group_owner_tip_content,
					member.nick);
			SpannableString spannableContent = new SpannableString(content);
			// The color covers characters 4 up to 4 plus the nick length, so the formatted tip
			// must put the nickname at offset 4. For example, nick "Li" colors [4, 6).
			spannableContent.setSpan(new ForegroundColorSpan(
					getResources().getColor(R.color._ff560c)), 4,
					4 + member.nick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			showPopDialog(title, spannableContent, new DialogBtnClickListener() {
				@Override
				public void onItemClick3(View mDialogViewById, int id) {
					switch (id) {
					// Only button id 1 confirms the transfer; any other id does nothing.
					case 1:
						// The same userId extra used to load members is sent as the group id of
						// the transfer.
						presenter.transferOwner(userId, member.imid);
						break;

					default:
						break;
					}
				}

			});
		}
	}

	@Override
	public void showGroupMembers(List<MembersBean> list) {
		// A null or empty list leaves the adapter untouched, so rows already shown stay.
		if (list != null && list.size() > 0) {
			for (MembersBean bean : list) {
				if (TextUtils.equals(ownerImid, bean.imid)) {
					list.remove(bean);
					// The break is required: continuing a for-each after remove would throw
					// ConcurrentModificationException. It also means only the first entry with the
					// owner's imid is removed.
					break;
				}
			}
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示弹窗
	 * 
	 * @param content
	 *            内容
	 * @param listener
	 *            点击监听
	 */
	@Override
	public void showPopDialog(CharSequence title, CharSequence content,
			DialogBtnClickListener listener) {
		if (confirmDialogBean == null) {
			confirmDialogBean = new DialogConfirmBean();
		}
		confirmDialogBean.mOnClickBtn = listener;
		confirmDialogBean.mContent = content;
		// An empty title leaves the reused bean's earlier title in place.
		if (!TextUtils.isEmpty(title)) {
			confirmDialogBean.mTitle = title;
		}
		if (dialog == null) {
			dialog = new ConfirmDialog(this);
		}
		dialog.setConfirmBean(confirmDialogBean);
		dialog.show();
	}

	@Override
	public void onTransferGroupOwnerSucess() {
		ToastUtils.showCenterToast(this, "转让群主身份成功");
		// 通知测群页面更新
		EventBus.post(new GroupChatRefreshEvent());
		finish();
	}

	@Override
	public void onTransferGroupOwnerFail() {
		// On failure the screen stays open, so the user can pick a member again.
		ToastUtils.showCenterToast(this, "由于网络原因，转让群主身份失败，请稍后再试");
	}
}
