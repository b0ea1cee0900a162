/*
 * Renders a grouped contact list for AddFromClassListAty, one row per ContactsBeanV2. Group titles
 * and dividers come from comparing neighbouring groupid values, so contacts of the same group are
 * expected to be adjacent. getView binds each row and tags its clickable views with the row
 * position under R.id.tv. The single onClick reads that tag and dispatches to the profile screen,
 * an SMS invite, a delete confirmation or, in forward mode, sharing. getHeaderState and applyAlpha
 * give ScrollHeaderController the state and text for the pinned group header.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ContactsBeanV2;
import com.ralvodor.chat.message.MessageSender;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ParentDeleteEvent;
import com.ralvodor.helper.ScrollHeaderController;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.sharelibrary.model.ShareError;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.AddFromClassListAty;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人适配器
 *
 */
public class ContactsAdapter extends BaseAdapter implements View.OnClickListener,ScrollHeaderController.HeaderCallback {

	/**
	 * The caller's list object is held directly, so confirmed deletes remove entries from that
	 * same list.
	 */
	private List<ContactsBeanV2> contacts;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Passed to the profile screen as checkinid.
	 */
	private String checkinId;
	private CheckinClassBean classBean;

	/**
	 * Delete buttons appear only when this and isManager are both true.
	 */
	private boolean canDelete;

	private boolean isManager;

	/**
	 * Used only for its header view count, which offsets positions in the header callbacks.
	 */
	private ListView listView;

	/**
	 * In forward mode, tapping another user's row shares to that user instead of opening the
	 * profile.
	 */
	public void setForwardMode(boolean forwardMode) {
		this.forwardMode = forwardMode;
	}

	private boolean forwardMode = false;

	public ContactsAdapter(Context context, ArrayList<ContactsBeanV2> mContacts, String mCheckinid,
						   ListView listView) {
		super();
		this.context = context;
		this.contacts = mContacts;
		this.checkinId = mCheckinid;
		this.listView = listView;
		this.inflater = LayoutInflater.from(this.context);
		// The context must be an AddFromClassListAty. Its class bean supplies the kindergarten
		// name for SMS invites and the class id and name for openChat.
		this.classBean = ((AddFromClassListAty) context).getCheckinClassBean();
	}

	public void setDeletable(boolean deletable) {
		canDelete = deletable;
		notifyDataSetChanged();
	}

	public void setManager(boolean isManager) {
		// Does not call notifyDataSetChanged, so rows pick up the new value only when they are
		// next drawn.
		this.isManager = isManager;
	}

