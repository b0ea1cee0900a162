/*
 * Turns taps and long presses on timeline list rows into activity launches, protocol routes or
 * network requests made through host.feedRequest. Request callbacks that succeed edit the tapped
 * bean inside host.adapter's list and then redraw the list. Several pieces of state are shared
 * between the handlers: the scroll flag set by the listener registered in the constructor, the
 * single overlay popup that scrolling or a popup action removes, and the two popup views that are
 * inflated lazily and reused. The ad tracking map is shared too: onAdClick fills it, and
 * reportAdTrack reports it and clears it. The check-in id comes from data.scheckinid when
 * host.useKindergarten is set, and from bean.user.checkinid otherwise.
 */
package com.ralvodor.module.home.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import app.prefs.PrefsHelper;

import com.ralvodor.ad.AdStatistics;
import com.ralvodor.multitype.GroupChatSettingAdapter;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.habit.activity.HabitInfoActivity;
import com.ralvodor.module.habit.activity.WeeklyRankingActivity;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.teacher.activity.ClassChatAllTopListAty;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.teacher.activity.QuickReplyActivity;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.ClassChatListBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.bean.TimelineCheckinBean;
import com.ralvodor.timeline.bean.TimelineFeedListParseBean;
import com.ralvodor.timeline.bean.TimelineLikeParseBean;
import com.ralvodor.timeline.bean.TimelineReplyAddParseBean;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.timeline.callback.TimelineCallbacks;
import com.ralvodor.timeline.holder.TimelineViewHolder;
import com.ralvodor.timeline.holder.animation.NoOpAnimator;
import com.ralvodor.timeline.view.OverlayGuideHelper;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.video.download.VideoDownloadAct;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.wallet.R;
import com.highlight.guide.HighlightBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every listener callback is answered here, but onShareClick and onTopicClick do nothing.
 * interceptClick always returns false, and canHide and isReadCountEnabled always return true.
 */
public class TimelineItemActionHandler implements TimelineCallbacks.TimelineItemListener {

    /**
     * 新闻ad点击上报
     */
    private HashMap<String, String> adTrackParams = new HashMap<>();

    /**
     * Only the scroll listener writes this flag, and the two long-press handlers read it to refuse
     * opening a popup while the list moves.
     */
    private boolean isScrolling;

