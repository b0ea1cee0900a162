package com.ralvodor.homepage.conversation;

import android.content.Context;

import com.ralvodor.homepage.conversation.item.ConversationItem;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.ralvodor.sharelibrary.todomvp.BasePresenter;
import com.ralvodor.sharelibrary.todomvp.BaseView;

import java.util.List;

/**
 * MVP contract between the conversation list screen and its presenter.
 */
public interface ConversationContract {

    interface View extends BaseView<Presenter> {

        void showLoading();

        void hideLoading();

        void showConversations(List<ConversationItem> list);

        void updateItem(ConversationItem item, int position);

        void refreshList();

        void removeItem(ConversationItem item, int position);

        void insertItem(ConversationItem item, int position);

        void moveItem(ConversationItem item, int from, int to);

        void setUnreadCount(int count);

        void showEmpty();

        void showNetworkError();

        void hideRefresh();

        void notifyDataChanged();

        void showLoadingMore();

        /**
         * Written as android.view.View because the nested interface named View hides the platform
         * class inside this contract.
         */
        void showEmptyView(android.view.View view);

        void updateItemAt(ConversationItem item, int position, int showRemoveTopView);

        Context getContext();
    }

    interface Presenter extends BasePresenter {

        void loadConversations();

        void onConversationsLoaded(List<ConversationItem> list);

        void refresh();

        void onMessageEvent(ConversationDataEvent event);

        void onStart();

        void onPause();

        void release();

        void onGroupEvent(ConversationDataEvent event);

        /**
         * Also written as android.view.View, for the same reason as showEmptyView.
         */
        void onClick(android.view.View v);

        void onItemClick(ConversationItem item);
    }
}
