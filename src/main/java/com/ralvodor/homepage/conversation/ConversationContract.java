/*
 * Defines the view and presenter pair for the conversation list screen. The presenter loads or
 * reloads items, applies ConversationDataEvent updates from remote and local sources, and changes
 * single items. It then drives the view through loading, empty and retry states and through
 * position-based list changes. Those changes include removal, moves given as from and to
 * positions, inserts, and payload-only changes. The view also hands out its Context and drops its
 * connection listener when asked.
 */
package com.ralvodor.homepage.conversation;

import android.content.Context;

import com.ralvodor.homepage.conversation.item.ConversationItem;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.ralvodor.sharelibrary.todomvp.BaseView;

import java.util.List;

public interface ConversationContract {

    interface View extends BaseView<Presenter> {

        void showLoading();

        void hideLoading();

        /**
         * The type is fully qualified because the nested interface is itself named View, which
         * hides android.view.View inside this contract.
         */
        void showMenu(android.view.View anchor);

        void showSearchHistory();

        void showSingleChat();

        void showGroupChat();

        void onDataChanged(List<ConversationItem> data);

        void refreshAdapter();

        void removeItem(ConversationItem item, int position);

        /**
         * Both positions are given so the view can move the item from fromPosition to toPosition
         * rather than rebuilding the list.
         */
        void onItemReplaced(ConversationItem item, int toPosition, int fromPosition);

        void onItemInserted(ConversationItem item, int toPosition);

        void showRetryView();

        void showEmptyContent();

        void unregisterConnectionListener();

        void onItemChanged(ConversationItem item, int position);

        void onItemUpdated(ConversationItem item, int position);

        void onDataSetChanged();

        void onItemInsertedAt(int position);

        /**
         * payload is an int code that marks a partial change, so only part of the row needs
         * rebinding.
         */
        void onItemPayloadChanged(ConversationItem item, int position, int payload);

        Context getContext();
    }

    interface Presenter {

        void loadConversations();

        void reloadConversations();

        void setConversationItems(List<ConversationItem> items);

        /**
         * Also written as android.view.View, for the same reason as showMenu.
         */
        void onViewClick(android.view.View v);

        void showLoading();

        void hideLoading();

        void showEmpty();

        void onDestroy();

        void handleConversationEvent(ConversationDataEvent event);

        void handleLocalConversationEvent(ConversationDataEvent event);

        void updateItem(ConversationItem item);
    }
}