    /**
     * The scroll listener is registered on host.refreshLayout here, so the host must already have
     * that list in place when this handler is built.
     */
    public TimelineItemActionHandler(TimelinePresenter host) {
        this.host = host;
        this.host.refreshLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Dragging and settling both count as scrolling; only the idle state clears the
                // flag.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll movement dismisses the open popup and drops the reference, so the
                // overlay does not stay fixed while its anchor row moves away.
                if (popupWindow != null) {
                    popupWindow.removeOverlay();
                    popupWindow = null;
                }
            }
        });
    }

    /**
     * Supplies the adapter, the request object, the check-in info and the kindergarten mode flag
     * that the handlers read; it is set once, in the constructor.
     */
    private final TimelinePresenter host;

    /**
     * Inflated on the first link long press and reused afterwards. Its click listener is rebound
     * on each press, so copying uses that press's content.
     */
    private View copyPopupView;

    /**
     * Inflated on the first reply long press and reused afterwards, with its listeners and hide
     * label reset on each press.
     */
    private View replyPopupView;

    /**
     * The overlay currently shown, if any. Each long press that is not refused replaces this
     * reference, and scrolling sets it to null.
     */
    private OverlayGuideHelper popupWindow;

    @Override
    public void onItemClick(Context context, TimelineBean bean) {
        ClassChatListBean item = bean.chatListBean;
        if (bean.isFeedItem()) {
            onAdClick(context, bean);
        } else if (item.isPostItem()) {
            onPostClick(context, bean);
        } else if (item.isNewRecipe()) {
            ProtocolRouter.createIntent(context, item.data.url);
        } else if (bean.isLiveItem()) {
            EventTracker.onEvent(context, R.string.event_recommended_live);
            ProtocolRouter.createIntent(context, bean.chatListBean.data.link);
        }
    }

    @Override
    public void onUserClick(Context context, TimelineBean bean) {
        // Feed items never open a user page. If the member id parses to 0, the method returns
        // before any intent is built.
        if (!bean.isFeedItem()) {
            ClassChatListBean chatListBean = bean.chatListBean;
            long memberId = StringUtils.parseLong(chatListBean.data.memberid);
            if (memberId == 0) {
                return;
            }
            // No target class is set here. The filled intent goes to VersionRouter.routeToUserInfo
            // after every extra is added, and then that same intent is started.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (chatListBean.data != null) {
                intent.putExtra("targetid", chatListBean.data.memberid);
                intent.putExtra("showName", chatListBean.data.nick);
                intent.putExtra("showIconUrl", chatListBean.data.photo);
                intent.putExtra("intent_imid", chatListBean.data.imid);
                intent.putExtra("intent_mtype", chatListBean.data.mtype);
                // The member id and nick are sent twice: once as plain extras, and once inside a
                // bundle under INTENT_ keys, where the id is the parsed long.
                bundle.putLong("INTENT_MEMBER_ID", memberId);
                bundle.putString("INTENT_USER_NAME", chatListBean.data.nick);
                intent.putExtras(bundle);
            }
            // Check-in and class extras are added only when the item carries user info.
            if (bean.user != null) {
                intent.putExtra("checkinid", bean.user.checkinid);
                intent.putExtra("classid", bean.user.classid);
                intent.putExtra("classname", bean.user.classname);
            }
            VersionRouter.routeToUserInfo(context, intent);
            context.startActivity(intent);
        }
    }

    @Override
    public void onShareClick(Context context, TimelineBean item) {
    }

    @Override
    public void onMoreClick(final Context context, final TimelineBean bean, final int position) {
        TimelineActionHelper helper = new TimelineActionHelper(context, bean, host.useKindergarten);
        helper.showActionMenu(bean.chatListBean.data);
        helper.setCallback(new TimelineActionHelper.ActionCallback() {
            @Override
            public void onItemDeleted() {
                // position is the adapter index captured when the menu opened. removeItemLocal
                // edits the adapter's own list before the full redraw.
                List<TimelineBean> beans = host.adapter.getItems();
                TimelineFeedListParseBean.removeItemLocal(beans, position);
                host.adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged() {
                host.adapter.notifyDataSetChanged();
            }

            @Override
            public void onTopStateChanged() {
                // The host's pinned list is updated only outside kindergarten mode. The toast
                // below is shown in both modes and is chosen by the item's new pinned state.
                if (!host.useKindergarten) {
                    if (bean.chatListBean.data.hasSetTop()) {
                        host.insertTop(bean.chatListBean);
                    } else {
                        host.removeTop(bean.chatListBean);
                    }
                }
                if (bean.chatListBean.data.hasSetTop()) {
                    ToastUtils.showToastRes(host.getContext(), com.ralvodor.teacher.R.string.chatdetail_tip1);
                } else {
                    ToastUtils.showToastRes(host.getContext(), com.ralvodor.teacher.R.string.chatdetail_tip2);
                }
            }
        });
    }

    @Override
    public void onAttendanceClick(Context context, TimelineBean bean) {
        // Only attendance items are handled, because attendance_info.url is read only for them;
        // other items are ignored.
        if (bean.isAttendenceItem()) {
            EventTracker.onEvent(context, R.string.event_feed_attendance_click);
            ProtocolRouter.createIntent(context, bean.chatListBean.data.attendance_info.url);
        }
    }

    @Override
    public boolean interceptClick(TimelineViewHolder holder, int position) {
        return false;
    }


    @Override
    public void onImageClick(Context context, TimelineBean bean, int position) {

        if (bean.isFeedItem()) {
            onAdClick(context, bean);
        } else if (bean.isNewRecipe() || bean.chatListBean.isSocialItem() || bean.isLiveItem()) {
            onItemClick(context, bean);
        } else if (bean.isPostItem()) {
            onPostClick(context, bean);
        } else {
            ClassChatItemDataBean data = bean.chatListBean.data;
            Intent intent = new Intent();
            intent.setClass(context, BigImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pics", data.vpics);
            bundle.putInt("position", position);
            bundle.putString("unique_id", data.unique_id);
            bundle.putString("content", data.content);
            bundle.putBoolean("ishuati", false);
            // rid carries the timeline id, and isClassChatList together with ishuati false tell
            // the viewer the pictures come from a class chat item.
            bundle.putString("rid", data.timelineid);
            bundle.putBoolean("isClassChatList", true);
            bundle.putString("babyId", bean.user.babyId);
            intent.putExtras(bundle);
            context.startActivity(intent);

        }
    }

    @Override
    public void onReplyClick(Context context, ClassChatItemDataBean.ReplyData reply) {
        ArrayList<String> item = new ArrayList<>();
        item.add(reply.vpic);
        Intent intent = new Intent(context, BigImageActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("pics", item);
        b.putInt("position", 0);
        b.putString("replyid", reply.replyid);
        b.putString("content", reply.content);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    @Override
    public void onVideoClick(Context context, TimelineBean bean) {
        String babyId = bean.user.babyId;
        ClassChatItemDataBean data = bean.chatListBean.data;
        Intent intent = new Intent();
        if ("".equals(FileUtils.getExternalStoragePath())) {
            intent.setClass(context, BabyVideoPlayActivity.class);
        } else {
            intent.putExtra("babyId", babyId);
            intent.setClass(context, VideoDownloadAct.class);
        }
        if(data != null && !TextUtils.isEmpty(data.timelineid)){
            // Only the video fields and identifiers are copied into a fresh ClassChatDetailBean,
            // which travels as the bean extra.
            ClassChatDetailBean item = new ClassChatDetailBean();
            item.checkinid = data.checkinid;
            item.timelineid = data.timelineid;
            item.style = data.style;
            item.content = data.content;
            item.unique_id = data.unique_id;
            item.video_length = data.video_length;
            item.video_size = data.video_size;
            item.video_status = data.video_status;
            item.video_thum = data.video_thum;
            item.video_url = data.video_url;

            // Concatenating with an empty string means a null url is sent as the text null, not as
            // a null extra.
            intent.putExtra("pathVideo", "" + item.video_url);
            intent.putExtra("isOnLine", true);
            intent.putExtra("bean", item);
            intent.putExtra("from", 1);
            intent.putExtra("isRecordEnter", false);
            intent.putExtra("ishuati", false);
            intent.putExtra("canshare", true);
            intent.putExtra("video_definition", data.original_definition);
            context.startActivity(intent);
        }

    }

    @Override
    public void onLikeClick(Context context, TimelineBean bean, int position) {
        ClassChatItemDataBean data = bean.chatListBean.data;
        int sourcetype = bean.chatListBean.sourcetype;
        String sourceid = bean.chatListBean.sourceid;
        long timelineid = StringUtils.parseLong(data.timelineid);
        // In kindergarten mode the check-in id comes from data.scheckinid, otherwise from the
        // user's check-in; the reply and habit handlers make the same choice.
        int checkinid = StringUtils.parseInt(host.useKindergarten ? data.scheckinid : bean.user.checkinid);
        boolean bLike = "0".equals(data.liked);//在此之前还未点赞，所以这里true表示点赞动作
        // The request sends 1 to like or 0 to unlike, toggling the current state. Local state is
        // left untouched until a successful response arrives.
        host.feedRequest.requestFilteredTimelineList(timelineid, checkinid, sourcetype, sourceid, bLike ? 1 : 0,
                new HttpCallback2(){
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        TimelineLikeParseBean parseBean = GsonUtil.fromJson(content, TimelineLikeParseBean.class);
                        if (parseBean != null && parseBean.isSuccess()) {
                            // Example: the item had liked "0", so 1 was sent; if the server
                            // answers like true, liked becomes "1" and the next tap sends 0. The
                            // likers list is replaced with the server's list.
                            data.liked = parseBean.like ? "1" : "0";
                            data.like = parseBean.list;
                            List<TimelineBean> beans = host.adapter.getItems();
                            TimelineFeedListParseBean.updateItemLocal(beans, position);
                            host.adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onReplyClick(Context context, TimelineBean bean, int position) {
        int checkinId = StringUtils.parseInt(host.useKindergarten ? bean.chatListBean.data.scheckinid : bean.user.checkinid);
        TimelineReplyBean reply = new TimelineReplyBean(bean)
                .setKid(StringUtils.parseInt(bean.user.kindergartenid))
                .setCheckinid(checkinId)
                .setTimelineid(StringUtils.parseLong(bean.chatListBean.data.timelineid))
                .setSourcetype(bean.chatListBean.sourcetype)
                .setSourceid(bean.chatListBean.sourceid)
                .setItemPosition(position);
        QuickReplyActivity.start(context, reply);
    }

    @Override
    public void onReplyAction(Context context, ClassChatItemDataBean.ReplyData data, TimelineBean bean, int position) {
        int checkinId = StringUtils.parseInt(host.useKindergarten ? bean.chatListBean.data.scheckinid : bean.user.checkinid);
        TimelineReplyBean reply = new TimelineReplyBean(bean)
                .setKid(StringUtils.parseInt(bean.user.kindergartenid))
                .setCheckinid(checkinId)
                .setQuoteid(StringUtils.parseLong(data.replyid))
                .setTimelineid(StringUtils.parseLong(bean.chatListBean.data.timelineid))
                .setSourcetype(data.sourcetype)
                .setSourceid(data.sourceid)
                .setItemPosition(position)
                .setReplyPosition(bean.childPos);
        QuickReplyActivity.start(context, reply);
    }

    /**
     * Submits the reply. Only after a response that parses as a success is the reply appended to
     * the row, so it appears without reloading the feed.
     */
    public void sendReply(TimelineReplyBean reply) {
        host.feedRequest.requestReplySubmit(reply, new HttpCallback2(){
            @Override
            public void onSuccess(int statusCode, String content) {
                TimelineReplyAddParseBean parseBean = GsonUtil.fromJson(content, TimelineReplyAddParseBean.class);
                if (parseBean != null && parseBean.isSuccess()) {
                    addReplyToItem(reply, parseBean);
                }
            }
        });
    }

    private void addReplyToItem(TimelineReplyBean bean, TimelineReplyAddParseBean parseBean) {
        // Relies on itemPosition still indexing the same row of the adapter list as when the reply
        // was started.
        List<TimelineBean> beans = host.adapter.getItems();
        TimelineBean item = beans.get(bean.itemPosition);

        ClassChatItemDataBean.ReplyData replyData = new ClassChatItemDataBean.ReplyData();
        // Id, source, nick and status come from the server response. Content, picture and size
        // come from the outgoing bean, and the author id comes from the stored openid preference.
        replyData.replyid = String.valueOf(parseBean.replyid);
        replyData.sourceid = parseBean.sourceid;
        replyData.sourcetype = parseBean.sourcetype;
        replyData.nick = parseBean.nick;
        replyData.status = String.valueOf(parseBean.status);
        replyData.content = bean.content;
        replyData.memberid = PrefsHelper.getString("openid", "");
        replyData.checkinid = String.valueOf(StringUtils.parseInt(host.useKindergarten ? bean.bean.chatListBean.data.scheckinid : bean.bean.user.checkinid));
        replyData.vpic = bean.vpic;
        replyData.size = bean.size;
        // A replyPosition of 0 or more marks a reply to an existing reply, because onReplyAction
        // sets it from childPos. The quote fields then come from the reply stored on the source
        // bean.
        if (bean.replyPosition >= 0) {
            replyData.quoteid = bean.bean.reply.replyid;
            replyData.quotename = bean.bean.reply.nick;
            replyData.quotememberid = bean.bean.reply.memberid;
        }
        item.chatListBean.data.reply_data.add(replyData);

        // The row is refreshed through updateItemLocal and then the adapter, in the same order the
        // like and delete handlers use.
        TimelineFeedListParseBean.updateItemLocal(beans, bean.itemPosition);
        host.adapter.notifyDataSetChanged();
    }

    public void onAdClick(Context context, TimelineBean item) {
        // Ads without data or without any link are ignored, so no route, click request or tracking
        // entry is made.
        if (item == null
                || item.chatListBean == null
                || item.chatListBean.data == null)
            return;

        ArrayList<String> links = item.chatListBean.data.links;
        if(links == null || links.isEmpty()){
            return;
        }
        String url = item.chatListBean.data.getAdUrl();
        // Routes to the ad url with the source tag post_source_2, then sends the click to the
        // server with the ad id.
        ProtocolRouter.createIntent(context, url, "post_source_2");
        String adId = item.chatListBean.data.getAdId();
        host.feedRequest.clickAd(adId);

        // start_time arms the pending report for reportAdTrack. The remaining values are fixed for
        // this slot; only ad_id and ad_url vary between clicks.
        adTrackParams.put("start_time", TrackCrypto.currentTimeSeconds() + "");
        adTrackParams.put("ad_action", "1");

        adTrackParams.put("ad_id", adId);
        adTrackParams.put("ad_size", "100*74");
        adTrackParams.put("ad_position", "0");
        adTrackParams.put("ad_source", "0");
        adTrackParams.put("ad_type", "2");
        adTrackParams.put("ad_url", url);
        adTrackParams.put("ad_sort", "0");
    }

    public void reportAdTrack(Context context) {
        // Does nothing unless onAdClick has stored a start_time since the last report, so repeated
        // calls report a click only once. Example: a stored start of 1000 and a current time of
        // 1012 are both passed, along with the map.
        if(adTrackParams == null || TextUtils.isEmpty(adTrackParams.get("start_time"))){
            return;
        }
        adTrackParams.put("end_time", TrackCrypto.currentTimeSeconds() + "");
        long startTime = StringUtils.parseLong(adTrackParams.get("start_time"));
        long endTime = StringUtils.parseLong(adTrackParams.get("end_time"));
        // A copy is reported because the shared map is cleared straight after, which also removes
        // start_time and disarms the next call.
        HashMap<String, String> params = new HashMap<>();
        params.putAll(adTrackParams);
        AdStatistics.report(context, startTime, endTime, params);
        adTrackParams.clear();
    }

    @Override
    public void onCloseClick(Context context, TimelineBean bean, int position) {
        GroupChatSettingAdapter<TimelineBean> adapter = host.adapter;
        if (adapter != null) {
            List<TimelineBean> beans = adapter.getItems();
            TimelineFeedListParseBean.removeItemLocal(beans, position);
            adapter.notifyDataSetChanged();
        }
        host.feedRequest.closeFeedAd();
    }

    @Override
    public void onHabitClick(Context context, TimelineBean bean) {
        ClassChatItemDataBean data = bean.chatListBean.data;
        TimelineCheckinBean user = bean.user;
        try {
            String checkinid = host.useKindergarten ? data.scheckinid : bean.user.checkinid;
            if ("1".equals(user.is_manager)) {  //老师用户
                Intent intent = new Intent(context, WeeklyRankingActivity.class);
                intent.putExtra("templateid", StringUtils.parseInt(data.ext.task.templateid));
                intent.putExtra("kindergartenid", user.kindergartenid);
                context.startActivity(intent);
            } else {  //家长用户
                Intent intent = new Intent(context, HabitInfoActivity.class);
                intent.putExtra("HABIT_TASKID", data.ext.task.taskid);
                intent.putExtra("checkinid", checkinid);
                intent.putExtra("HABIT_TEMPLATEID", data.ext.task.templateid);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onTopicClick(Context context, TimelineBean bean, int position) {
    }

    @Override
    public void onContentAction(Context context, TimelineBean bean, String type) {
        ProtocolRouter.createIntent(context, type);
    }


    @Override
    public void onLinkLongPress(final View parentView, String content, int rawX, int rawY) {
        if (isScrolling) {
            if (popupWindow != null) {
                popupWindow.removeOverlay();
            }
            return;
        }
        final Context context = parentView.getContext();
        if (copyPopupView == null) {
            copyPopupView = View.inflate(context, com.ralvodor.teacher.R.layout.timeline_pop_copy, null);
        }
        ViewHelper.from(copyPopupView)
                .setOnClickListener(R.id.text, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        copyToClipboard(context, content);
                        if (popupWindow != null) {
                            popupWindow.removeOverlay();
                        }
                    }
                });
        Rect bounds = new Rect();
        parentView.getGlobalVisibleRect(bounds);

        int measuredWidth = parentView.getMeasuredWidth();
        int measuredHeight = parentView.getMeasuredHeight();
        // Offsets are measured from the visible rect's top-left corner, minus half the view size,
        // minus 20dp across and 40dp up; a touch outside the rect gives 0. Example: left 100,
        // width 400, rawX 350 and 20dp as 60px give 350 - 100 - 200 - 60 = -10.
        int x = bounds.contains(rawX, rawY) ?
                rawX - bounds.left - measuredWidth / 2 - DensityUtil.dip2px(context, 20.0F) : 0;
        int y = bounds.contains(rawX, rawY) ?
                rawY - bounds.top - measuredHeight / 2 - DensityUtil.dip2px(context, 40.0F) : 0;


        popupWindow = OverlayGuideHelper.create(context)
                .showOverlay(new HighlightBuilder().windowView(parentView).overlayView(copyPopupView).offsetX(x).offsetY(y).animator(new NoOpAnimator()).build());
    }

    @Override
    public void onReplyLongPress(final View parentView, final TimelineBean bean, int rawX, int rawY) {
        if (isScrolling) {
            if (popupWindow != null) {
                popupWindow.removeOverlay();
            }
            return;
        }
        final Context context = parentView.getContext();
        if (replyPopupView == null) {
            replyPopupView = View.inflate(context, com.ralvodor.teacher.R.layout.timeline_pop_reply_teacher, null);
        }
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After either action the popup is removed.
                switch (v.getId()) {
                    case com.ralvodor.teacher.R.id.tv_copy:
                        copyToClipboard(context, bean.reply.content);
                        break;
                    case com.ralvodor.teacher.R.id.tv_hide:
                        toggleHide(context, bean);
                        break;
                }
                if (popupWindow != null) {
                    popupWindow.removeOverlay();
                }
            }
        };
        // The label is read on each press, so it reflects any status change that toggleHide has
        // made since the last press.
        String hideText = bean.reply.isHidden() ?
                context.getString(com.ralvodor.teacher.R.string.chatdetail_hide_cancel) :
                context.getString(com.ralvodor.teacher.R.string.chatdetail_hide);
        ViewHelper.from(replyPopupView)
                .setOnClickListener(com.ralvodor.teacher.R.id.tv_copy, listener)
                .setOnClickListener(com.ralvodor.teacher.R.id.tv_hide, listener)
                .setText(com.ralvodor.teacher.R.id.tv_hide, hideText);

        Rect bounds = new Rect();
        parentView.getGlobalVisibleRect(bounds);

        int measuredWidth = parentView.getMeasuredWidth();
        int measuredHeight = parentView.getMeasuredHeight();
        int x = bounds.contains(rawX, rawY) ?
                rawX - bounds.left - measuredWidth / 2 - DensityUtil.dip2px(context, 20.0F) : 0;
        int y = bounds.contains(rawX, rawY) ?
                rawY - bounds.top - measuredHeight / 2 - DensityUtil.dip2px(context, 40.0F) : 0;

        popupWindow = OverlayGuideHelper.create(context)
                .showOverlay(new HighlightBuilder().windowView(parentView).overlayView(replyPopupView).offsetX(x).offsetY(y).animator(new NoOpAnimator()).build());
    }

    @Override
    public boolean canHide() {
        return true;
    }

    private void toggleHide(final Context context, final TimelineBean bean) {
        // Asks for the opposite of the reply's current hidden state. shouldHide is captured so the
        // callback knows which way the request went, even if the bean changes meanwhile.
        final boolean shouldHide = !bean.reply.isHidden();
        host.feedRequest.updateReplyVisibility(shouldHide, bean.reply.replyid, new HttpCallback2() {

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseBean result = GsonUtil.fromJson(content, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    // On success the local status becomes "3" after hiding or "1" after showing,
                    // and the list redraws without a reload; a failure only shows a try-later
                    // toast.
                    if (shouldHide) {
                        bean.reply.status = "3";
                        ToastUtils.showToastLong(context, "隐藏成功");
                    } else {
                        bean.reply.status = "1";
                        ToastUtils.showToastLong(context, "取消隐藏成功");
                    }
                    host.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                ToastUtils.showToastRes(context, com.ralvodor.teacher.R.string.classdetail_try_later);
            }
        });
    }

    /**
     * Copies the text through PublicUtils, then confirms the copy with a toast.
     */
    public void copyToClipboard(Context context, String text) {
        PublicUtils.copyText2(text, context);
        ToastUtils.showToastLong(context, "复制成功");
    }

    @Override
    public void onReplyUserClick(Context context, String checkinId, String memberId, String nick) {
        Intent intent = new Intent();
        intent.putExtra("targetid", memberId);
        intent.putExtra("showName", nick);
        intent.putExtra("checkinid", checkinId);
        Bundle bundle = new Bundle();
        bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(memberId));
        bundle.putString("INTENT_USER_NAME", nick);
        intent.putExtras(bundle);
        VersionRouter.routeToUserInfo(context, intent);
        context.startActivity(intent);
    }

    @Override
    public void onPostUserClick(Context context, TimelineBean bean) {
        try {
            ProtocolRouter.createIntent(context, bean.chatListBean.data.post_info.plate_url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleteClick(Context context, final TimelineBean bean, final int position) {
        int sourcetype = bean.reply.sourcetype;
        long replyid = StringUtils.parseInt(bean.reply.replyid);
        int checkinid = StringUtils.parseInt(bean.user.checkinid);
        host.feedRequest.requestTimelineList(replyid, checkinid, sourcetype, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String content) {
                BaseBean result = GsonUtil.fromJson(content, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    List<TimelineBean> beans = host.adapter.getItems();
                    bean.chatListBean.data.reply_data.remove(bean.childPos);
                    TimelineFeedListParseBean.updateItemLocal(beans, position);
                    host.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onPostClick(Context context, TimelineBean bean) {
        try {
            ProtocolRouter.createIntent(context, bean.chatListBean.data.post_info.detail_url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDetailClick(Context context, TimelineBean bean) {
        if (host == null || host.checkin == null || host.fragment == null) {
            return;
        }
        Intent intent = new Intent();
        ClassChatListBean chatListBean = bean.chatListBean;
        if (bean.isCornerBottom) {
            intent.setClass(context, ClassChatAllTopListAty.class);
            intent.putExtra("checkinid", host.getCheckinId());
            intent.putExtra("backString", host.getShortClassName());
        } else {
            intent.setClass(context, ClassChatDetailActivity.class);
            CheckinClassBean checkin = host.checkin;
            if (chatListBean.data != null) {
                // host.checkin is the shared object, edited in place with this item's timeline id,
                // so it keeps the last opened id after the call.
                checkin.timelineid = chatListBean.data.timelineid;
            }
            intent.putExtra("backString", host.getShortClassName());
            intent.putExtra("classInfo", checkin);
            intent.putExtra("ClassChatListBean", chatListBean);
        }
        host.fragment.startActivityForResult(intent, 888);
    }

    @Override
    public void onPayNoticeClick(Context context, TimelineBean bean) {
        try {
            ProtocolRouter.createIntent(context,bean.payNoticeData.url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReadCountEnabled() {
        // Teachers see how many times a post was read.
        return true;
    }

    @Override
    public void onMusicClick(Context context, TimelineBean bean) {
        onItemClick(context, bean);
    }

    @Override
    public void onChatListClick(Context context, TimelineBean bean) {
        onDetailClick(context, bean);
    }
}
