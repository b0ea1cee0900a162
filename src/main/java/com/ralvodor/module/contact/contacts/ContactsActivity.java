/*
 * Shows the contact list for one kindergarten class as swipeable tabs of teacher, parent and, when
 * allowed, GLT contacts. The kindergarten, class and checkin ids come in through the launch intent
 * and are passed to every tab fragment in its arguments. The title bar, tabs and pager are set up
 * in initViews and filled in initData, so initViews must run first. A custom nested-scroll
 * behavior snaps the app bar open or shut when a scroll ends. Tapping the search bar gathers every
 * tab's loaded contacts and hands them to the search screen.
 */
package com.ralvodor.module.contact.contacts;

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
import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.contacts.fragments.BaseContactsFragment;
import com.ralvodor.module.contact.contacts.fragments.GltContactsFragment;
import com.ralvodor.module.contact.contacts.fragments.ParentContactsFragment;
import com.ralvodor.module.contact.contacts.fragments.TeacherContactsFragment;
import com.ralvodor.module.contact.contacts.search.ContactSearchActivity;
import com.ralvodor.module.contact.contacts.search.ContactsCoordinator;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.toast.ChatNavigator;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsActivity extends ModuleBaseActivity {
    /**
     * Ids read from the launch intent in initData; any of them may be null if the extra was not
     * supplied.
     */
    String kindergartenId;
    String classId;
    String checkinId;
    CusRelativeLayoutOnlyTitle titleBar;
    ViewPager viewPager;
    SlidingTabLayout tabLayout;
    View searchLayout;
    /**
     * Built in initData; stays null until then, which handleNotificationIntent allows for.
     */
    ContactsPagerAdapter pagerAdapter;

    /**
     * The extra keys used here must match the ones read in initData.
     */
    public static void start(Context context, String kindergartenId, String classId, String checkinId) {
        Intent intent = new Intent();
        intent.setClass(context, ContactsActivity.class);
        intent.putExtra("kindergartenid", kindergartenId);
        intent.putExtra("classid", classId);
        intent.putExtra("checkinid", checkinId);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_contact_activity_contacts);
    }

    @Override
    protected void initViews() {
        titleBar = findViewById(R.id.container);
        viewPager = findViewById(R.id.viewPager);
        searchLayout = findViewById(R.id.layout_search);
        // The search bar does nothing but collect the contacts already loaded by the tabs and open
        // the search screen with them.
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handleNotificationIntent();
            }
        });
        tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setDistributeEvenly(false);
        tabLayout.setSelectedIndicatorColors(new int[]{});
        tabLayout.setDividerColors(new int[]{getResources().getColor(R.color.white)});
        tabLayout.setIndicatorHeight(getResources().getColor(R.color._333333));
        tabLayout.setDividerColor(DensityUtil.dip2px(ContactsActivity.this, 20.0F));
        // Each tab is inflated from this layout, and the tab text goes into tv_title using the
        // adapter's getPageTitle.
        tabLayout.setCustomTabView(R.layout.bm_contact_layout_tab_list_title, R.id.tv_title);
        tabLayout.setTabGravity(1);
        final AppBarLayout appBarLayout = findViewById(R.id.layout_app_bar);
        ContactsCoordinator coordinator = findViewById(R.id.coordinator);
        // When a nested scroll ends, the app bar settles fully expanded or fully collapsed,
        // depending on which way the search bar moved on screen since the scroll began.
        coordinator.setBehavior(new ContactsCoordinator.Behavior() {
            // startTop keeps the search bar's screen top from the start of the current scroll;
            // visibleRect is reused so no new Rect is allocated per scroll.
            int startTop;
            Rect visibleRect = new Rect();


            @Override
            public boolean onStartNestedScroll(
                    CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View
                    target, int nestedScrollAxes) {
                // Both CoordinatorLayout callbacks cast the child and forward it to the typed
                // delegate methods below.
                return delegateStartNestedScroll(coordinatorLayout, (ContactsCoordinator) child, directTargetChild, target,
                        nestedScrollAxes);
            }

            @Override
            public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
                delegateStopNestedScroll(coordinatorLayout, (ContactsCoordinator) child, target);
            }

            @Override
            public boolean delegateStartNestedScroll(
                    CoordinatorLayout coordinatorLayout, ContactsCoordinator child, View directTargetChild, View target,
                    int nestedScrollAxes
            ) {
                // Captures where the search bar sits on screen when the scroll starts; returning
                // true accepts every nested scroll, so a stop callback follows for each one.
                searchLayout.getGlobalVisibleRect(visibleRect);
                startTop = Math.abs(visibleRect.top);
                return true;
            }

            @Override
            public void delegateStopNestedScroll(CoordinatorLayout coordinatorLayout, ContactsCoordinator child, View target) {
                searchLayout.getGlobalVisibleRect(visibleRect);
                int top = Math.abs(visibleRect.top);
                // A top of 0 skips snapping. Otherwise, if startTop was 200 and the bar ends at
                // 260, it moved down and the app bar expands; ending at 150 collapses it, and
                // ending at exactly 200 also collapses it.
                if (top != 0) {
                    appBarLayout.setExpanded(top > startTop);
                }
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
        // Reads titleTextView and backView from the title bar found in initViews, so that view
        // must already be bound.
        titleBar.titleTextView.setText(R.string.bm_contact_contacts);
        titleBar.backView.setVisibility(View.VISIBLE);
        titleBar.backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        List<BaseContactsFragment> fragments;
        // The GLT tab is added only when the chat listener reports the kindergarten as a contact,
        // giving two or three tabs.
        if (ChatNavigator.getInstance().getListener().isContact(kindergartenId)) {
            fragments = Arrays.asList(TeacherContactsFragment.newInstance(kindergartenId, classId), ParentContactsFragment.newInstance
                    (kindergartenId, classId), GltContactsFragment.newInstance(kindergartenId, classId));
        } else {
            fragments = Arrays.asList(TeacherContactsFragment.newInstance(kindergartenId, classId), ParentContactsFragment
                    .newInstance(kindergartenId, classId));
        }
        // Each fragment receives all three ids in its arguments, checkinId included, even though
        // newInstance is passed only the kindergarten and class ids.
        for (BaseContactsFragment fragment : fragments) {
            Bundle bundle = new Bundle();
            bundle.putString("kindergartenid", kindergartenId);
            bundle.putString("classid", classId);
            bundle.putString("checkinid", checkinId);
            fragment.setArguments(bundle);
        }
        pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager(), fragments);
        // With at most three pages and a limit of 3, ViewPager keeps every tab alive, so all
        // fragments stay available when the search bar collects their contacts.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter, because the tab strip builds its tabs from the pager's adapter.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Serves a fixed list of fragments made once in initData; positions index straight into that
     * list.
     */
    private class ContactsPagerAdapter extends FragmentStatePagerAdapter {
        private final List<BaseContactsFragment> fragments;

        ContactsPagerAdapter(FragmentManager fm, List<BaseContactsFragment> fragments) {

            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab text comes from each fragment's own getTitle.
            return this.fragments.get(position).getTitle();
        }

        /**
         * Exposes the same list instance for handleNotificationIntent to read contacts from.
         */
        public List<BaseContactsFragment> getFragments() {
            return fragments;
        }
    }

    /**
     * Merges the contacts from every tab, in tab order, into one list and starts the contact
     * search with it.
     */
    protected void handleNotificationIntent() {
        List<BaseContactsFragment> fragments = null;
        // Before initData has built the adapter, or if it has no list, the search opens with an
        // empty contact list instead of failing.
        if (pagerAdapter == null) {
            fragments = new ArrayList<>();
        } else {
            fragments = pagerAdapter.getFragments();
            if (fragments == null) {
                fragments = new ArrayList<>();
            }
        }
        ArrayList<ChatUser> datas = new ArrayList<>();
        for (BaseContactsFragment fragment : fragments) {
            // Contains only what each fragment has loaded when the bar is tapped; a tab still
            // loading adds whatever its getContacts currently returns.
            datas.addAll(fragment.getContacts());
        }
        ContactSearchActivity.start(this, datas);
    }
}
