/*
 * Backs a contact ListView whose rows are grouped under letter headers, with an optional "recent
 * contacts" block and a recommend row. The adapter works out each row's group letter from the
 * first character of its sort key, and getView, the quick alphabetic bar and the scroll listener
 * all use that letter. setRecentRange should be called before bindAlphabeticBar, because the jump
 * map is built once from the range values at bind time. With recent mode on, notifyDataSetChanged
 * puts a placeholder user at the head of the list and rebuilds that map.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.parseBean.ImUserListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.view.QuickAlphabeticBar;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ChatContactAdapter extends BaseAdapter {

	private Context context;
	private List<ChatUser> users;
	private DisplayOptions cache;
	private ImageLoaderManager imageLoader;
	private View.OnClickListener clickListener;
	private View.OnLongClickListener longClickListener;

	private boolean indexVisible = true;
	/**
	 * The range is inclusive at both ends. With the default -1/-1, the test position > rangeEnd is
	 * true for every row, so no row counts as recent.
	 */
	private int rangeStart = -1; // 最近联系人范围
	private int rangeEnd = -1; // 最近联系人范围

	public ChatContactAdapter(Context context, List<ChatUser> users, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		this.context = context;
		this.users = users;
		this.imageLoader = ImageLoaderManager.getInstance();
		this.cache = ImageOptions.avatarOptions();
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
	}

	public boolean isIndexVisible() {
		return indexVisible;
	}

	public void setIndexVisible(boolean indexVisible) {
		this.indexVisible = indexVisible;
	}

	public void setRecentRange(int recentStart, int recentEnd) {
		this.rangeStart = recentStart;
		this.rangeEnd = recentEnd;
	}

	/**
	 * Builds a map from each letter to the first row that is outside the recent range and has that
	 * letter. Touching a letter on the bar scrolls to its row. Scrolling the list moves the bar's
	 * highlight to the letter of the top visible row.
	 */
	public void bindAlphabeticBar(final ListView listView, final TextView letterHintView, final QuickAlphabeticBar alphabeticBar) {
		this.listView = listView;
		this.letterHintView = letterHintView;
		this.alphabeticBar = alphabeticBar;
		if (alphabeticBar != null) {
			alphabeticBar.setLetters(new String[] { atKey, "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
					"T", "U", "V", "W", "X", "Y", "Z", hashKey });
			final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
			for (int position = 0; position < users.size(); position++) {
				String letter = getSortLetter(users.get(position));
				// Only the first row per letter is kept. For example, with sort keys Amy, Bob, Ben
				// and no recent range, A maps to 0 and B maps to 1, and Ben is skipped.
				if ((position < rangeStart || position > rangeEnd) && !indexMap.containsKey(letter)) { // 剔除最近联系人
					indexMap.put(letter, position);
				}
			}
			alphabeticBar.setIndexMap(indexMap);
			alphabeticBar.setListener(new QuickAlphabeticBar.LetterSelectListener() {
				@Override
				public void onLetterSelected(String letter) {
					if (letterHintView != null) {
						letterHintView.setVisibility(View.VISIBLE);
						letterHintView.setText(letter);
					}
					if (listView != null && indexMap != null) {
						Integer integer = indexMap.get(letter);
						if (integer != null) {
							// The map holds adapter positions, but ListView selection counts
							// header views, so the header count is added to reach the right row.
							listView.setSelection(integer + listView.getHeaderViewsCount());
						}
					}
				}

				@Override
				public void onCancel() {
					if (letterHintView != null) {
						letterHintView.setVisibility(View.GONE);
					}
				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// firstVisibleItem counts header views too, so the item fetched here may be a
					// header rather than a ChatUser. The first branch covers that case at the very
					// top.
					ChatUser user = (ChatUser) view.getItemAtPosition(firstVisibleItem);
					String letter;
					if (firstVisibleItem == 0) {
						letter = hashKey;
					} else if (firstVisibleItem + visibleItemCount == totalItemCount) { // 滑到底部
						// Reaching the bottom forces the last slot on the bar, even when the
						// letter of the top row is earlier in the alphabet.
						letter = "z";
					} else if (user == null || user.isNewBean()) {
						letter = "";
					} else {
						letter = getSortLetter(user);
					}
					alphabeticBar.selectLetter(letter);
				}
			});
		}
	}

	private final String hashKey = "#";
	private final String atKey = "@";

	/**
	 * Returns an empty string for a null user or an empty sort key. Class rows and new-bean rows
	 * return "@". A key that starts with a Latin letter returns that letter in upper case. Any
	 * other first character returns "#". The empty-key check comes first, so a class row with no
	 * sort key gets "".
	 */
	private String getSortLetter(ChatUser user) {
		String letter = "";
		if (user == null) {
			return "";
		} else {
			String chineseStr = user.getSortKey(); // 拼音
			if (TextUtils.isEmpty(chineseStr)) { // 拼音为空
				return "";
			} else {
				if (user.isClassItem()) { // 班级
					return atKey;
				} else if (user.isNewBean()) {
					return atKey;
				} else {
					char tempChar = chineseStr.charAt(0);
					String tempStr = String.valueOf(tempChar);
					if (Pattern.matches("[A-Za-z]", tempStr)) {
						letter = String.valueOf(tempChar).toUpperCase(Locale.CHINESE);
					} else {
						letter = hashKey;
					}
				}
			}
		}
		return letter;
	}

	private ListView listView;
	private TextView letterHintView;
	private QuickAlphabeticBar alphabeticBar;

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_chatcontact_item, null);
			viewHolder.dividerLayout = (RelativeLayout) convertView.findViewById(R.id.relDivider);
			viewHolder.contactLayout = (RelativeLayout) convertView.findViewById(R.id.relContact);
			viewHolder.recommendLayout = (RelativeLayout) convertView.findViewById(R.id.relRecommend);
			viewHolder.recommendNumView = (TextView) convertView.findViewById(R.id.textRecommendNum);
			viewHolder.classNameView = (TextView) convertView.findViewById(R.id.textClassName);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.textName);
			viewHolder.dividerTextView = (TextView) convertView.findViewById(R.id.textDivider);
			viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.img_avatar);
			viewHolder.bottomLine = convertView.findViewById(R.id.lineBottom);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		ChatUser user = users.get(position);
		// Views are recycled, so all three sections are hidden first and then only the one for
		// this row is shown again.
		viewHolder.dividerLayout.setVisibility(View.GONE);
		viewHolder.contactLayout.setVisibility(View.GONE);
		viewHolder.recommendLayout.setVisibility(View.GONE);
		// The click listeners read the row's user back from this tag.
		viewHolder.contactLayout.setTag(user);
		viewHolder.contactLayout.setOnClickListener(clickListener);
		viewHolder.contactLayout.setOnLongClickListener(longClickListener);
		// The recommend row replaces the contact row only at position 0. Its badge shows the count
		// passed to setNewBeans and is hidden when that count is 0.
		if (position == 0 && user.isNewBean()) {
			viewHolder.recommendLayout.setVisibility(View.VISIBLE);
			viewHolder.recommendLayout.setOnClickListener(clickListener);
			if (newBeanCount > 0) {
				viewHolder.recommendNumView.setVisibility(View.VISIBLE);
				viewHolder.recommendNumView.setText(newBeanCount + "");
			} else {
				viewHolder.recommendNumView.setVisibility(View.GONE);
			}
		} else {
			viewHolder.contactLayout.setVisibility(View.VISIBLE);
			viewHolder.nameView.setText(user.getNick());
			viewHolder.classNameView.setText(user.isClassItem() ? user.getClassname() : "");
			ImageLoadHelper.displayImage(context, user.getHeadIcon(), viewHolder.avatarView);
		}
		if (indexVisible) {
			// Inside the recent block, the line shows under every row except the row at rangeEnd.
			// That last recent row gets no line because the letter groups start right after it.
			if (rangeStart < rangeEnd && position >= rangeStart && position < rangeEnd) {
				viewHolder.bottomLine.setVisibility(View.VISIBLE);
			} else if (position == rangeEnd) {
				viewHolder.bottomLine.setVisibility(View.INVISIBLE);
			} else if (position == getCount() - 1 || getSortLetter(user).equals(getSortLetter(users.get(position + 1)))) {
				viewHolder.bottomLine.setVisibility(View.VISIBLE);
			} else {
				viewHolder.bottomLine.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.bottomLine.setVisibility(View.VISIBLE);
		}
		String sortLetter = getSortLetter(user);
		boolean visible = false;
		// A header is shown at the first row, at the start of the recent block (labelled "最近联系人",
		// recent contacts), after a class row, right after the recent block, and where the letter
		// changes. Rows with an empty letter never start a group by letter change.
		if (position == 0) { // 第一个item
			if (!user.isNewBean()) {
				visible = indexVisible;
			}
			if (position == rangeStart) {
				sortLetter = "最近联系人";
			}
		} else if (position >= rangeStart && position <= rangeEnd) { // 最近联系人分组
			if (position == rangeStart) {
				visible = indexVisible;
				sortLetter = "最近联系人";
			}
		} else {
			ChatUser prevUser = users.get(position - 1);
			if (prevUser.isClassItem() || position == rangeEnd + 1) {
				visible = indexVisible;
			} else if (sortLetter != null && sortLetter.length() > 0) {
				if (!sortLetter.equals(getSortLetter(prevUser))) {
					visible = indexVisible;
				}
			}
		}
		if (visible) {
			viewHolder.dividerLayout.setVisibility(View.VISIBLE);
			viewHolder.dividerTextView.setText(sortLetter);
		}
		return convertView;
	}

	private int newBeanCount;

	public void setNewBeans(ArrayList<ImUserListParseBean.Member> newBeans) {
		// A null list counts as zero new beans. The refresh that follows redraws the badge on the
		// recommend row.
		this.newBeanCount = newBeans == null ? 0 : newBeans.size();
		notifyDataSetChanged();
	}

	public int getNewBeanCount() {
		return newBeanCount;
	}

	private boolean recentEnabled = false;
	private ChatUser placeholderUser = new ChatUser();

	public void setRecentEnabled(boolean recentEnabled) {
		this.recentEnabled = recentEnabled;
	}

	@Override
	public void notifyDataSetChanged() {
		if (recentEnabled) {
			int count = getCount();
			// The check against the head of the list means repeated refreshes add the placeholder
			// only once. The insert changes the list object passed to the constructor.
			if (count == 0 || (count > 0 && !placeholderUser.equals(users.get(0)))) {
				users.add(0, placeholderUser);
				// The insert shifts every row down by one, so the letter-to-position map is
				// rebuilt.
				bindAlphabeticBar(listView, letterHintView, alphabeticBar);
			}
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Holds the view lookups once per inflated row, so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		RelativeLayout dividerLayout;
		RelativeLayout contactLayout;
		RelativeLayout recommendLayout;
		TextView recommendNumView;
		TextView classNameView;
		TextView nameView;
		TextView dividerTextView;
		View bottomLine;
		ImageView avatarView;
	}

}
