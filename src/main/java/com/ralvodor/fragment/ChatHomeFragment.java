/*
 * Builds the chat tab's layout in code: a bar of two equal titles over a pager. initViews reads
 * the titles and pager that createContentView creates, so createContentView must run first.
 * initViews fills the pager with the conversation page and a contacts page, then selects the first
 * title. Tapping a title switches pages and recolors the titles through onClick. The four
 * event-bus handlers and refreshData act only on the one conversation page kept in
 * conversationFragment.
 */
package com.ralvodor.fragment;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.homepage.fragment.ContactsFragment;
import com.ralvodor.homepage.fragment.ConversationFragment;
import com.ralvodor.homepage.pager.HomePagerAdapter;
import com.ralvodor.homepage.view.NoScrollViewPager;
import com.ralvodor.teacher.R;
import com.ralvodor.sharelibrary.model.ChatRefreshEvent;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.ralvodor.sharelibrary.model.ConversationRemovedEvent;
import com.ralvodor.sharelibrary.model.ConversationUpdateEvent;
import com.ralvodor.util.DensityUtil;

import java.util.ArrayList;

/**
 * The chat tab of the home screen: two pages of the chat home, the conversation list
 * (ConversationFragment) and the contacts (ContactsFragment), switched by the two titles on top
 * (HomePagerAdapter in a NoScrollViewPager). It hands the conversation list the conversation events
 * from the event bus; showing the tab again reloads the list.
 */
public class ChatHomeFragment extends FrameBaseFragment {

    /**
     * Receives every conversation event and the refresh on show; it stays null until initViews
     * runs.
     */
    private ConversationFragment conversationFragment;

    private NoScrollViewPager pager;
    private TextView[] titles;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(inflater.getContext());
        int[] titleRes = {R.string.home_page_title_chat, R.string.home_contacts};
        titles = new TextView[titleRes.length];
        for (int i = 0; i < titleRes.length; i++) {
            titles[i] = new TextView(inflater.getContext());
            titles[i].setText(titleRes[i]);
            titles[i].setGravity(Gravity.CENTER);
            // The tag holds the title's index, and onClick reads it as the page number.
            titles[i].setTag(i);
            titles[i].setOnClickListener(this);
            // A width of 0 with weight 1 gives each title an equal share of the bar, 40dp high.
            titleBar.addView(titles[i], new LinearLayout.LayoutParams(0, DensityUtil.dip2px(inflater.getContext(), 40), 1));
        }
        layout.addView(titleBar);
        pager = new NoScrollViewPager(inflater.getContext());
        // The fixed id lets initViews build its lookup tag from it, so the id must not change.
        pager.setId(R.id.container);
        layout.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    protected void initViews() {
        // The tag matches the form a FragmentPagerAdapter gives page 0 of this pager. A
        // conversation page the child manager already holds, for example after recreation, is
        // reused, so events reach the page that is shown rather than a new, unattached one.
        conversationFragment = (ConversationFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
        if (conversationFragment == null) {
            conversationFragment = ConversationFragment.newInstance(0, false);
        }
        ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(conversationFragment);
        pages.add(ContactsFragment.newInstance(1, false));
        pager.setAdapter(new HomePagerAdapter(getChildFragmentManager(), pages));
        // Selects page 0 and colors the titles as if the first title were tapped.
        onClick(titles[0]);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void refreshData(Object... o) {
        super.refreshData(o);
        if (conversationFragment != null) {
            conversationFragment.onPageShow();
        }
    }

    @Override
    public void onClick(View v) {
        // For example, the contacts title carries tag 1, so the pager jumps to page 1 without
        // animation.
        int index = (Integer) v.getTag();
        pager.setCurrentItem(index, false);
        for (TextView title : titles) {
            // The tapped title turns dark and the other turns light gray.
            title.setTextColor(title == v ? 0xFF333333 : 0xFF999999);
        }
    }

    /**
     * Each handler checks for null because bus events may arrive before initViews has created the
     * page.
     */
    public void onEventMainThread(ConversationDataEvent event) {
        if (conversationFragment != null) {
            conversationFragment.setDataEvent(event);
        }
    }

    public void onEventMainThread(ConversationRemovedEvent event) {
        if (conversationFragment != null) {
            conversationFragment.setSwitchEvent(event);
        }
    }

    public void onEventMainThread(ChatRefreshEvent event) {
        if (conversationFragment != null) {
            conversationFragment.setRefreshEvent(event);
        }
    }

    public void onEventMainThread(ConversationUpdateEvent event) {
        if (conversationFragment != null) {
            conversationFragment.setUpdateEvent(event);
        }
    }
}