	public void refreshContacts(boolean canDel, List<ContactsBeanV2> contacts) {
		this.canDelete = canDel;
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id changes whenever an earlier row is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent. The holder is stored as the tag so recycled rows skip the
			// view lookups.
			convertView = inflater.inflate(R.layout.contact_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_list_item);
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
			holder.phoneText = (TextView) convertView.findViewById(R.id.text_phone);
			holder.stateText = (TextView) convertView.findViewById(R.id.text_state);
			holder.agreeText = (TextView) convertView.findViewById(R.id.text_agree);
			holder.rejectText = (TextView) convertView.findViewById(R.id.text_reject);
			holder.divideText = (TextView) convertView.findViewById(R.id.text_divide);
			holder.divideText2 = (TextView) convertView.findViewById(R.id.text_divide2);
			holder.deleteButton = (Button) convertView.findViewById(R.id.btn_del);
			holder.smsText = (TextView) convertView.findViewById(R.id.tv_send_sms);

			convertView.setTag(holder);
		}
		ContactsBeanV2 inf = contacts.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageLoadHelper.displayImage(context, inf.photo, holder.avatar);
		holder.nameText.setText(inf.nick);
		holder.phoneText.setText(inf.mobile);
		// An empty or null mobile hides the phone line. The line is made visible again explicitly
		// because the row may be recycled.
		if (TextUtils.isEmpty(inf.mobile)) {
			holder.phoneText.setVisibility(View.GONE);
		} else {
			holder.phoneText.setVisibility(View.VISIBLE);
		}
		updateItemVisibility(holder, inf, position);
		bindClickListeners(holder, inf, position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rel_list_item:
				// The position tag is set on every bind, so a recycled view always carries the row
				// it currently shows. The cast unboxes the stored Integer.
				int pos = (int) v.getTag(R.id.tv);
				onItemClick(pos);
				break;
			case R.id.img_avatar:
				int position = (int) v.getTag(R.id.tv);
				openChat(position);
				break;
			case R.id.tv_send_sms:
				int smsPos = (int) v.getTag(R.id.tv);
				sendInviteSms(smsPos);
				break;
			case R.id.btn_del:
				final int delPos = (int) v.getTag(R.id.tv);
				confirmDelete(delPos);
				break;
		}
	}

	private void onItemClick(int position) {
		ContactsBeanV2 contact = contacts.get(position);
		// Forward mode applies only to other users. The current user's own row, matched by the
		// openid stored in preferences, opens the profile as in normal mode.
		if (forwardMode && !PrefsHelper.getString("openid", "").equals(contact.openid)) {
			shareToContact(position);
			EventTracker.getInstance().trackContacts(context, 6);
		} else {
			openChat(position);
		}
	}

	private void shareToContact(int position) {
		ContactsBeanV2 contact = contacts.get(position);
		// Requires setShareParams to have been called with a map before a tap in forward mode.
		String title = shareParams.get("title");
		String content = shareParams.get("content");
		String image = shareParams.get("image");
		String url = shareParams.get("url");

		// If any of the four values is missing, the user goes to the chatting screen with the
		// whole map and the forward flag. Only a complete set is sent straight away as a link
		// message.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(image) || TextUtils.isEmpty(url)) {
			//到聊天窗口选择
			Intent intent = new Intent();

			VersionRouter.routeToChatting(context,intent);

			intent.putExtra(AppConstants.USER_ID_KEY, contact.imid);
			intent.putExtra(AppConstants.TARGET_ID_KEY, contact.openid);
			intent.putExtra(AppConstants.MAP_PARAMS_KEY, shareParams);
			intent.putExtra("H5_MANAGER_FORWARD_CONTENT", forwardMode);
			ActivityLauncher.startActivity(context, intent);
		} else {
			//直接转发
			MessageSender.sendLinkMessage(contact.imid, title, content, image, url);
			ToastUtils.showToastRes(context, R.string.share_success);
			// A ShareError event is posted after the direct send, along with the success toast.
			EventBus.post(new ShareError());
		}
	}

	private void bindClickListeners(ViewHolder holder, ContactsBeanV2 inf, int position) {
		// Every clickable child gets the same position tag and uses this adapter as its listener;
		// onClick then dispatches on view id.
		holder.smsText.setTag(R.id.tv, position);
		holder.smsText.setOnClickListener(this);

		holder.avatar.setTag(R.id.tv, position);
		holder.avatar.setOnClickListener(this);

		holder.deleteButton.setTag(R.id.tv, position);
		holder.deleteButton.setOnClickListener(this);

		holder.itemLayout.setTag(R.id.tv, position);
		holder.itemLayout.setOnClickListener(this);
	}

	private DialogConfirmBean confirmBean;
	private ConfirmDialog confirmDialog;

	private void confirmDelete(int position) {
		final ContactsBeanV2 contact = (ContactsBeanV2) getItem(position);

		// One dialog and one bean are created lazily and reused. The content and listener are
		// replaced on each call, so the listener captures the contact now being deleted.
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(context);
			confirmBean = new DialogConfirmBean();
		}
		confirmBean.mContent = "你确定删除" + contact.nick + "吗";
		confirmBean.mOnClickBtn = new DialogBtnClickListener() {

			@Override
			public void onItemClick3(View v, int clickIndex) {
				switch (clickIndex) {
					// Only click index 1 deletes. The delete event is posted first, then the
					// contact is removed by identity rather than by position and the list is
					// redrawn.
					case 1:
						EventBus.post(new ParentDeleteEvent(contact));
						contacts.remove(contact);
						notifyDataSetChanged();
						break;

					default:
						break;
				}
			}
		};
		confirmDialog.setConfirmBean(confirmBean);
		confirmDialog.show();
	}

	private void sendInviteSms(int position) {
		try {
			ContactsBeanV2 item = (ContactsBeanV2) getItem(position);
			String phone = item.mobile;
			String kName = classBean.kindergartenname;
			String msg = "";
			// roleid "1" uses the parent template, which includes the kindergarten name; every
			// other role gets the teacher template.
			if("1".equals(item.roleid)){//家长
				msg = context.getString(R.string.sms_invite_parent, kName, phone, "123456");
			}else{
				msg = context.getString(R.string.sms_invite_teacher, phone, "123456");
			}

			// An smsto URI with the sms_body extra asks for a compose screen addressed to the
			// contact's mobile.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
			intent.putExtra("sms_body", msg);
			ActivityLauncher.startActivity(context, intent);

			HashMap<String, String> map = new HashMap<>();
			map.put("mobile", phone);
			UmengUtils.logEventWithMap(context, context.getString(R.string.event_add_teacher_sms), map);
		} catch (Exception e) {
			AppLogger.logInfo("", e);
			ToastUtils.showCenterToast(context, context.getString(R.string.sms_send_fail));
		}
	}

	private void openChat(int position) {
		ContactsBeanV2 contact = contacts.get(position);
		if (contact != null) {
			Intent intent = new Intent();
			intent.putExtra("targetid", contact.openid);
			intent.putExtra("checkinid", checkinId);
			intent.putExtra("showName", contact.nick);
			intent.putExtra("showIconUrl", contact.photo);
			intent.putExtra("phone", contact.mobile);
			intent.putExtra("photo", contact.photo);
			intent.putExtra("intent_imid", contact.imid);
			intent.putExtra("intent_mtype", contact.mtype);
			// Class id and name are added only when the class bean is present.
			if (classBean != null) {
				intent.putExtra("classid", classBean.classid);
				intent.putExtra("classname", classBean.classname);
			}
			Bundle bundle = new Bundle();
			bundle.putString("INTENT_USER_NAME", contact.nick);
			// The member id is the openid parsed to a long by StringUtils.parseLong.
			bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(contact.openid));
			intent.putExtras(bundle);
			// VersionRouter sets the destination on the intent before it is launched.
			VersionRouter.routeToUserInfo(context,intent);
			ActivityLauncher.startActivity(context, intent);
		}
	}

	private void updateItemVisibility(ViewHolder holder, ContactsBeanV2 inf, int position) {
		// Every optional control is reset first because rows are recycled, and stateText stays
		// hidden for every row.
		holder.stateText.setVisibility(View.GONE);
		holder.agreeText.setVisibility(View.GONE);
		holder.rejectText.setVisibility(View.GONE);
		holder.deleteButton.setVisibility(View.INVISIBLE);
		// Rows with groupid "4" get agree and reject controls, but only for managers.
		if ("4".equals(inf.groupid)) {
			if (isManager) {
				holder.agreeText.setVisibility(View.VISIBLE);
				holder.rejectText.setVisibility(View.VISIBLE);
			}
		}
		// INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not it
		// shows. Rows with groupid "1" are never deletable.
		if (canDelete && isManager && !"1".equals(inf.groupid)) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.INVISIBLE);
		}

		// Hidden when the next item starts a different group.
		if (position != getCount() - 1 && !TextUtils.equals(inf.groupid, contacts.get(position + 1).groupid)) {
			// Example with groups A, A, B: row 1 lands here because row 2 starts group B, while
			// row 2, the last row, keeps its divider.
			holder.divideText2.setVisibility(View.GONE);
		} else {
			holder.divideText2.setVisibility(View.VISIBLE);
		}

		// Group title shown on the first item and wherever the group changes.
		if (position != 0 && TextUtils.equals(inf.groupid, contacts.get(position - 1).groupid)) {
			// In the same A, A, B list, row 1 hides its title, while rows 0 and 2 show theirs from
			// getGroupString.
			holder.divideText.setVisibility(View.GONE);
		} else {
			holder.divideText.setText(inf.getGroupString(context));
			holder.divideText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getHeaderState(int position) {
		// Positions from the ListView include its header views, so they are shifted before
		// contacts is indexed.
		final int realCount = contacts.size();
		final int groupViewCount = listView.getHeaderViewsCount();
		int headerState;
		// Example with one list header view and groups A, A, B: position 0 gives 0, position 1
		// gives 1, and positions 2 and 3 give 2 because each ends its group.
		int realPosition = position - groupViewCount;
		if (realPosition < 0 || realPosition >= realCount) {
			// no header
			headerState = 0;
		} else {
			ContactsBeanV2 user = contacts.get(realPosition);
			if (realPosition == realCount - 1
					|| !TextUtils.equals(user.groupid, contacts.get(realPosition + 1).groupid)) {
				// last item of its group
				headerState = 2;
			} else {
				headerState = 1;
			}
		}
		return headerState;
	}

	@Override
	public void applyAlpha(View header, int position, int alpha) {
		// The alpha value is not used. Only the header text is set, to the group name of the row
		// at the shifted position, and only when the header is a TextView and the row is in range.
		int realPosition = position - listView.getHeaderViewsCount();
		if (header instanceof TextView && realPosition >= 0 && realPosition < getCount()) {
			((TextView) header).setText(contacts.get(realPosition).getGroupString(context));
		}
	}

	private HashMap<String,String> shareParams;
	/**
	 * The keys read in forward mode are title, content, image and url.
	 */
	public void setShareParams(HashMap<String, String> shareParams) {
		this.shareParams = shareParams;
	}

	private class ViewHolder {
		/**
		 * Cached child views of one row, looked up once when the row is inflated.
		 */
		RelativeLayout itemLayout;
		ImageView avatar;
		TextView phoneText;
		TextView nameText;
		TextView stateText;
		TextView agreeText;
		TextView rejectText;
		TextView divideText;
		TextView divideText2;
		TextView smsText;
		Button deleteButton;
	}

}
