/*
 * Keeps the home feed list in step with the server for one class or one kindergarten. init must
 * run first: it wires the fragment's pull view, the adapter with its row holders, the item action
 * handler and the header, all of which later calls use. refresh resets paging and reloads from
 * page 1 along with the header banners, and loadMore asks for the next page. Each load bumps
 * loadId so that only the latest request's reply is applied. Every reply that is applied ends the
 * pull view's refresh and load-more states and hides the loading view.
 */
package com.ralvodor.module.home.action;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.home.ui.TimelineListFragment;
import com.ralvodor.multitype.GroupChatSettingAdapter;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.timeline.bean.ClassChatListBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.bean.TimelineCheckinBean;
import com.ralvodor.timeline.bean.TimelineFeedListParseBean;
import com.ralvodor.timeline.holder.ChatImagesHolder;
import com.ralvodor.timeline.holder.ChatTextHolder;
import com.ralvodor.timeline.holder.DividerHolder;
import com.ralvodor.timeline.holder.ItemSpacingHolder;
import com.ralvodor.timeline.holder.LikeListHolder;
import com.ralvodor.timeline.holder.LinkHolder;
import com.ralvodor.timeline.holder.MusicHolder;
import com.ralvodor.timeline.holder.PostHolder;
import com.ralvodor.timeline.holder.ReplyHolder;
import com.ralvodor.timeline.holder.TimelineActionViewHolder;
import com.ralvodor.timeline.holder.TimelineAdViewHolder;
import com.ralvodor.timeline.holder.TimelineHabitGridViewHolder;
import com.ralvodor.timeline.holder.TimelineHabitViewHolder;
import com.ralvodor.timeline.holder.TimelineImageViewHolder;
import com.ralvodor.util.GsonUtil;

import pull.pullableview.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the home feed list: loads the feed of the current class page by page through HomeApi,
 * splits each post into rows (TimelineFeedListParseBean.listMainInClass) and shows them with the
 * timeline holders, one registered per row view type, in type order 0 to 13.
 */
public class TimelinePresenter {

    /**
     * Page size sent with each request; a reply with fewer posts than this marks the end of the
     * feed.
     */
    private static final int PAGE_SIZE = 20;

    final TimelineListFragment fragment;
    final HomeApi feedRequest = new HomeApi();
    RecyclerView refreshLayout;
    private RefreshLayout pullView;
    GroupChatSettingAdapter<TimelineBean> adapter;
    /** A kindergarten's feed mixes classes, so actions take the post's own check-in id. */
    boolean useKindergarten = true;
    CheckinClassBean checkin;

    private TimelineItemActionHandler itemHandler;
    private TimelineHeaderHolder header;
    /**
     * Next page to request; it starts at 1 and moves on only when a page brings posts.
     */
    private int page = 1;
    /**
     * Time of the last post received, sent with the next page request; refresh sets it back to
     * empty.
     */
    private String lastTime = "";
    /**
     * Set while a request is out. It blocks loadMore but not a first-page load, and stopRefresh or
     * stopLoadMore clear it.
     */
    private boolean loading;
    /** The latest load; a reply to an earlier one (a page of a class no longer shown) is dropped. */
    private int loadId;
    private Object currentData;

    public TimelinePresenter(TimelineListFragment fragment) {
        this.fragment = fragment;
    }

    public Context getContext() {
        return fragment.getContext();
    }

    public void init() {
        pullView = fragment.getRefreshView();
        refreshLayout = pullView.getRecyclerView();
        adapter = new GroupChatSettingAdapter<>(getContext());
        adapter.register(R.layout.timeline_item_text, ChatTextHolder.class)
                .register(R.layout.timeline_item_images, ChatImagesHolder.class, true)
                .register(R.layout.timeline_item_action, TimelineActionViewHolder.class)
                .register(R.layout.timeline_item_like_list, LikeListHolder.class, true)
                .register(R.layout.timeline_item_reply, ReplyHolder.class, true)
                .register(R.layout.timeline_item_divider, DividerHolder.class, true)
                .register(R.layout.timeline_item_spacing, ItemSpacingHolder.class)
                .register(R.layout.timeline_item_habit, TimelineHabitViewHolder.class)
                .register(R.layout.timeline_item_habit_grid, TimelineHabitGridViewHolder.class)
                .register(R.layout.timeline_item_ad, TimelineAdViewHolder.class)
                .register(R.layout.timeline_item_attendance, TimelineImageViewHolder.class)
                .register(R.layout.timeline_item_link, LinkHolder.class)
                .register(R.layout.timeline_item_post, PostHolder.class)
                .register(R.layout.timeline_item_music, MusicHolder.class);
        itemHandler = new TimelineItemActionHandler(this);
        adapter.setPayloads(itemHandler);
        header = new TimelineHeaderHolder(refreshLayout);
        header.bindAdapter(this);
        // The header is added as the adapter's header view before the adapter is set on the pull
        // view.
        adapter.addHeader(header.itemView);
        pullView.setAdapter(adapter);
    }

    public TimelineItemActionHandler getItemHanlder() {
        return itemHandler;
    }

    /**
     * Shows the feed of a class, or of a whole kindergarten (its posts carry their own check-in
     * ids then), and loads it from the first page.
     */
    public void bindClass(CheckinClassBean classBean, boolean kindergarten) {
        checkin = classBean;
        useKindergarten = kindergarten;
        refresh();
    }

