/*
 * Shows the contacts of one kindergarten class as swipeable tabs: teachers, parents and, when the
 * chat listener reports the kindergarten as a contact, a third page. start packs the kindergarten,
 * class and check-in ids plus the incoming share map into the intent. initData reads them back and
 * gives each page fragment the same values as arguments. The search bar gathers the contacts of
 * every page and opens ContactSearchActivity with them and the share map. A custom coordinator
 * behavior snaps the app bar open or closed after each nested scroll, and a FinishEvent closes the
 * screen.
 */
package com.ralvodor.module.share.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.module.contact.contacts.search.ContactsCoordinator;
import com.ralvodor.module.share.contacts.fragments.BaseContactsFragment;
import com.ralvodor.module.share.contacts.fragments.GltContactsFragment;
import com.ralvodor.module.share.contacts.fragments.ParentContactsFragment;
import com.ralvodor.module.share.contacts.fragments.TeacherContactsFragment;
import com.ralvodor.module.share.contacts.search.ContactSearchActivity;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.events.FinishEvent;
import com.ralvodor.sharelibrary.toast.ChatNavigator;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ContactsActivity extends ModuleBaseActivity {

	CusRelativeLayoutOnlyTitle titleBar;
	View searchLayout;
	SlidingTabLayout tabLayout;
	ViewPager viewPager;

	/**
	 * Keeps the page fragments reachable so the search action can collect contacts from all of
	 * them.
	 */
	ContactsPagerAdapter pagerAdapter;

	String kindergartenId;
	String classId;
	String checkinId;
	/** 分享进来的需要传递出去 */
	private HashMap<String, String> extras;

	/**
	 * @param extras 分享进来的参数
	 */
	public static void start(Context context, String kindergartenId, String classId, String checkinId, HashMap<String, String> extras) {
		// The intent keys written here are the ones initData reads back, so both places must
		// change together.
		Intent intent = new Intent();
		intent.setClass(context, ContactsActivity.class);
		intent.putExtra("kindergartenid", kindergartenId);
		intent.putExtra("classid", classId);
		intent.putExtra("checkinid", checkinId);
		intent.putExtra(AppConstants.SHARE_PARAMS, extras);
		ActivityLauncher.startActivity(context, intent);
	}

	@Override
	protected void initParams() {
		setContentView(R.layout.bm_contact_activity_contacts);
	}

	@Override
	protected void initViews() {
		titleBar = (CusRelativeLayoutOnlyTitle) findViewById(com.ralvodor.wallet.R.id.container);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		searchLayout = findViewById(R.id.layout_search);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleNotificationIntent();
			}
		});

		tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		tabLayout.setDistributeEvenly(false);
		tabLayout.setSelectedIndicatorColors(new int[]{});
		tabLayout.setDividerColors(new int[]{getResources().getColor(com.ralvodor.wallet.R.color.white)});
		tabLayout.setIndicatorHeight(getResources().getColor(com.ralvodor.wallet.R.color._333333));
		tabLayout.setDividerColor(DensityUtil.dip2px(this, 20.0F));
		// Use a custom layout for each tab title
		tabLayout.setCustomTabView(R.layout.bm_contact_layout_tab_list_title, com.ralvodor.wallet.R.id.tv_title);
		tabLayout.setTabGravity(1);

		final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.layout_app_bar);
		ContactsCoordinator contactsCoordinator = (ContactsCoordinator) findViewById(R.id.coordinator);
		// Nested-scroll behavior: at the start of a scroll it remembers how far the search bar
		// sits from the top of the screen, and at the stop it compares the new position to decide
		// whether to expand or collapse the app bar.
		contactsCoordinator.setBehavior(new ContactsCoordinator.Behavior() {

			// A single Rect is reused for both measurements instead of allocating one per scroll.
			Rect visibleRect = new Rect();
			int previousTop;

			@Override
			public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
				return delegateStartNestedScroll(coordinatorLayout, (ContactsCoordinator) child, directTargetChild, target, nestedScrollAxes);
			}

			@Override
			public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
				delegateStopNestedScroll(coordinatorLayout, (ContactsCoordinator) child, target);
			}

			@Override
			public boolean delegateStartNestedScroll(CoordinatorLayout coordinatorLayout, ContactsCoordinator child, View directTargetChild, View target, int nestedScrollAxes) {
				searchLayout.getGlobalVisibleRect(visibleRect);
				// The absolute top of the search bar on screen when the scroll starts;
				// delegateStopNestedScroll compares against it.
				previousTop = Math.abs(visibleRect.top);
				// Returning true accepts every nested scroll, so the matching stop callback gets
				// the chance to snap the bar.
				return true;
			}

			@Override
			public void delegateStopNestedScroll(CoordinatorLayout coordinatorLayout, ContactsCoordinator contactsCoordinator, View target) {
				boolean expanded;
				searchLayout.getGlobalVisibleRect(visibleRect);

				int currentTop = Math.abs(visibleRect.top);

				if (currentTop == 0) {
					// 已经折叠不做任何处理
					return;
				}

				// If the bar moved down since the scroll started, the app bar expands; otherwise
				// it collapses. A top of 200 at start and 260 at stop expands; 200 then 150
				// collapses, and an unchanged top also collapses.
				if (currentTop > previousTop) {
					expanded = true;
				} else {
					expanded = false;
				}
				appBarLayout.setExpanded(expanded);
			}
		});
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
		kindergartenId = getIntent().getStringExtra("kindergartenid");
		classId = getIntent().getStringExtra("classid");
		checkinId = getIntent().getStringExtra("checkinid");
		extras = (HashMap<String, String>) getIntent().getSerializableExtra(AppConstants.SHARE_PARAMS);

		titleBar.titleTextView.setText(R.string.bm_contact_contacts);
		titleBar.backView.setVisibility(View.VISIBLE);
		titleBar.backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		List<BaseContactsFragment> pageFragments;
		// The third page is added only when the chat navigator's listener reports this
		// kindergarten as a contact; otherwise there are two pages.
		if (ChatNavigator.getInstance().getListener().isContact(kindergartenId)) {
			pageFragments = Arrays.asList(TeacherContactsFragment.newInstance(kindergartenId, classId), ParentContactsFragment.newInstance(kindergartenId, classId), GltContactsFragment.newInstance(kindergartenId, classId));
		} else {
			pageFragments = Arrays.asList(TeacherContactsFragment.newInstance(kindergartenId, classId), ParentContactsFragment.newInstance(kindergartenId, classId));
		}

		// Every fragment gets the same ids and share map as its arguments, set before the adapter
		// attaches it.
		for (BaseContactsFragment fragment : pageFragments) {
			Bundle bundle = new Bundle();
			bundle.putString("kindergartenid", kindergartenId);
			bundle.putString("classid", classId);
			bundle.putString("checkinid", checkinId);
			bundle.putSerializable(AppConstants.SHARE_PARAMS, extras);
			fragment.setArguments(bundle);
		}

		pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager(), pageFragments);
		// A limit of 3 keeps every page, two or three of them, alive off screen instead of
		// destroying them while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
		// The tab strip is bound last, so it can read the page titles that the adapter takes from
		// each fragment's getSectionTitle.
		tabLayout.setViewPager(viewPager);
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * 打开联系人搜索
	 */
	protected void handleNotificationIntent() {
		// Falls back to an empty list when the adapter or its list is missing, so search opens
		// with no contacts; otherwise the contacts of all pages are joined in tab order.
		List<BaseContactsFragment> fragments = pagerAdapter == null ? new ArrayList<BaseContactsFragment>() : pagerAdapter.getFragments() == null ? new ArrayList<BaseContactsFragment>() : pagerAdapter.getFragments();
		ArrayList<ChatUser> items = new ArrayList<>();
		for (BaseContactsFragment item : fragments) {
			items.addAll(item.getContacts());
		}
		ContactSearchActivity.start(this, items, extras);
	}

	/**
	 * 关闭界面
	 */
	public void onEvent(FinishEvent event) {
		// A FinishEvent from the event bus closes this screen, just as it closes the class list
		// screen that subscribes to the same event.
		finish();
	}

	/**
	 * Serves the fixed fragment list built in initData; a position maps directly to a list index,
	 * and titles come from each fragment.
	 */
	private class ContactsPagerAdapter extends FragmentStatePagerAdapter {

		private final List<BaseContactsFragment> pageFragments;

		ContactsPagerAdapter(FragmentManager fm, List<BaseContactsFragment> pageFragments) {
			super(fm);
			this.pageFragments = pageFragments;
		}

		@Override
		public int getCount() {
			return pageFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return pageFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageFragments.get(position).getSectionTitle();
		}

		public List<BaseContactsFragment> getFragments() {
			return pageFragments;
		}
	}

}
