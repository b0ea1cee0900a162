/*
 * Shows phone contacts grouped under the first letter of their sort key, with a header letter on
 * the first row of each group and an optional select icon on each row. The constructor records the
 * first position of each letter and hands that map to the alphabet bar. The bar's listener shows
 * the touched letter in the overlay view and scrolls the list to that group. getView recomputes
 * the letters of each row and its neighbours through toSortLetter to decide header and divider
 * visibility. A row counts as selected from either the contact's own flag or setSelectedContact,
 * and select-icon clicks go to the context with the contact as tag.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.teacher.R;
import com.ralvodor.view.QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人列表adapter
 */
public class ContactAdapter extends BaseAdapter{
	
	private Context context;
	private PhoneContactBean selectedContact;
	private List<PhoneContactBean> contacts;
	private LayoutInflater inflater;
	/**
	 * Maps a sort letter to the index of the first contact with that letter; it is filled only in
	 * the constructor, so it reflects the list as it was then.
	 */
	private HashMap<String, Integer> letterPositions;
	private boolean hideCheckbox;
	private ListView listView;
	
	public ContactAdapter(Context context, List<PhoneContactBean> contacts, QuickAlphabeticBar bar, boolean hideCheckbox, final ListView listView, final TextView alphaView) {
		
		this.context = context;
		this.listView=listView;
		this.contacts = contacts;
		inflater = LayoutInflater.from(context);
		letterPositions = new HashMap<String, Integer>();
		this.hideCheckbox = hideCheckbox;
		
		// Only the first index for each letter is kept, so sort keys an, bo, bu give A→0 and B→1;
		// this map and the header logic assume contacts arrive grouped by letter.
		for(int i=0; i<this.contacts.size(); i++) {
			String letter = toSortLetter(contacts.get(i).sortKey);
			if(!letterPositions.containsKey(letter)) {
				letterPositions.put(letter, i);
			}
		}
		
		bar.setIndexMap(letterPositions);
		bar.setListener(new QuickAlphabeticBar.LetterSelectListener() {

			@Override
			public void onLetterSelected(String letter) {
				if(null != alphaView){
					alphaView.setVisibility(View.VISIBLE);
					alphaView.setText(letter);
				}
				if(null != listView){
					if(null != letterPositions){
						Integer position = letterPositions.get(letter);
						if(null != position){
							// Header views come before adapter items in the list, so their count
							// is added to turn an adapter index into a list position.
							listView.setSelection(position+listView.getHeaderViewsCount());
						}
						
					}
				}
			}

			@Override
			public void onCancel() {
				if(null != alphaView){
					alphaView.setVisibility(View.GONE);
				}
				
			}
		
		});
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return contacts.size();
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.parents_invite_contact_listitem, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.text_parent_name);
			holder.alphaView = (TextView) convertView
					.findViewById(R.id.text_alpha);
			holder.selectView = (ImageView) convertView
					.findViewById(R.id.iv_select);
			holder.dividerView = (TextView) convertView
					.findViewById(R.id.text_divide);
			holder.containerView = (RelativeLayout) convertView
					.findViewById(R.id.rel_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PhoneContactBean contact = contacts.get(position);
		holder.nameView.setText(contact.displayName);
		
		String letter = toSortLetter(contact.sortKey);
		String prevLetter = "";
		String nextLetter = "";
		
		if(position > 0) {
			prevLetter = toSortLetter(contacts.get(position-1).sortKey);
		}
		
		if(position < getCount()-1) {
			nextLetter = toSortLetter(contacts.get(position+1).sortKey);
		}
		
		// A header letter shows when this row's letter differs from the previous row's; position 0
		// compares against an empty string, so the first row always gets one.
		if (!prevLetter.equals(letter)) {
			holder.alphaView.setVisibility(View.VISIBLE);
			holder.alphaView.setText(letter);
		} else {
			holder.alphaView.setVisibility(View.GONE);
		}
		
		// 下一项开始新的字母分组时隐藏分隔线
		if(position != (getCount()-1) && !letter.equals(nextLetter)) {
			// Reached for a row that is not last and whose next row begins another letter, such as
			// the last B before a C; the divider stays on the last row and inside a group.
			holder.dividerView.setVisibility(View.GONE);
		}else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		
		holder.selectView.setTag(contact);
		holder.selectView.setOnClickListener((View.OnClickListener) context);
		
		
		if(hideCheckbox) {
			holder.selectView.setVisibility(View.GONE);
		}else {
			boolean select = false;
			// Either a selected flag of 1 on the contact or equality with the contact passed to
			// setSelectedContact lights the icon.
			if(contact.selected == 1 || contact.equals(selectedContact)) select = true;
			updateCheckState(holder, select);
		}

		return convertView;
	}
	
	private void updateCheckState(ViewHolder holder, boolean select) {
		if(select) {
			holder.selectView.setBackgroundResource(R.drawable.icon_selected);
			holder.containerView.setBackgroundColor(0xf8f8f8);
		}else {
			holder.selectView.setBackgroundResource(R.drawable.icon_unselected);
			holder.containerView.setBackgroundColor(0xffffff);
		}
	}
	
	/**
	 * 获得拼音首字母
	 */
	private String toSortLetter(String pinyin) {
		// Null keys, blank keys and keys whose first character is not a letter all fall into the #
		// group; for example zhang gives Z and 3abc gives #.
		if(pinyin == null) {
			return "#";
		}
		if(pinyin.trim().length() == 0) {
			return "#";
		}

		String c = pinyin.trim().substring(0, 1);
		Matcher matcher = Pattern.compile("^[A-Za-z]+$").matcher(c);
		String upperCase = c.toUpperCase(Locale.CHINESE);
		if (matcher.matches()) {
			return upperCase;
		} else {
			return "#";
		}
	}
	
	/**
	 * 设置选中联系人
	 */
	public void setSelectedContact(PhoneContactBean contact) {
		this.selectedContact = contact;
	}
	
	/**
	 * 获取选中联系人的位置
	 */
	public int getSelectedPosition() {
		// indexOf matches by equals, and the result stays -1 when the list is null or the selected
		// contact is not in it.
		int position = -1;
		if(contacts != null) {
			position = contacts.indexOf(selectedContact);
		}
		return position;
	}

	private class ViewHolder {
		TextView alphaView;
		ImageView selectView;
		TextView nameView;
		TextView dividerView;
		RelativeLayout containerView;
	}
}
