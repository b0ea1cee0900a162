/*
 * Base activity for a public account's message screen: it reads the account id and name from the
 * intent, loads messages into a list and builds a menu bar from the account's details. Subclasses
 * supply the callback through handleNotificationIntent, and that callback does the data work of
 * loading, deleting, updating status and opening web dialogs. The sender picked in setupAckHeader
 * sets the mode. AckMessageLoadTask replaces the whole list and keeps an unacknowledged count that
 * adds or removes a spacer header, while HistoryLoadTask loads pages and puts older ones on top.
 * setupAckHeader reads publicId and ackNewsHelper, which are set in initViews.
 */
package com.ralvodor.module.chatting.publicmsg;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.chatting.R;
import com.ralvodor.module.chatting.helper.PublicMenuBar;
import com.ralvodor.module.chatting.publicmsg.acknews.AckNewsHelper;
import com.ralvodor.module.chatting.publicmsg.PublicMessageContract.PublicMessageCallback;
import com.ralvodor.module.chatting.publicmsg.sender.AsyncPublicMessageSender;
import com.ralvodor.module.chatting.publicmsg.sender.PublicMessageSender;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.MemberShortBean;
import com.ralvodor.sharelibrary.bean.MenuBean;
import com.ralvodor.sharelibrary.model.ChatSettingsChangedEvent;
import com.ralvodor.sharelibrary.model.ShareCount;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;
import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PublicNewsAbsActivity extends ModuleBaseActivity {
    /**
     * Defaults to -1 when the intent has no "id" extra; it is read in initViews and read again in
     * initData.
     */
    protected int publicId;
    private View ackHeaderView;
    private CusRelativeLayout cusLayout;
    private RefreshListView listView;
    /**
     * Page requested by HistoryLoadTask, starting at 1 and advanced only by onRefresh;
     * AckMessageLoadTask receives it as its mode argument.
     */
    private int page = 1;
    /**
     * Backs the adapter; both load tasks and onEvent(ShareCount) change it in place and then
     * notify the adapter.
     */
    private List<PublicMessageBean> messages = new ArrayList<>();
    private Handler handler;
    private PublicMessageAdapter adapter;
    private PublicMessageCallback callback;
    private PublicMessageSender sender;
    private AckNewsHelper ackNewsHelper;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_chat_activity_public_news);
    }

    @Override
    protected void initViews() {
        cusLayout = (CusRelativeLayout) findViewById(R.id.rel_content);
        listView = cusLayout.refreshListView;
        // A 12dp blank footer leaves space below the last message.
        listView.addFooterView(createFooterView());

        publicId = getIntent().getIntExtra("id", -1);
        // The clear action calls callback, which initData assigns later, so it only works after
        // initData has run.
        ackNewsHelper = AckNewsHelper.create(publicId, cusLayout.getDefaultTitleHeight(),
                cusLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.clearMessages();
                    }
                });
    }

    private View createFooterView() {
        View view = new View(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(this, 12));
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    protected void initListeners() {
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The counter is advanced before loading, so the first request here asks for page
                // 2 after initData loaded page 1.
                page++;
                loadMessages(page);
            }

            @Override
            public void onLoadMore() {
                //不支持，不处理
            }
        });
    }

    @Override
    protected void initData() {
        handler = new Handler();
        // Must run before handleNotificationIntent is used, and relies on the publicId read in
        // initViews to choose the sender.
        setupAckHeader();
        callback = handleNotificationIntent();
        //设置是否支持上拉刷新
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);

        Intent intent = getIntent();
        // The id is read again here; the sender has already been chosen from the earlier read.
        publicId = intent.getIntExtra("id", -1);
        String title = intent.getStringExtra("name");
        cusLayout.titleTextView.setText(title);

        adapter = new PublicMessageAdapter(this, messages, publicId, callback);
        listView.setAdapter(adapter);

        //load data
        cusLayout.showLoadingView();
        loadMessages(page);
        loadPublicDetail();

        //delete
        callback.deleteMessage(publicId);
        ConversationCache.remove("" + publicId);
    }

    private void setupAckHeader() {
        // Id 6500000 loads unacknowledged messages; every other id loads the paged history
        sender = publicId == 6500000 ? new AckMessageLoadTask() : new HistoryLoadTask();
        if (sender instanceof AckMessageLoadTask) {
            ackNewsHelper.setCountListener(new AckNewsHelper.AckCountListener() {
                @Override
                public void onCountChanged(int count) {
                    // ackHeaderView being non-null marks the 44dp spacer as attached, so repeated
                    // positive counts never add a second header and zero or less removes it once.
                    if (count > 0) {
                        if (ackHeaderView == null) {
                            ackHeaderView = new View(PublicNewsAbsActivity.this);
                            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                    DensityUtil.dip2px(PublicNewsAbsActivity.this, 44));
                            ackHeaderView.setLayoutParams(layoutParams);
                            listView.addHeaderView(ackHeaderView);
                        }
                    } else {
                        if (ackHeaderView != null) {
                            listView.removeHeaderView(ackHeaderView);
                            ackHeaderView = null;
                        }
                    }
                }
            });
        }
    }

    public void onEvent(ChatSettingsChangedEvent event) {
        // Settings changes reload only in acknowledgement mode, passing the current page as the
        // mode.
        if (sender instanceof AckMessageLoadTask) {
            loadMessages(page);
        }
    }

    /**
     * Removes the message whose id the event carries and refreshes the list.
     */
    public void onEvent(ShareCount shareCount) {
        if (shareCount != null) {
            int id = shareCount.getCount();
            int count = messages.size();
            // Only the first message with a matching id is removed, and the break also stops the
            // loop reading past the shortened list. The list is refreshed even when nothing
            // matched.
            for (int i = 0; i < count; i++) {
                PublicMessageBean publicMessageBean = messages.get(i);
                if (publicMessageBean.id == id) {
                    messages.remove(i);
                    break;
                }
            }
            refreshMessageList();
        }
    }

    private void loadMessages(int page) {
        // The openid comes from preferences and falls back to an empty string; the sender receives
        // it together with the page.
        String openid = PrefsHelper.getString("openid", "");
        sender.send(openid, page);
    }

    private void loadPublicDetail() {
        // On success the response supplies menu items for the bar and a name that replaces the
        // title from the intent. The same fields are saved to the current user's chat user table;
        // an unparsable response changes nothing.
        callback.updateItem(publicId, new HttpCallback2() {
            @Override
            public void onSuccess(int ret, final String data) {
                MemberShortBean response = GsonUtil.fromJson(data, MemberShortBean.class);
                if (response != null && response.menu != null) {
                    addMenuBar(response.menu);
                }
                if (response != null) {
                    cusLayout.titleTextView.setText(response.name);
                    ChatUserTable table = UserDbHelper.openForCurrentUser(PublicNewsAbsActivity.this);
                    ChatUser user = new ChatUser();
                    user.setNick(response.name);
                    user.setMemberid(String.valueOf(response.memberid));
                    user.setImid(response.imid);
                    user.setPhoto(response.photo);
                    user.setPhoneNum(response.mobile);
                    table.updateUser(user);
                }
            }
        });
    }

    private void refreshMessageList() {
        // An empty list only shows the empty text; the adapter is not notified.
        if (messages.isEmpty()) {
            cusLayout.setEmptyText(getString(R.string.bm_chat_public_news_empty_tips));
        } else {
            adapter.notifyDataSetChanged();
            cusLayout.showListView();
        }
    }

    private void addMenuBar(List<MenuBean> menuBeen) {
        // A null or empty menu adds nothing. Otherwise a 1dp divider and a 56dp horizontal row are
        // appended to the container, so each call adds another bar.
        if (menuBeen != null && menuBeen.size() > 0) {
            LinearLayout rootView = (LinearLayout) findViewById(R.id.container);

            View edittextTopView = new View(this);
            edittextTopView.setBackgroundColor(getResources().getColor(R.color._cccccc));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 1));
            edittextTopView.setLayoutParams(params);
            rootView.addView(edittextTopView);

            LinearLayout child = new LinearLayout(this);
            child.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 56));
            child.setLayoutParams(params1);
            PublicMenuBar menuBar = new PublicMenuBar(child);
            menuBar.bind(publicId, menuBeen, new PublicMenuBar.NotificationApi() {
                @Override
                public void onItemClick(String url, String toast) {
                    // A non-empty toast string is reported as the event name before the click is
                    // handed to the callback.
                    if (!TextUtils.isEmpty(toast)) {
                        EventTracker.onEvent(PublicNewsAbsActivity.this, toast);
                    }
                    callback.openWebDialog(PublicNewsAbsActivity.this, publicId, url);
                }

                @Override
                public void onItemClick(int remoteid, String key, String toast) {
                    if (!TextUtils.isEmpty(toast)) {
                        EventTracker.onEvent(PublicNewsAbsActivity.this, toast);
                    }
                    callback.updateMessageStatus(remoteid, key);
                }
            });
            rootView.addView(child);
            scrollToBottom();
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {

    }

    protected abstract BasePublicMessageCallback handleNotificationIntent();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ackNewsHelper.release();
    }

    private void scrollToBottom() {
        // Both steps are posted to the handler, so the selection runs later on the message loop
        // rather than inside the caller. getBottom() is read when the first runnable runs and
        // passed on as an item position.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int selection = listView.getBottom();
                scrollToPosition(selection);
            }
        });
    }

    private void scrollToPosition(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        });
    }

    /**
     * 处理未确认消息列表
     */
    private class AckMessageLoadTask extends AsyncPublicMessageSender {
        @Override
        protected Object queryData(String openid, int mode) {
            // Recounts from zero each load: every item that is not acked and whose sender differs
            // from the openid parsed as an int (-1 if not numeric) adds one. Five items with two
            // unacked from others give a count of 2; the listener hears of it in onResult.
            List<PublicMessageBean> data = callback.loadMessages(publicId, openid);
            if (data != null) {
                int senderId = StringUtils.parseInt(openid, -1);
                ackNewsHelper.getController().resetCount();
                for (PublicMessageBean item : data) {
                    if (!item.ack && item.sender != senderId) {
                        ackNewsHelper.getController().incrementCount();
                    }
                }
            }
            return data;
        }

        @Override
        protected void onResult(Object data) {
            List<PublicMessageBean> list = (List<PublicMessageBean>) data;
            // A null or empty result shows the notification empty text and leaves messages and the
            // count listener untouched.
            if (list == null || list.isEmpty()) {
                cusLayout.setEmptyText(getString(R.string.bm_chat_public_news_notification_empty_tips));
            } else {
                // The whole list arrives at once, so loading more is turned off and the old
                // messages are replaced rather than appended.
                listView.setPullLoadEnable(false);
                ackNewsHelper.getController().notifyCountChanged();
                messages.clear();
                messages.addAll(list);
                adapter.notifyDataSetChanged();
                scrollToBottom();
                cusLayout.showListView();
            }
        }
    }

    /**
     * 处理普通公共消息列表
     */
    private class HistoryLoadTask extends AsyncPublicMessageSender {

        @Override
        protected Object queryData(String openid, int page) {
            List<PublicMessageBean> data = callback.loadMessagesPage(publicId, openid, page);
            if (data != null) {
                // Each page's order is reversed before onResult puts it at the top of the list.
                Collections.reverse(data);
            }
            return data;
        }

        @Override
        protected void onResult(Object data) {
            //重置加载更多状态
            listView.stopLoadMore();
            List<PublicMessageBean> publicMessageBeans = (List<PublicMessageBean>) data;
            if (publicMessageBeans != null && !publicMessageBeans.isEmpty()) {
                // Decided before inserting: the first load scrolls to the bottom. Later pages
                // select the index equal to the page size, so after 20 older messages are
                // inserted, index 20 is the message that was on top before.
                boolean applyScroll = messages == null || messages.isEmpty();
                listView.setPullLoadEnable(true);
                messages.addAll(0, publicMessageBeans);
                adapter.notifyDataSetChanged();
                if (applyScroll) {
                    scrollToBottom();
                } else {
                    scrollToPosition(publicMessageBeans.size());
                }
            } else {
                // A null or empty page turns off further loading.
                listView.setPullLoadEnable(false);
            }

            // Checked after the insert, so the empty text appears only when no page has produced
            // any messages.
            if (messages == null || messages.isEmpty()) {
                cusLayout.setEmptyText(getString(R.string.bm_chat_public_news_empty_tips));
            } else {
                cusLayout.showListView();
            }
        }
    }
}
