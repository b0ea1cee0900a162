/*
 * Shows the class messages stored in the local push cache, either as pages loaded on demand or,
 * when the SHOW_UNREAD_CLASS_MESSAGE extra is true, as one unread-only batch. Both loaders query
 * PushMessageCache on a background thread and merge the result into the shared messages list that
 * the adapter is bound to, then switch between the list and the empty view. processBiz also starts
 * a task that marks class messages read and posts ChatNewMessageEvent. Row clicks open a sender's
 * profile or the class chat, or delete the row from both the cache and the list.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ClassMessageAdapter;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.swipelayout.util.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级消息列表
 *
 */
public class ClassMessageListAct extends FrameBaseActivity {

    private static final int requestCode = 9527;
    private CusRelativeLayoutOnlyTitle titleBar;
    private RefreshListView listView;
    private ClassMessageAdapter adapter;
    /**
     * A page that returns PAGE_SIZE or more rows keeps load-more enabled; a shorter page means the
     * end has been reached.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * 1-based page number. onLoadMore increments it before loading, so the first load-more asks
     * for page 2.
     */
    private int currentPage = 1;
    /**
     * Same list instance the adapter holds, so the loaders and deleteMessage change it in place
     * and then notify the adapter.
     */
    private List<ClassAndCommunityMessageBean> messages = new ArrayList<>();
    private boolean showUnreadOnly;// 是否仅显示未读消息

    private RelativeLayout emptyView;
    /**
     * Assigned inside the loaders' background work and read by markAllRead.
     */
    private String openId;

