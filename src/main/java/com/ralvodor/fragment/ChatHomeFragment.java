package com.ralvodor.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvodor.homepage.fragment.ConversationFragment;
import com.ralvodor.teacher.R;
import com.ralvodor.sharelibrary.model.ChatRefreshEvent;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.ralvodor.sharelibrary.model.ConversationRemovedEvent;
import com.ralvodor.sharelibrary.model.ConversationUpdateEvent;

/**
 * The chat tab of the home screen: it holds the conversation list (ConversationFragment) and hands
 * it the conversation events from the event bus; showing the tab again reloads the list.
 */
public class ChatHomeFragment extends FrameBaseFragment {

    private ConversationFragment conversationFragment;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(R.id.container);
        return layout;
    }

    @Override
    protected void initViews() {
        conversationFragment = (ConversationFragment) getChildFragmentManager().findFragmentById(R.id.container);
        if (conversationFragment == null) {
            conversationFragment = ConversationFragment.newInstance(0, false);
            getChildFragmentManager().beginTransaction().add(R.id.container, conversationFragment).commitNowAllowingStateLoss();
        }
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
    }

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
