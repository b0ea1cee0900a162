/*
 * Lists the public-account messages the current user has not yet acknowledged and did not send.
 * initParams sets the layout, and initViews titles the list and turns off pull-to-refresh and
 * load-more. initData then takes the message source from the subclass's handleNotificationIntent,
 * reads the user's openid and starts loadAckMessages. That load filters messages on an IO thread
 * and binds them on the main thread, and a RefreshEvent repeats it.
 */
package com.ralvodor.module.chatting.publicmsg.acknews;

import android.view.View;

import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.module.chatting.R;
import com.ralvodor.module.chatting.publicmsg.PublicMessageAdapter;
import com.ralvodor.module.chatting.publicmsg.PublicMessageContract;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.model.RefreshEvent;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PrefsHelper;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 显示公众号未读通知的视图（未提交反馈的通知）
 *
 */
public abstract class PublicNotificationAckNewsActivity extends ModuleBaseActivity {

    private PublicMessageAdapter messageAdapter;
    private CusRelativeLayout contentLayout;

    private String openId;
    private int userId;
    private PublicMessageContract.PublicMessageCallback messageSource;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_general_layout_custom);
    }

    @Override
    protected void initViews() {
        contentLayout = (CusRelativeLayout) findViewById(R.id.rel_content);
        contentLayout.titleTextView.setText(R.string.bm_chat_public_news_notification_unack);
        contentLayout.refreshListView.setPullRefreshEnable(false);
        contentLayout.refreshListView.setPullLoadEnable(false);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        // Must come before loadAckMessages, because the filter step calls loadMessages on this
        // source.
        messageSource = handleNotificationIntent();
        openId = PrefsHelper.getString("openid", "");
        // The numeric sender id used by the filter; when openid does not parse, -1 is used
        // instead, for example "1024" gives 1024.
        userId = StringUtils.parseInt(openId, -1);
        loadAckMessages();
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Reruns the whole load, so the list is rebuilt with a new adapter rather than patched.
     */
    public void onEvent(RefreshEvent event) {
        loadAckMessages();
    }


    /**
     * The filter runs on an IO thread through subscribeOn, and bindMessages runs on the main
     * thread through observeOn because it touches views.
     */
    private void loadAckMessages() {
        // The emitted openId reaches filterUnacked as its argument, but the query itself reads the
        // activity's openId field, which holds the same value.
        Observable.just(openId)
                .map(new Func1() {
                    @Override
                    public Object call(Object arg) {
                        return filterUnacked((String) arg);
                    }

                    public List<PublicMessageBean> filterUnacked(String openId) {
                        List<PublicMessageBean> unacked = new ArrayList<>();
                        // The account constant here matches the one given to the adapter in
                        // bindMessages.
                        List<PublicMessageBean> msgList = messageSource.loadMessages(6500000, PublicNotificationAckNewsActivity.this.openId);
                        if (msgList == null) {
                            // A null source list stays null instead of becoming empty;
                            // bindMessages treats both the same and shows the empty tip.
                            unacked = null;
                        } else {
                            for (PublicMessageBean message : msgList) {
                                // Keeps a message only when it is unacked and its sender differs
                                // from userId; with userId 1024, an unacked message from 1024 is
                                // still dropped.
                                if (!message.ack && message.sender != userId) {
                                    unacked.add(message);
                                }
                            }
                        }
                        return unacked;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object arg) {
                        bindMessages((List) arg);
                    }

                    public void bindMessages(List<PublicMessageBean> messages) {
                        // A null or empty result shows the empty tip; otherwise a new adapter
                        // replaces the list's adapter.
                        if (messages == null || messages.isEmpty()) {
                            contentLayout.setEmptyText(getString(R.string.bm_chat_public_news_notification_ack_empty_tips));
                        } else {
                            messageAdapter = new PublicMessageAdapter(PublicNotificationAckNewsActivity.this,
                                    messages, 6500000, messageSource);
                            contentLayout.refreshListView.setAdapter(messageAdapter);
                        }
                    }
                });

    }

    /**
     * 提供加载消息所用的数据源
     *
     * @return an instance of {@link PublicMessageContract.PublicMessageCallback}
     */
    protected abstract PublicMessageContract.PublicMessageCallback handleNotificationIntent();
}
