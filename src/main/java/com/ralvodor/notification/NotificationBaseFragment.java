/*
 * Base list screen for notification pages. It pairs a pull-to-refresh list with a presenter that
 * subclasses create through createPresenter. Data flows presenter → view: a reload calls back
 * stopRefresh and then showList, and paging calls back appendList. The next page is requested
 * either from a "past" footer tip the user taps or, after the first append, from pull-up loading.
 * An EventBus RefreshEvent triggers a reload, and the lifecycle callbacks forward to an optional
 * tracker.
 */
package com.ralvodor.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.event.EventBus;
import com.ralvodor.sharelibrary.model.RefreshEvent;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.tracker.worker.TrackerAware;
import com.ralvodor.tracker.worker.TrackerWorker;
import com.ralvodor.util.AppLogger;
import com.windin.notification.R;

import java.util.List;

/**
 * T is not used by any member here. The list content is whatever List the presenter hands to
 * showList and appendList.
 */
public abstract class NotificationBaseFragment<T> extends Fragment
        implements NotificationContract.NotificationView, TrackerAware {

    protected CusRelativeLayout container;
    protected RefreshListView listView;
    protected NotificationListAdapter adapter;
    protected NotificationContract.NotificationPresenter presenter;
    private View footerView;
    /**
     * Taken from TrackManager in onCreate. Every tracker callback is skipped while it is null.
     */
    TrackerWorker tracker;
    private View pastTipView;

    public abstract NotificationBasePresenter createPresenter();

    public abstract NotificationListAdapter createAdapter(Context context);

    /**
     * Registering here pairs with unregister in onDestroy. Between the two calls, any RefreshEvent
     * posted reaches onEvent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTracker(TrackManager.getInstance().getRecorder());
        EventBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views must exist before initData, because initData attaches the adapter to listView
        // and shows the loading view on container.
        View contentView = createContentView(inflater);
        initData();
        if (tracker != null) {
            tracker.onFragmentCreated(this, savedInstanceState);
        }
        return contentView;
    }

    protected View createContentView(LayoutInflater inflater) {
        // The list is not inflated as a direct child. The fragment reaches it through the
        // container's refreshListView field.
        View contentView = inflater.inflate(R.layout.bm_notification_fragment_list, null);
        container = (CusRelativeLayout) contentView.findViewById(R.id.container);
        listView = container.refreshListView;
        // Pull-up loading starts disabled. The first extra page is requested from the footer tip,
        // and appendList turns pull-up loading on or off afterwards.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // The presenter does not exist until initData runs, so both callbacks check it for null.
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {//下拉刷新
                    presenter.reload();
                }
            }

            @Override
            public void onLoadMore() {
                if (presenter != null) {//上拉加载更多
                    presenter.loadMore();
                }
            }
        });
        // The footer is inflated once and reused. addFooter and removeFooter attach and detach the
        // same view.
        footerView = inflater.inflate(R.layout.bm_notification_layout_footer_past, null);
        pastTipView = footerView.findViewById(R.id.tv_past);
        pastTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the tip before requesting keeps it from being tapped again while the page
                // loads. appendList then removes the footer.
                pastTipView.setVisibility(View.INVISIBLE);
                presenter.loadMore();
            }
        });
        return contentView;
    }

    /**
     * Called on every onCreateView, so a new presenter and adapter replace the old ones whenever
     * the view is recreated.
     */
    public void initData() {
        presenter = createPresenter();
        adapter = createAdapter(getContext());
        listView.setAdapter(adapter);
        container.showLoadingView();
    }

    /**
     * Reached through EventBus because of the registration in onCreate. It forces the first page
     * to be fetched again.
     */
    public void onEvent(RefreshEvent event) {
        AppLogger.logError("Refresh notification list by event bus");
        presenter.reload();
    }

    public void setDate(String date) {
        presenter.setDate(date);
    }

    /**
     * 添加数据
     *
     * @param list     数据
     * @param nextPage 是否有下一页
     */
    @Override
    public void showList(List list, boolean nextPage) {
        // Ends the pull-refresh animation in both branches. Empty or null data switches the
        // container to its empty text, and the footer and adapter are left untouched. Non-empty
        // data replaces the adapter contents, shows the footer tip only when nextPage is true,
        // scrolls to the top and keeps pull-up loading off.
        listView.stopRefresh();
        if (list == null || list.isEmpty()) {
            container.setEmptyText(getString(R.string.bm_notification_list_empty));
        } else {
            if (adapter != null) {
                container.showListView();
                adapter.setData(list);
            }
            if (nextPage) {
                addFooter();
            } else {
                removeFooter();
            }
            listView.scrollTo(0, 0);
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * 追加数据
     *
     * @param list     数据
     * @param nextPage 是否有下一页
     */
    @Override
    public void appendList(List list, boolean nextPage) {
        // Appended pages never use the footer. From here on, paging continues by pulling up only
        // while nextPage is true.
        if (adapter != null) {
            adapter.addData(list);
        }
        removeFooter();
        listView.setPullLoadEnable(nextPage);
    }

    @Override
    public void stopRefresh() {
        // The presenter calls this at the start of every reload, so a reload never leaves an older
        // page's pull-up paging switched on.
        listView.setPullLoadEnable(false);
    }

    @Override
    public void setupEmptyHandler() {
        // hasData counts only what the adapter holds, so the container decides between its list
        // and its empty or error page from the adapter's data. Retry runs the same path as
        // pull-to-refresh.
        if (container != null) {
            listView.stopRefresh();
            container.setLoadCallback(new CusRelativeLayout.LoadCallback() {
                @Override
                public boolean hasData() {
                    //返回有无数据
                    return adapter != null && adapter.getData() != null && !adapter.getData().isEmpty();
                }

                @Override
                public void onDataReady() {
                    //有数据可显示的时候，空页面隐藏后调用
                }

                @Override
                public void onRetry() {
                    //页面超时，或者异常，上面重试按钮的点击事件回调
                    if (presenter != null) {
                        presenter.reload();
                    }
                }
            });
        }
    }

    @Override
    public void showPastTip() {
        // Only makes the tip visible again. Whether the footer is attached is controlled by
        // addFooter and removeFooter.
        pastTipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        if (tracker != null) {
            tracker.onFragmentDestroyed(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (tracker != null) {
            tracker.onFragmentStopped(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tracker != null) {
            tracker.onFragmentPaused(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tracker != null) {
            tracker.onFragmentResumed(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public TrackerWorker getTracker() {
        return tracker;
    }

    @Override
    public void setTracker(TrackerWorker tracker) {
        this.tracker = tracker;
    }

    /**
     * The tracker can use this as the page label, so each subclass is reported under its own
     * simple class name.
     */
    public String getPageName() {// 返回页面名称
        return this.getClass().getSimpleName();
    }

    private void removeFooter() {
        listView.removeFooterView(footerView);
    }

    /**
     * Removing first means the footer is never attached twice. Auto-load is turned off so the next
     * page is fetched only when the tip is tapped.
     */
    private void addFooter() {
        removeFooter();
        pastTipView.setVisibility(View.VISIBLE);
        listView.addFooterView(footerView);
        listView.setAutoLoadEnable(false);
    }

}
