package com.ralvodor.homepage.conversation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.event.EventBus;
import com.ralvodor.homepage.HomePageActivity;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.homepage.conversation.item.ConversationAdapter;
import com.ralvodor.homepage.conversation.item.ConversationItem;
import com.ralvodor.homepage.conversation.item.ConversationItemHelper;
import com.ralvodor.homepage.conversation.item.ItemRemoveListener;
import com.ralvodor.homepage.conversation.item.WrapContentLinearLayoutManager;
import com.ralvodor.homepage.conversation.view.TouchRemoveRecyclerView;
import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.sharelibrary.model.ChatRefreshEvent;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.ralvodor.sharelibrary.model.ConversationRemovedEvent;
import com.ralvodor.sharelibrary.model.ConversationUpdateEvent;
import com.ralvodor.sharelibrary.model.RefreshEvent;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.MessageListActivity;
import com.ralvodor.teacher.activity.PublicNewsActivity;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.List;

import mvp.adapter.holder.ViewHolder;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extends ViewHolder so that itemView is the whole inflated fragment layout, not a single list
 * row.
 */
public class ConversationView extends ViewHolder implements View.OnClickListener, ConversationContract.View {
    Context mContext;
    CusRelativeLayout mRelContentView;
    private TouchRemoveRecyclerView listview;
    private ConversationAdapter adapter;

