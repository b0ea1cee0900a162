/*
 * Lists kindergartens as expandable groups, with their classes as children, and acts on a tapped
 * class. Three start overloads feed it: one with a share map that is passed on to
 * ContactsActivity, one with a flag that turns a tap into a CheckinEvent, and one built from a
 * map's values. initData reads the kindergarten list and shows an empty text and stops when none
 * arrive. Otherwise it reads the flag and the share map and opens the first group. The adapter
 * binds names, flips the arrow icon with the expansion state and attaches the tap handler to each
 * class row.
 */
package com.ralvodor.module.share.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.CheckinEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.sharelibrary.events.FinishEvent;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择班级 再进入
 */
public class ContactsClassActivity extends ModuleBaseActivity {

	/**
	 * Intent keys shared by the start overloads and initData.
	 */
	private static final String KINDERGARTEN_BEAN_KEY = "INTENT_KINDERGARTEN_BEAN";
	private static final String SELECT_CLASS_KEY = "INTENT_SELECT_CLASS";

	ExpandableListView listView;
	CusRelativeLayout titleBar;

	/**
	 * When true, tapping a class posts a CheckinEvent instead of opening the contacts screen; only
	 * the boolean start overload sets it.
	 */
	private boolean selectMode = false;
	// 分享进来的需要传递出去
	private HashMap<String, String> extras;

	public static void start(Context context, ArrayList<ContactsKindergartenBean> beans, HashMap<String, String> extras) {
		Intent intent = new Intent();
		intent.setClass(context, ContactsClassActivity.class);
		intent.putExtra(KINDERGARTEN_BEAN_KEY, beans);
		intent.putExtra(AppConstants.SHARE_PARAMS, extras);
		ActivityLauncher.startActivity(context, intent);
	}

	public static void start(Context context, ArrayList<ContactsKindergartenBean> beans, boolean selectClass) {
		Intent intent = new Intent();
		intent.setClass(context, ContactsClassActivity.class);
		intent.putExtra(KINDERGARTEN_BEAN_KEY, beans);
		intent.putExtra(SELECT_CLASS_KEY, selectClass);
		ActivityLauncher.startActivity(context, intent);
	}

	/**
	 * Copies the map's values into a list, in the map's iteration order, because initData reads
	 * the extra back as a list. This overload sets neither the select flag nor the share map.
	 */
	public static void start(Context context, Map<String, ContactsKindergartenBean> beanMap) {
		Set<Map.Entry<String, ContactsKindergartenBean>> entries = beanMap.entrySet();
		ArrayList<ContactsKindergartenBean> beans = new ArrayList<>();
		for (Map.Entry<String, ContactsKindergartenBean> entry : entries) {
			beans.add(entry.getValue());
		}
		Intent intent = new Intent();
		intent.setClass(context, ContactsClassActivity.class);
		intent.putExtra(KINDERGARTEN_BEAN_KEY, beans);
		ActivityLauncher.startActivity(context, intent);
	}

	@Override
	protected void initParams() {
		setContentView(R.layout.bm_contact_activity_contacts_class);
	}

	@Override
	protected void initViews() {
		listView = (ExpandableListView) findViewById(com.ralvodor.wallet.R.id.list);
		titleBar = (CusRelativeLayout) findViewById(com.ralvodor.wallet.R.id.container);
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
		titleBar.titleTextView.setText(R.string.bm_contact_chat_group_select_class);
		titleBar.backButtonView.setVisibility(View.VISIBLE);
		titleBar.backButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		List<ContactsKindergartenBean> kindergartens = (List<ContactsKindergartenBean>) getIntent().getSerializableExtra(KINDERGARTEN_BEAN_KEY);
		// With no kindergartens the method returns before selectMode, extras and the adapter are
		// set, so only the title bar's empty text shows.
		if (kindergartens == null || kindergartens.isEmpty()) {
			titleBar.setEmptyText(getString(R.string.bm_contact_contacts_empty_kindergartens));
			return;
		}

		selectMode = getIntent().getBooleanExtra(SELECT_CLASS_KEY, false);
		extras = (HashMap<String, String>) getIntent().getSerializableExtra(AppConstants.SHARE_PARAMS);

		ContactsClassAdapter adapter = new ContactsClassAdapter(kindergartens);
		listView.setAdapter(adapter);
		// The first group is opened only after the empty check, which ensures group 0 exists.
		listView.expandGroup(0);
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * 关闭界面
	 */
	public void onEvent(FinishEvent event) {
		finish();
	}

	/**
	 * Adapts the kindergarten list: each kindergarten is a group and its classes are the children.
	 */
	class ContactsClassAdapter extends BaseExpandableListAdapter {

		List<ContactsKindergartenBean> kindergartens;

		/**
		 * Both icons are loaded once in the constructor and swapped on the group row according to
		 * isExpanded.
		 */
		Drawable arrowDownIcon;
		Drawable arrowUpIcon;

		public ContactsClassAdapter(
				List<ContactsKindergartenBean> kindergartens) {
			this.kindergartens = kindergartens;

			arrowDownIcon = getResources().getDrawable(com.ralvodor.wallet.R.drawable.bm_icon_arrow_down);
			arrowUpIcon = getResources().getDrawable(com.ralvodor.wallet.R.drawable.bm_icon_arrow_up);
		}

		@Override
		public int getGroupCount() {
			return kindergartens.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A kindergarten with a null class list shows as a group with no children.
			return kindergartens.get(groupPosition).classes == null ? 0 : kindergartens.get(groupPosition).classes.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return kindergartens.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return kindergartens.get(groupPosition).classes;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are declared unstable.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
		                         View convertView, ViewGroup parent) {
			GroupViewHolder viewHolder;
			// Rows are inflated once and then recycled; the holder kept in the view's tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				viewHolder = new GroupViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.bm_contact_layout_contacts_class_group, null);
				viewHolder.nameText = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}
			viewHolder.nameText.setText(kindergartens.get(groupPosition).name);
			viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, isExpanded ? arrowUpIcon : arrowDownIcon, null);
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
		                         boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ChildViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.bm_contact_layout_contacts_class_child, null);
				viewHolder.nameText = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChildViewHolder) convertView.getTag();
			}
			viewHolder.nameText.setText(kindergartens.get(groupPosition).classes.get(childPosition).name);
			// The listener is set again on every bind because recycled rows move between
			// positions, and it captures the current group and child positions.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ContactsKindergartenBean kindergartenBean = kindergartens.get(groupPosition);
					ContactsClassBean classBean = kindergartenBean.classes.get(childPosition);
					if (selectMode) {
						// 选择班级
						CheckinEvent event = new CheckinEvent(kindergartenBean, classBean);
						EventBus.post(event);
					} else {
						// The kindergarten id is converted to a string and passed with the class's
						// own class and check-in ids plus the share map, which is null when the
						// screen was opened through an overload without one.
						ContactsActivity.start(view.getContext(), String.valueOf(kindergartenBean.id), classBean.classid, classBean.checkinid, extras);
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		class GroupViewHolder {
			View rootView;
			TextView nameText;
		}

		class ChildViewHolder {
			TextView nameText;
		}
	}
}
