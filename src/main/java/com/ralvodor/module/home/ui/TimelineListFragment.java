/*
 * Shows the class timeline as a pull-to-refresh list and hands loading, refresh and paging to a
 * TimelinePresenter built in initData. A reload can come from the user pulling the list, from a
 * ClassChatRefreshEvent, or from the end-of-publish local broadcast. The two progress broadcasts
 * instead pass the publish items in flight to the presenter. The receiver registered in
 * initListener is unregistered in onDestroyView, and replies, new-message events and editor
 * results are each routed to a matching presenter call.
 */
package com.ralvodor.module.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.base.BaseListFragment;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.ClassChatRefreshEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.module.home.action.TimelinePresenter;
import com.ralvodor.teacher.R;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.util.AppLogger;

import java.util.ArrayList;

import pull.pullableview.RefreshLayout;

public class TimelineListFragment extends BaseListFragment<RefreshLayout> {
    /**
     * Created in initData, so every listener, event handler and lifecycle method below assumes
     * initData has already run.
     */
    private TimelinePresenter presenter;

    public TimelinePresenter getPresenter() {
        return presenter;
    }

    /** The pull-to-refresh list the presenter fills. */
    public RefreshLayout getRefreshView() {
        return contentView;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.timeline_list_fragment, parent, false);
        // contentView, emptyView, loadingView and loadFailView are inherited fields, filled from
        // ids in the library's R class rather than this module's.
        contentView = (RefreshLayout) view.findViewById(com.ralvodor.wallet.R.id.listView);
        emptyView = view.findViewById(com.ralvodor.wallet.R.id.ly_load_empty);
        loadingView = (ViewGroup) view.findViewById(com.ralvodor.wallet.R.id.ly_loading);
        loadFailView = view.findViewById(com.ralvodor.wallet.R.id.ly_loading_fail);
        // Both gestures are enabled so the listener set in initListener receives both onRefresh
        // and onLoadMore.
        contentView.setRefreshEnabled(true);
        contentView.setLoadMoreEnabled(true);
        return view;
    }

    @Override
    protected void initListener() {
        contentView.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                presenter.refresh();
            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });

        // One filter covers all three publish actions, and PublishReceiver tells them apart by
        // comparing the action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.ralvodor.publishdetail.viewUpdate");
        filter.addAction("android.ralvodor.publishdetail.viewprogressUpdate");
        filter.addAction("android.ralvodor.publishdetail.ENDUPDATE");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process arrive here.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away, which undoes the registration made when the view
        // was set up.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    protected void initData() {
        presenter = new TimelinePresenter(this);
        presenter.init();
        showLoading(true);
        KindergartenListManager.getInstance().requestClassList(true, false);
    }

    /**
     * The event bus delivers this on the main thread; TimelineRecommendHolder posts this event
     * after a successful publish, and the list then reloads.
     */
    public void onEventMainThread(ClassChatRefreshEvent event) {
        AppLogger.logDebug("RefleshClassChatListEvent", "刷新班级动态界面", new Object[0]);
        presenter.refresh();
    }

    /**
     * A reply bean is not applied locally; it goes to the presenter's item handler, which sends
     * it.
     */
    public void onEvent(TimelineReplyBean bean) {
        presenter.getItemHanlder().sendReply(bean);
    }

    /**
     * A new chat message only updates the unread count and does not reload the list.
     */
    public void onEvent(ChatNewMessageEvent event) {
        presenter.loadNewMessageCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 888 with a data intent is handled, and the result code is not
        // examined, so any result carrying a ClassChatDetailBean updates that item.
        if (data != null && requestCode == 888) {
            ClassChatDetailBean detailBean = data.getParcelableExtra("ClassChatDetailBean");
            if (detailBean != null) {
                presenter.onClassChatUpdate(detailBean.getClassChatListBean());
            }
        }
    }

    //<editor-fold desc="监听发送广播">
    private BroadcastReceiver receiver = new PublishReceiver();

    private class PublishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With a null intent the action stays null, so neither branch matches and only the log
            // line runs.
            String action = null;
            ArrayList dataList = null;
            if (intent != null) {
                action = intent.getAction();
                // The list may be null when the extra is absent, and it is passed on to
                // showPublishes as it is.
                dataList = (ArrayList) intent.getSerializableExtra("chatdetailPublishs");
            }
            if ("android.ralvodor.publishdetail.viewUpdate".equals(action)
                    || "android.ralvodor.publishdetail.viewprogressUpdate".equals(action)) {
                presenter.showPublishes(dataList);
            } else if ("android.ralvodor.publishdetail.ENDUPDATE".equals(action)) {
                presenter.refresh();
            }
            AppLogger.logWarn("收到广播，" + action + "，图片视频内容" + dataList);
        }
    }
    //</editor-fold>

    public boolean hidden = false;

    private void setPresenterActive(boolean active) {
        if (active) {
            presenter.stopRefresh();
        } else {
            presenter.stopLoadMore();
        }
    }

    @Override
    public void onResume() {
        setPresenterActive(true);
        presenter.release();
        super.onResume();
    }

    @Override
    public void onPause() {
        setPresenterActive(false);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The flag is stored before the presenter is told, so any code that reads hidden during
        // that call sees the new state.
        this.hidden = hidden;
        setPresenterActive(!hidden);
    }
}