    /**
     * Every notification type ends in onEmptyStateChanged, so the empty, loading and fail views
     * stay in step whichever notify call is used. It is attached through
     * listview.setAdapterDataObserver in the constructor.
     */
    private RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onEmptyStateChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            onEmptyStateChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            onEmptyStateChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            onEmptyStateChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition,
                    itemCount);
            onEmptyStateChanged();
        }
    };
    private ConversationContract.Presenter presenter;
    /**
     * Assigned in the constructor before the connection listener is created, because both listener
     * callbacks post to this view.
     */
    private final View home_error_header;
    /**
     * Kept as a field so that unregisterConnectionListener can pass the same instance to
     * removeConnectionListener.
     */
    private final EMConnectionListener connectionListener;

    @Override
    public void setPresenter(ConversationContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.loadConversations();
    }

    @Override
    public void onClick(View view) {
        // Only the right navigation-bar image is registered with this listener. Its click is
        // forwarded to the presenter, which decides what to show.
        int viewId = view.getId();
        switch (viewId) {
            case com.ralvodor.wallet.R.id.navi_bar_rightbtn:
                presenter.onViewClick(view);
                break;
            default:
                break;
        }
    }

    public ConversationView(Context context) {
        // The layout is inflated with no parent, so ViewHolder wraps a detached root that the
        // caller must attach.
        super(View.inflate(context, R.layout.fragment_message, null));
        mContext = context;
        mRelContentView = (CusRelativeLayout) itemView.findViewById(com.ralvodor.wallet.R.id.rel_content);
        listview = (TouchRemoveRecyclerView) itemView.findViewById(R.id.listview1);
        // With no item animator, notifyItemChanged redraws a row in place with no cross-fade.
        listview.setItemAnimator(null);
        listview.setAdapterDataObserver(emptyObserver);
        mRelContentView.rightBarImage.setVisibility(View.VISIBLE);
        mRelContentView.rightBarImage.setOnClickListener(this);
        mRelContentView.rightBarImage.setImageResource(com.ralvodor.wallet.R.drawable.bm_home_add);
        mRelContentView.titleTextView.setVisibility(View.VISIBLE);
        mRelContentView.titleTextView.setText(context.getString(R.string.home_page_title_chat));
        // Presenter and adapter share one static list, so a change the presenter makes appears on
        // screen only after one of the notify callbacks below.
        presenter = new ConversationPresenter(context, this, ConversationCache.conversationItems);

        adapter = new ConversationAdapter(context, presenter, ConversationCache.conversationItems);
        listview.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        listview.setAdapter(adapter);

        // 监听列表点击及移除动作
        listview.setOnItemRemoveListener(new ItemRemoveListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The touch position can be stale or -1 after the list has changed. For example,
                // with 3 items, position 3 returns without any action.
                if (position >= ConversationCache.conversationItems.size() || position < 0) {
                    return;
                }

                ConversationItem item = ConversationCache.conversationItems.get(position);
                // Type 1 opens the class notice list with type "2" and marks the push message read
                // by cid. Type 2 opens the public-account list by cid and title. Any other type is
                // a chat: isgroup selects the group or single action URI, and chatid is sent as
                // userId.
                if (item.msgType == 1) {   // 打开班级通知列表
                    Intent intent = new Intent(getContext(), MessageListActivity.class);
                    intent.putExtra("type", "2");
                    context.startActivity(intent);
                    PushMessageCache.getInstance().markMessageRead(item.cid);
                    UmengUtils.onEvent(getContext(), context.getString(R.string.event_class_info));
                } else if (item.msgType == 2) {   // 打开倍聊公共号消息列表
                    Intent intent = new Intent(getContext(), PublicNewsActivity.class);
                    intent.putExtra("id", item.cid);
                    intent.putExtra("name", item.title);
                    context.startActivity(intent);
                    PushMessageCache.getInstance().markPublicReadByCid(item.cid);
                    EventTracker.onEvent(mContext, mContext.getString(R.string.event_beiliao_notification));
                } else {  // 点对点、群聊
                    String actionUri = item.isgroup
                            ? "com.ralvodor.app.chatting.group" : "com.ralvodor.app.chatting.single";
                    bundle.putString("userId", item.chatid);
                    ActivityNavigator.startActivity(getContext(), actionUri, bundle);
                }

                //点击item后，“消息”显示数字:消除红点
                item.unreadCount = 0;
                if (!TextUtils.isEmpty(item.chatid)) {
                    EMConversation conversation = EMChatManager.getInstance().getConversation(item.chatid);
                    conversation.resetUnsetMsgCount();
                }

                //更新最近一次聊天的记录
                updatePresenterItem(item);

                adapter.notifyItemChanged(position);
            }

            @Override
            public void onItemDelete(int position) {
                // The same bounds guard applies. An item with an empty chatid also returns early,
                // whatever its msgType, so such rows are never deleted by a swipe.
                if (position >= ConversationCache.conversationItems.size() || position < 0) {
                    return;
                }

                ConversationItem item = ConversationCache.conversationItems.get(position);
                if (TextUtils.isEmpty(item.chatid)) {
                    return;
                }

                // Each branch deletes the stored item through the helper, then clears state
                // specific to its source: marks the push message read for type 1, deletes the
                // public message asynchronously for type 2, or resets the SDK unread count for a
                // chat.
                if (item.msgType == 1) {
                    ConversationItemHelper.delete(item);
                    PushMessageCache.getInstance().markMessageRead(item.cid);
                } else if (item.msgType == 2) {
                    ConversationItemHelper.delete(item);
                    PushMessageCache.getInstance().deleteMessageAsync(item.cid);
                } else {
                    ConversationItemHelper.delete(item);
                    EMConversation conversation = EMChatManager.getInstance().getConversation(item.chatid);
                    conversation.resetUnreadMsgCount();
                }

                // Removing from both the chatid-keyed map and the list keeps the two cache views
                // consistent, and a full refresh follows.
                ConversationCache.conversationMap.remove(item.chatid);
                ConversationCache.conversationItems.remove(item);
                adapter.notifyDataSetChanged();
            }
        });

        // 初始化的时候显示 loading
        if (ConversationCache.conversationItems.size() == 0) {
            mRelContentView.showLoadingView();
        }
        // This load runs in the constructor, and setPresenter triggers another one if it is called
        // later.
        presenter.loadConversations();

        mRelContentView.emptyText.setBackgroundColor(Color.TRANSPARENT);

        // 监听聊天服务器的连接状态，断开时显示顶部的错误提示

        home_error_header = itemView.findViewById(R.id.home_error_top);

        // post() runs each visibility change on the header's UI thread, whichever thread the chat
        // SDK uses for the callback. Connected hides the header; disconnected shows it.
        connectionListener = new EMConnectionListener() {
            @Override
            public void onConnected() {
                AppLogger.logWarn("onConnected");
                home_error_header.post(new Runnable() {
                    @Override
                    public void run() {
                        home_error_header.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onDisconnected(int i) {
                AppLogger.logWarn("onDisconnected,i=" + i);
                home_error_header.post(new Runnable() {
                    @Override
                    public void run() {
                        home_error_header.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        EMChatManager.getInstance().addConnectionListener(connectionListener);
    }

    /**
     * 用EventBus收到消息更新後，加載這個消息
     *
     * @param message 新消息
     */
    private void loadMessage(final ConversationUpdateEvent message) {
        // The lookup runs on a computation thread and the row update runs on the main thread. A
        // probe item that carries only the chatId is used with indexOf, the same pattern
        // onConversationRemoved uses with remove.
        Observable.create(new Observable.OnSubscribe<ConversationItem>() {
                    @Override
                    public void call(Subscriber<? super ConversationItem> subscriber) {
                        if (!TextUtils.isEmpty(message.chatId)) {
                            ConversationItem item = new ConversationItem();
                            item.chatid = message.chatId;
                            int pos = ConversationCache.conversationItems.indexOf(item);
                            if (pos >= 0) {
                                item = ConversationCache.conversationItems.get(pos);
                                // The found item gets unreadCount 0 and its index, so the main
                                // thread can notify that exact row. The null emitted afterwards is
                                // ignored by the check in onNext. An empty chatId emits nothing,
                                // and onCompleted is never sent.
                                item.unreadCount = 0;
                                item.position = pos;
                                subscriber.onNext(item);
                            }
                            subscriber.onNext(null);
                        }
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<ConversationItem>() {
                    @Override
                    public void onNext(ConversationItem conversationItem) {
                        super.onNext(conversationItem);
                        // Only a real match is acted on, and only after the adapter exists.
                        if (conversationItem != null && adapter != null) {
                            adapter.notifyItemChanged(conversationItem.position);
                            updatePresenterItem(conversationItem);
                        }
                    }
                });
    }

    /**
     * event.text is treated as the chatid. The item is removed from the list, the map and storage,
     * and then the whole list is refreshed. A null event or empty text is ignored.
     */
    public void onConversationRemoved(ConversationRemovedEvent event) {
        if (event != null && !TextUtils.isEmpty(event.text)) {
            ConversationItem conversationItem = new ConversationItem();
            conversationItem.chatid = event.text;
            ConversationCache.conversationItems.remove(conversationItem);
            ConversationCache.conversationMap.remove(event.text);
            ConversationItemHelper.delete(conversationItem);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Delegates to the presenter and does nothing while no presenter is set.
     */
    public void onConversationEvent(ConversationDataEvent eventJson) {
        if (presenter != null) {
            presenter.handleConversationEvent(eventJson);
        }
    }

    /**
     * Calls loadConversations. loadData calls reloadConversations instead, and
     * refreshConversations also clears the static caches first.
     */
    public void reload() {
        presenter.loadConversations();
    }

    public void loadData() {
        presenter.reloadConversations();
    }

    /**
     * Shared path for handing a changed item back to the presenter after a tap, a message update,
     * a replace or an insert.
     */
    public void updatePresenterItem(ConversationItem item) {
        presenter.updateItem(item);
    }

    @Override
    public void showMenu(View anchor) {
        // The popup is shown only when the anchor sits in a HomePageActivity; otherwise nothing
        // happens.
        if (anchor.getContext() instanceof HomePageActivity) {
            ((HomePageActivity) anchor.getContext()).showPopupMenu(anchor.getContext(), anchor);
        }
    }

    @Override
    public void showSearchHistory() {
        // Shows only a long toast with fixed text and opens no screen, as do the two methods
        // below.
        showToast("显示搜索聊天记录的界面，todo");
    }

    @Override
    public void showSingleChat() {
        showToast("显示单聊界面，todo");
    }

    @Override
    public void showGroupChat() {
        showToast("显示群聊界面，todo");
    }

    @Override
    public void onDataChanged(List<ConversationItem> data) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    void showToast(String text) {
        ToastUtils.showToastLong(getContext(), text);
    }

    @Override
    public void onItemReplaced(ConversationItem item, int toPosition, int fromPosition) {
        // Notifying a removal at the old index and then an insertion at the new one lets the
        // RecyclerView animate the row's move.
        adapter.notifyItemRemoved(fromPosition);
        adapter.notifyItemInserted(toPosition);
        updatePresenterItem(item);
    }

    @Override
    public void onItemInserted(ConversationItem item, int toPosition) {
        adapter.notifyItemInserted(toPosition);
        adapter.notifyItemRangeChanged(toPosition, toPosition);
        updatePresenterItem(item);
    }

    @Override
    public void showLoading() {
        mRelContentView.showLoadingView();
    }

    @Override
    public void hideLoading() {
        mRelContentView.hideLoadingView();
    }

    @Override
    public void removeItem(ConversationItem item, int position) {
        // Only notifies the adapter. The caller must already have removed the item from the shared
        // list.
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void showRetryView() {
        // Hides loading and empty views, then installs a retry action that shows loading again and
        // reloads if a presenter exists.
        mRelContentView.hideLoadingView();
        mRelContentView.hideEmptyView();
        mRelContentView.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                mRelContentView.showLoadingView();
                if (presenter != null) {
                    presenter.loadConversations();
                }
            }
        });
    }

    @Override
    public void showEmptyContent() {
        // Sets only the empty-state text; the layout decides when it is visible.
        mRelContentView.setEmptyText(mContext.getString(com.ralvodor.wallet.R.string.homepage_empty_content));
    }

    @Override
    public void unregisterConnectionListener() {
        // Must be called before the view is discarded, or the SDK keeps a reference to this
        // listener.
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
    }

    public void refreshConversations() {
        if (presenter != null) {
            // Clearing the static caches first makes the reload start from an empty list rather
            // than merging with stale items.
            ConversationView.clearAll();
            presenter.reloadConversations();
        }
    }

    @Override
    public void onItemChanged(ConversationItem item, int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onItemUpdated(ConversationItem item, int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemInsertedAt(int position) {
        adapter.notifyItemInserted(position);
    }

    @Override
    public void onItemPayloadChanged(ConversationItem item, int position, int playload) {
        // The int payload reaches the adapter's partial-bind path instead of a full rebind.
        adapter.notifyItemChanged(position, playload);
    }

    /**
     * Clears the map, the list and dataCache, and resets ConversationModel.isHXSuccess to 0.
     * Because these are static, every view sharing the cache is affected, and no adapter is
     * notified here.
     */
    public static void clearAll() {
        ConversationCache.conversationMap.clear();
        ConversationCache.conversationItems.clear();
        ConversationCache.dataCache.clear();
        ConversationModel.isHXSuccess = 0;
    }

    /**
     * A count of zero shows the empty text; any other count hides loading, fail and empty views. A
     * RefreshEvent is posted every time, even when the adapter is still null.
     */
    private void onEmptyStateChanged() {
        if (null != adapter) {
            if (mRelContentView != null && adapter.getItemCount() == 0) {
                showEmptyContent();
            } else {
                mRelContentView.hideLoadingView();
                mRelContentView.hideFailView();
                mRelContentView.hideEmptyView();
            }
        }

        EventBus.post(new RefreshEvent());
    }

    public void onContactsChanged(ChatRefreshEvent event) {
        // Refreshes the cached list asynchronously and passes this view as the target for results.
        ConversationHelper.refreshConversationsAsync(ConversationCache.conversationItems, this);
    }

    /**
     * Null events are ignored; all others go through the background lookup in loadMessage.
     */
    public void onMessageEvent(ConversationUpdateEvent event) {
        if (event != null) {
            loadMessage(event);
        }
    }
}
