/*
 * Connects the conversation view to ConversationModel: it creates the model, forwards load
 * requests to it and applies the results to the view. Full loads are merged into the static
 * mConversationItems by removing equal items and appending the loaded ones, after which the whole
 * view is refreshed. Single-item events pass through ConversationEventSource and
 * ConversationLocalRefreshTask on a computation thread and come back on the main thread, where
 * they are shown by position and saved through ConversationItemHelper. The model reports failures,
 * empty states and item refreshes back through the public methods here.
 */
package com.ralvodor.homepage.conversation;

import android.content.Context;
import android.view.View;

import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.homepage.conversation.data.ConversationEventSource;
import com.ralvodor.homepage.conversation.item.ConversationItem;
import com.ralvodor.homepage.conversation.item.ConversationItemHelper;
import com.ralvodor.homepage.conversation.task.ConversationLocalRefreshTask;
import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.ralvodor.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConversationPresenter implements ConversationContract.Presenter {

    //对外公开的会话列表
    public static List<ConversationItem> mConversationItems;

    private final ConversationModel model;

    private final ConversationContract.View view;
    public Context mContext;

    public Context getContext() {
        return mContext;
    }

    /**
     * The model is built first and registers for SDK events in its constructor; the static list is
     * assigned after it.
     */
    public ConversationPresenter(Context mContext, ConversationContract.View view, List<ConversationItem> data) {
        this.view = view;
        this.mContext = mContext;
        model = new ConversationModel(this, mContext);
        mConversationItems = data;
    }

    /**
     * ConversationCache.loadRemote chooses between the remote chain (group ids, then group info,
     * then a read) and the local read followed by its own remote refresh. Either way the result
     * replaces equal items and is appended, unsorted, before the whole view is refreshed.
     */
    @Override
    public void reloadConversations() {

        if (ConversationCache.loadRemote) {
            model.loadGroupIdsThenConversations(new ConversationModel.Callback() {
                @Override
                public void onConversationsLoaded(ArrayList<ConversationItem> conversationItems) {

                    mConversationItems.removeAll(conversationItems);
                    mConversationItems.addAll(conversationItems);
                    view.onDataSetChanged();
                }
            });

        } else {
            model.loadLocalConversation(new ConversationModel.Callback() {
                @Override
                public void onConversationsLoaded(ArrayList<ConversationItem> conversationItems) {
                    mConversationItems.removeAll(conversationItems);
                    mConversationItems.addAll(conversationItems);
                    view.onDataSetChanged();
                }
            });
        }
    }

    public void refreshView() {
        if (view != null) {
            view.onDataSetChanged();
        }
    }

    @Override
    public void setConversationItems(List<ConversationItem> items) {

    }

    public static List<ConversationItem> getConversationItems() {
        return mConversationItems;
    }

    /**
     * A local read with its refresh chain; this is the only callback here that checks for a null
     * list and shows the retry view.
     */
    @Override
    public void loadConversations() {
        if (model != null) {
            model.loadLocalConversation(new ConversationModel.Callback() {
                @Override
                public void onConversationsLoaded(ArrayList<ConversationItem> conversationItems) {

                    if (conversationItems != null) {
                        mConversationItems.removeAll(conversationItems);
                        mConversationItems.addAll(conversationItems);
                        view.onDataSetChanged();
                    } else {
                        notifyLoadFailed();
                    }
                }
            });
        }

    }

    @Override
    public void onViewClick(View view) {
        this.view.showMenu(view);
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    @Override
    public void showEmpty() {
        view.showEmptyContent();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * The result goes to the model's refreshItemObserver, which shows the retry view on failure
     * and otherwise places the item by isNew and saves it.
     */
    @Override
    public void handleConversationEvent(final ConversationDataEvent groupId) {
        ConversationEventSource.fromDataEvent(groupId, mContext)
                .map(new ConversationLocalRefreshTask())
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(model.refreshItemObserver);
    }


    /**
     * Uses the same event source and task as handleConversationEvent, but the result is dispatched
     * by refreshEventType in refreshLocalConversation.
     */
    @Override
    public void handleLocalConversationEvent(final ConversationDataEvent event) {

        ConversationEventSource.fromDataEvent(event, mContext)
                .map(new ConversationLocalRefreshTask())
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(refreshLocalConversation);

    }

    public HttpSubscriber refreshLocalConversation = new HttpSubscriber<ConversationItem>() {

        @Override
        public void onNext(ConversationItem item) {
            refreshItem(item);
        }

        public void refreshItem(ConversationItem conversationItem) {
            super.onNext(conversationItem);
            if (conversationItem != null && view != null) {
                if (conversationItem.exception == 1) {
                    view.showRetryView();
                } else {

                    // Dispatch by refreshEventType: 2 places the item by isNew, 5 shows the retry
                    // view, 6 changes the row in place when hasArrItem is set and otherwise
                    // removes the row first, and 7 to 9 change the row at its position. The
                    // trailing updateItem runs for every type, including after the saves inside
                    // the type-6 branch.
                    if (conversationItem.refreshEventType == 2) {
                        refreshItemView(conversationItem, conversationItem.isNew, conversationItem
                                        .topLastPosition,
                                conversationItem.position);

                    } else if (conversationItem.refreshEventType == 5) {
                        view.showRetryView();
                    } else if (conversationItem.refreshEventType == 6) {

                        if (conversationItem.hasArrItem) {
                            view.onItemChanged(conversationItem, conversationItem.position);
                            updateItem(conversationItem);
                        } else {
                            view.removeItem(conversationItem, conversationItem.position);
                            view.onItemChanged(conversationItem, conversationItem.position);
                            updateItem(conversationItem);
                        }
                    } else if (conversationItem.refreshEventType == 7) {
                        view.onItemChanged(conversationItem, conversationItem.position);
                    } else if (conversationItem.refreshEventType == 8) {
                        view.onItemChanged(conversationItem, conversationItem.position);
                    } else if (conversationItem.refreshEventType == 9) {
                        view.onItemChanged(conversationItem, conversationItem.position);
                    }
                    updateItem(conversationItem);
                }
            }
        }
    };


    /**
     * Used by the model for every load failure; it does nothing while view is null.
     */
    public void notifyLoadFailed() {
        if (view != null) {
            view.showRetryView();
        }
    }

    /**
     * Persists the item through ConversationItemHelper, whose storage is set up by the model's
     * initConversation.
     */
    @Override
    public void updateItem(ConversationItem item) {
        ConversationItemHelper.saveOrUpdateConversation(item);
    }


    /**
     * isNew 1 inserts at topLastPosition, 0 calls onItemReplaced with both positions, and any
     * other value, such as 2 for a pinned destroyed group, updates the row at position.
     */
    public void refreshItemView(ConversationItem conversationItem, int isNew, int
            topLastPosition, int position) {
        if (isNew == 1) {
            view.onItemInserted(conversationItem, topLastPosition);

        } else if (isNew == 0) {
            view.onItemReplaced(conversationItem, topLastPosition, position);
        } else {
            view.onItemUpdated(conversationItem, position);
        }

        AppLogger.logError("refreshItem", "ConversationItem-size-" + mConversationItems.size() + "position--" + position + "isNew");
    }


    /**
     * Called by the model when the group fetch fails and the SDK knows no groups.
     */
    public void onNoGroups() {
        view.showEmptyContent();
    }


}