    /** The class or kindergarten picked on the home tab; its name is the back text of details. */
    public void setCurrentData(Object data) {
        currentData = data;
    }

    public String getCheckinId() {
        return checkin == null ? "" : checkin.checkinid;
    }

    public String getShortClassName() {
        // The data picked on the home tab comes before the bound check-in: a class gives its class
        // name, a kindergarten gives its name, and only otherwise is the check-in's class name
        // used, or empty.
        if (currentData instanceof Kindergarten.KindergartenClass) {
            return ((Kindergarten.KindergartenClass) currentData).className;
        }
        if (currentData instanceof Kindergarten) {
            return ((Kindergarten) currentData).name;
        }
        return checkin == null ? "" : checkin.classname;
    }

    public void refresh() {
        page = 1;
        lastTime = "";
        load(true);
        feedRequest.loadActivityBanners(new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                header.showBanners(GsonUtil.fromJson(result, TeacherBannersParseBean.class));
            }
        });
    }

    public void loadMore() {
        load(false);
    }

    private void load(final boolean first) {
        // A first-page load always starts, even over a running one; the older reply is then
        // dropped through loadId.
        if (loading && !first) {
            return;
        }
        loading = true;
        final int id = ++loadId;
        KindergartenListManager manager = KindergartenListManager.getInstance();
        // With no class bound yet, the manager's current class is taken and kept for later loads.
        if (checkin == null && manager.currentClass != null) {
            checkin = manager.currentClass.checkinClass;
        }
        // The class fields are copied now, so rows built from this reply carry the class this
        // request was made for.
        final TimelineCheckinBean user = new TimelineCheckinBean();
        if (checkin != null) {
            user.checkinid = checkin.checkinid;
            user.classid = checkin.classid;
            user.classname = checkin.classname;
            user.kindergartenid = checkin.kindergartenid;
            user.kindergartenname = checkin.kindergartenname;
            user.is_manager = checkin.is_manager;
        }
        // Without a check-in, the kindergarten id comes from the manager.
        String kid = checkin != null ? checkin.kindergartenid : manager.getCurrentKindergartenId();
        feedRequest.loadFeed(false, getCheckinId(), page, PAGE_SIZE, lastTime, kid,
                new HttpCallback2() {
                    @Override
                    public void onSuccess(int task, String result) {
                        if (id != loadId) {
                            return;
                        }
                        TimelineFeedListParseBean bean = GsonUtil.fromJson(result, TimelineFeedListParseBean.class);
                        // A failed or unparsable reply keeps the shown rows and the page, but
                        // still stops the pull view's indicators.
                        if (bean == null || !bean.isSuccess()) {
                            stopRefresh();
                            stopLoadMore();
                            showLoading(false);
                            return;
                        }
                        if (first) {
                            header.sendLiveProgramme(getCheckinId(), bean.programme);
                        }
                        List<TimelineBean> rows = bean.listMainInClass(getContext(), user);
                        // Page 1 starts a new list that replaces all rows; later pages append to
                        // the adapter's own list in place.
                        List<TimelineBean> items = first ? new ArrayList<TimelineBean>() : adapter.getItems();
                        items.addAll(rows);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        // Paging follows bean.main, the posts, not the rows built from them, since
                        // one post yields several rows.
                        int size = bean.main == null ? 0 : bean.main.size();
                        if (size > 0) {
                            lastTime = bean.getLastTime(size - 1);
                            page++;
                        }
                        // With 20 per page, 20 posts leave loading more open and move page from 1
                        // to 2, while 7 posts end the feed. An empty page ends it without moving
                        // page or lastTime.
                        pullView.setNoMoreData(size < PAGE_SIZE);
                        stopRefresh();
                        stopLoadMore();
                        showLoading(false);
                    }

                    @Override
                    public void onFailure(int task, Throwable error) {
                        // A failure of a load that has been replaced changes nothing.
                        if (id != loadId) {
                            return;
                        }
                        stopRefresh();
                        stopLoadMore();
                        showLoading(false);
                    }
                });
    }

    private void showLoading(boolean show) {
        fragment.showLoading(show);
    }

    /** Shows the queued posts' upload state in the header. */
    public void showPublishes(List<ChatdetailPublish> publishes) {
        if (header != null) {
            header.updateSendStatus(publishes);
        }
    }

    /** A post changed on its detail page: the list is loaded again. */
    public void onClassChatUpdate(Object chatListBean) {
        // The bean is not read; the whole feed is reloaded from page 1, as it is for pinning and
        // unpinning.
        refresh();
    }

    /** The feed's header has no new-message bar, so a new chat message changes nothing here. */
    public void loadNewMessageCount() {
    }

    /** A post was pinned: it is shown again at the top. */
    void insertTop(ClassChatListBean bean) {
        refresh();
    }

    /** A post was unpinned. */
    void removeTop(ClassChatListBean bean) {
        refresh();
    }

    public void stopRefresh() {
        // Clearing loading here lets the next loadMore go through.
        loading = false;
        if (pullView != null) {
            pullView.finishRefresh();
        }
    }

    public void stopLoadMore() {
        loading = false;
        if (pullView != null) {
            pullView.finishLoadMore();
        }
    }

    /** Sends the ad time of a feed ad the user opened and came back from. */
    public void release() {
        if (itemHandler != null) {
            itemHandler.reportAdTrack(getContext());
        }
    }
}