    private ClassAndCommunityMessageBean selectedMessage;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_class_message_list);

    }

    @Override
    protected void findViewById() {
        titleBar = mFindViewById(R.id.rel_parent);
        titleBar.backView.setVisibility(View.VISIBLE);
        titleBar.titleView.setBackgroundResource(R.color.white);
        listView = (RefreshListView) findViewById(R.id.iv_message_list);
        emptyView = (RelativeLayout) findViewById(R.id.rel_empty);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        titleBar.backView.setOnClickListener(this);
        // Pull-to-refresh is turned off in setupAdapter, so only onLoadMore does anything.
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {  //下拉刷新

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                ++currentPage;
                loadMessages(currentPage);
            }
        });
    }

    /**
     * onPostExecute runs on the main thread, so all list and view updates happen there and never
     * in doInBackground.
     */
    private void loadMessages(final int page) {
        new AsyncTask<Void, Void, List<ClassAndCommunityMessageBean>>() {

            protected List<ClassAndCommunityMessageBean> doInBackground(
                    Void... voids) {

                openId = PrefsHelper.getString("openid", "");
                return PushMessageCache.getInstance().getClassMessagePage(openId, page);
            }

            protected void onPostExecute(List<ClassAndCommunityMessageBean> result) {
                super.onPostExecute(result);
                stopRefresh();

                if (result != null && !result.isEmpty()) {

                    // Page 1 replaces the current rows; later pages are appended after them.
                    if (page <= 1) {
                        messages.clear();
                    }
                    messages.addAll(result);
                    AppLogger.logInfo("messages=" + messages.toString());

                    // For example, 20 rows (20 > 19) keep load-more on, while 12 rows turn it off
                    // and show the no-more-data state.
                    if (result.size() > PAGE_SIZE - 1) {
                        listView.setPullLoadEnable(true);
                        listView.setNoMoreData(false);
                    } else {
                        listView.setPullLoadEnable(false);
                        listView.setNoMoreData(true);
                    }
                    refreshAdapter();

                } else {

                    // An empty or null result keeps any rows already shown. The empty view appears
                    // only when nothing has been loaded at all, and load-more is switched off
                    // either way.
                    if (messages == null || messages.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    listView.setPullLoadEnable(false);
                    listView.setNoMoreData(true);

                }
            }

        }.execute();

    }

    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void processBiz() {
        // Defaults to false, so without the extra the paged mode is used.
        showUnreadOnly = getIntent().getBooleanExtra("SHOW_UNREAD_CLASS_MESSAGE", false);
        setupAdapter();
        if (showUnreadOnly) {

            titleBar.titleTextView.setText(R.string.newmsg_class);
            loadUnreadMessages();
        } else {

            titleBar.titleTextView.setText(R.string.message_list);
            loadMessages(currentPage);
        }

        // Started right after the load task, without waiting for it to finish.
        markAllRead();
    }

    /**
     * Unread mode has no paging: the result replaces the whole list and load-more stays off.
     */
    private void loadUnreadMessages() {
        new AsyncTask<Void, Void, List<ClassAndCommunityMessageBean>>() {
            protected List<ClassAndCommunityMessageBean> doInBackground(
                    Void... voids) {
                openId = PrefsHelper.getString("openid", "");
                return PushMessageCache.getInstance().getUnreadClassMessages(openId);
            }

            protected void onPostExecute(List<ClassAndCommunityMessageBean> result) {
                super.onPostExecute(result);

                stopRefresh();

                if (result != null && !result.isEmpty()) {

                    messages.clear();
                    messages.addAll(result);
                    AppLogger.logInfo("loadUnreadData->messages=" + messages.toString());
                    listView.setPullLoadEnable(false);
                    listView.setNoMoreData(true);

                    refreshAdapter();

                } else {

                    if (messages == null || messages.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                    listView.setPullLoadEnable(false);
                    listView.setNoMoreData(true);

                }
            }
        }.execute();

    }

    private void markAllRead() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The bean passed to the cache carries only isRead set to 0, together with the
                // current openId field.
                ClassAndCommunityMessageBean cacheData = new ClassAndCommunityMessageBean();
                cacheData.isRead = 0;
                PushMessageCache.getInstance().markClassMessagesRead(cacheData, openId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Posted on the main thread once the cache call has returned.
                EventBus.post(new ChatNewMessageEvent());
            }
        }.execute();
    }

    private void setupAdapter() {
        listView.setAutoLoadEnable(true);
        // Pull-to-refresh is turned off here, which is why onRefresh is empty. The adapter shares
        // the messages list by reference.
        listView.setPullRefreshEnable(false);
        adapter = new ClassMessageAdapter(this, messages);
        adapter.setMode(Attributes.Mode.Single);
        listView.setAdapter(adapter);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        // The adapter is set again only for the first page. A later page is appended in place, so
        // the list keeps its scroll position.
        if (currentPage <= 1) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onBackPressed() {
        // Result code 5001 is returned to the caller on both ways out, because the back button in
        // onClick also routes here.
        setResult(5001);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.imgIcon:
            case R.id.textTitle:
                int dataType;

                // The title view stores its message as the plain tag, while the icon stores it
                // under the key R.id.image.
                if (v.getId() == R.id.textTitle) {

                    selectedMessage = (ClassAndCommunityMessageBean) v.getTag();
                } else {

                    selectedMessage = (ClassAndCommunityMessageBean) v.getTag(R.id.image);
                }

                if (selectedMessage != null) {
                    dataType = selectedMessage.dataType;
                    // Types 1 and 11 open the profile only when memberid is non-empty; type 29
                    // opens it regardless. For example, type 11 with an empty memberid does
                    // nothing.
                    if ((!TextUtils.isEmpty(selectedMessage.memberid)
                            && (1 == dataType || 11 == dataType))
                            || 29 == dataType) {

                        Intent i = new Intent();
                        i.putExtra("targetid", selectedMessage.memberid);
                        i.putExtra("showName", selectedMessage.nick);
                        i.putExtra("showIconUrl", selectedMessage.photo);
                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_USER_NAME", selectedMessage.nick);
                        bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(selectedMessage.memberid));
                        i.putExtras(bundle);
                        // The intent is passed to VersionRouter.routeToUserInfo before being
                        // started, so that call sees all the extras set above.
                        VersionRouter.routeToUserInfo(ClassMessageListAct.this, i);
                        ActivityLauncher.startActivity(ClassMessageListAct.this, i);
                    }
                }
                break;
            case R.id.bg_layout:
                selectedMessage = (ClassAndCommunityMessageBean) v.getTag();
                if (selectedMessage != null) {
                    openMessageDetail(selectedMessage);
                    UmengUtils.trackEventSafely(this, getString(R.string.event_message_class_msg_item_click));
                    // Status "2" is set on the in-memory bean after the detail opens; it is not
                    // written back to PushMessageCache here.
                    selectedMessage.status = "2";
                }

                break;
            case R.id.lin_delete:
                EventTracker.getInstance().trackNewMessage(ClassMessageListAct.this, 0);
                selectedMessage = (ClassAndCommunityMessageBean) v.getTag();
                // The tag may be null, in which case deleteMessage does nothing; the tracking
                // above runs anyway.
                deleteMessage(selectedMessage);
                break;
        }
    }

    private void openMessageDetail(ClassAndCommunityMessageBean message) {
        EventTracker.getInstance().trackNewMessage(ClassMessageListAct.this, 1);
        UmengUtils.trackEventSafely(this, getString(R.string.event_message_class_msg_item_click_detail));
        AppLogger.logDebug(currentPageName, message + "");
        if (message != null) {
            // Only data types 1 and 29 open the class chat; other types are only tracked and
            // logged.
            switch (message.dataType) {
                case 1:
                case 29:
                    openClassChat(message);
                    break;
            }
        }
    }

    private void openClassChat(ClassAndCommunityMessageBean message) {
        // The chat screen receives a fresh bean with only timelineid set, taken from the message.
        CheckinClassBean checkinClassBean = new CheckinClassBean();
        Intent intent = new Intent(this, ClassChatDetailActivity.class);

        if (message != null) {
            checkinClassBean.timelineid= String.valueOf(message.timelineid);
        }
        intent.putExtra("classInfo", checkinClassBean);
        intent.putExtra("backString", getString(R.string.class_news));
        ActivityLauncher.startActivity(this, intent);
    }

    private void deleteMessage(ClassAndCommunityMessageBean selectedMessage) {
        if (selectedMessage != null) {
            // The cache entry is removed by id, while the list entry is removed by equals on the
            // bean taken from the view tag.
            PushMessageCache.getInstance().deleteClassMessage(selectedMessage.id);
            if (messages != null) {
                messages.remove(selectedMessage);
            }
            adapter.notifyDataSetChanged();
            // Once the last row is gone, the list is hidden and the empty view is shown.
            if (messages != null && !messages.isEmpty()){
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
