/*
 * Shows a list of contacts that can be selected, colouring the search keyword where it occurs in
 * each name and phone number. Each row's avatar comes from the stored user record looked up by
 * userId, and a fresh ChatUser is used when no record is found. The adapter does not redraw on its
 * own after setKeyword is called.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ImageOptions;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;

import java.util.List;

public class ChatContactSelectAdapter extends BaseAdapter {

	private Context context;
	private List<ChatUser> users;

	private DisplayOptions cache;
	private ImageLoaderManager imageLoader;
	private View.OnClickListener clickListener;

	private String keyword;

	public ChatContactSelectAdapter(Context context, List<ChatUser> users, View.OnClickListener clickListener) {
		this.context = context;
		this.users = users;
		this.imageLoader = ImageLoaderManager.getInstance();
		this.cache = ImageOptions.avatarOptions();
		this.clickListener = clickListener;
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int position) {
		return users.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_chatcontact_select_item, null);
			viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_select_item);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.textName);
			viewHolder.phoneView = (TextView) convertView.findViewById(R.id.textPhone);
			viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.img_avatar);
			// A keyed tag keeps the holder apart from the view's plain tag.
			convertView.setTag(R.layout.activity_chatcontact_select_item, viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.layout.activity_chatcontact_select_item);
		ChatUser user = users.get(position);
		// The click listener gets the selected user from this tag.
		viewHolder.itemLayout.setTag(user);
		viewHolder.itemLayout.setOnClickListener(clickListener);
		// getChatUser never returns null, so a row with no stored record still loads, with the
		// empty user's icon.
		String headIcon = getChatUser(user).getHeadIcon();
		ImageLoadHelper.displayImage(context, headIcon, viewHolder.avatarView);

		viewHolder.nameView.setText(highlightKeyword(user.getNick(), keyword));
		viewHolder.phoneView.setText(highlightKeyword(user.getPhoneNum(), keyword));
		return convertView;
	}

	/**
	 * The keyword is only read in getView, so the list must be refreshed before the new highlight
	 * appears.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Only the first match is coloured, and case must match exactly. For example, with name "Zhang
	 * Wei" and keyword "Wei", indexOf gives 6 and end is 9, so characters 6 to 8 are coloured.
	 * When the name is null, the keyword is null or there is no match, the text is returned as it
	 * is.
	 */
	private CharSequence highlightKeyword(String name, String keyword) {
		CharSequence text = name;
		if (name != null && keyword != null) {
			int index = name.indexOf(keyword);
			if (index != -1) {
				SpannableStringBuilder style = new SpannableStringBuilder(name);
				int end = index + keyword.length();
				style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color._5b729a)), index//
						, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text = style;
			}
		}
		return text;
	}

	private class ViewHolder {
		RelativeLayout itemLayout;
		TextView nameView;
		TextView phoneView;
		ImageView avatarView;
	}

	/**
	 * 根据userId取出chatUser
	 */
	private ChatUser getChatUser(ChatUser item) {
		// The lookup is skipped when there is no user table, the item is null or the item has an
		// empty userId.
		ChatUser user = null;
		ChatUserTable userDB = ChatHelper.getUserDb(context);
		if (userDB != null) {
			if (item != null && !TextUtils.isEmpty(item.getUserId())) {
				user = userDB.findUserByUserId(item.getUserId());
			}
		}
		if (user == null) {
			user = new ChatUser();
		}
		return user;
	}
}
