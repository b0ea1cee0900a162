/*
 * A Fragment that hosts a ConversationView and forwards page changes, refreshes and conversation
 * events to it. The view is created in onCreateView, and each forwarding method does nothing while
 * it is still null. The host decides when to call onPageShow, onPageHide and the set*Event
 * methods.
 */
package com.ralvodor.homepage.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.homepage.conversation.ConversationView;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.ralvodor.sharelibrary.model.ConversationRemovedEvent;
import com.ralvodor.sharelibrary.model.ChatRefreshEvent;
import com.ralvodor.sharelibrary.model.ConversationUpdateEvent;
import com.ralvodor.util.AppLogger;

public class ConversationFragment extends Fragment {

    public static final String INTENT_INT_INDEX = "index_msg";
    ConversationView view;
    /**
     * The last value passed to onHiddenChanged. It is false until the first call.
     */
    private boolean hidden;

    /**
     * Both parameters are ignored. The instance gets no arguments bundle.
     */
    public static ConversationFragment newInstance(int index, boolean lazyLoad) {
        return new ConversationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        view = new ConversationView(getContext());

        // The fragment's root is the ConversationView's itemView. A new view object replaces the
        // old one each time the fragment's view is created.
        return view.itemView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setDataEvent(ConversationDataEvent event) {
        if (view != null) {
            view.onConversationEvent(event);
        }
    }

    /**
     * When the page is shown the view reloads. When it is hidden, onPageHide calls loadData
     * instead.
     */
    public void onPageShow() {
        if (view != null) {
            view.reload();
        }
    }

    public void onPageHide() {
        if (view != null) {
            view.loadData();
        }
    }

    public void setSwitchEvent(ConversationRemovedEvent event) {
        if (view != null) {
            view.onConversationRemoved(event);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This is stored so that onResume can tell whether the fragment is currently hidden.
        this.hidden = hidden;

        if (!hidden) {
            AppLogger.logError("HiddenChanged", "-------HiddenChanged");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onRefresh() {
        if (view != null) {
            view.refreshConversations();
        }
    }

    public void setRefreshEvent(ChatRefreshEvent event) {
        if (view != null) {
            view.onContactsChanged(event);
        }
    }

    public void setUpdateEvent(ConversationUpdateEvent event) {
        if (view != null) {
            view.onMessageEvent(event);
        }
    }
}
