/*
 * Gathers the contracts of the timeline screen: a view interface bound to TimelineItemListener,
 * the network requests whose results come back through HttpCallback, and one listener that extends
 * each holder's click interface. Holders receive that listener as the first extra of bindAdapter.
 * Their click handlers ask interceptClick first and call the matching method only when it returns
 * false.
 */
package com.ralvodor.timeline.callback;

import android.content.Context;
import android.view.View;

import com.ralvodor.base.BaseView;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.timeline.holder.ChatListHolder;
import com.ralvodor.timeline.holder.ChatTextHolder;
import com.ralvodor.timeline.holder.MusicHolder;
import com.ralvodor.timeline.holder.PayNoticeHolder;
import com.ralvodor.timeline.holder.PostHolder;
import com.ralvodor.timeline.holder.ReplyHolder;
import com.ralvodor.timeline.holder.TimelineActionViewHolder;
import com.ralvodor.timeline.holder.TimelineAdViewHolder;
import com.ralvodor.timeline.holder.TimelineViewHolder;

public class TimelineCallbacks {

    /**
     * 时间线视图层接口
     */
    public interface TimelineView extends BaseView, com.ralvodor.sharelibrary.todomvp.BaseView<TimelineItemListener> {
    }

    /**
     * 时间线交互数据请求接口
     */
    public interface TimelineRequests {

        /**
         * Loads one page of timeline entries for cid, with pageNo and pageSize choosing the page,
         * and the result arrives in callback.
         */
        void requestTimelineList(long cid, int pageNo, int pageSize, HttpCallback callback);

        /**
         * Uses the same paging as requestTimelineList, further narrowed by queryTimestamp and
         * queryBearing.
         */
        void requestFilteredTimelineList(long cid, int pageNo, int pageSize, String queryTimestamp, int queryBearing, HttpCallback callback);

        /**
         * 提交回复信息
         */
        void requestReplySubmit(TimelineReplyBean replyBean, HttpCallback callback);

        /**
         * Sends a new entry in one call, with the postTimeline flag, text, voice url and length,
         * and video width, height and url, and the answer comes back through callback.
         */
        void requestPublishTimeline(boolean postTimeline, String content, String voiceUrl, String voiceLength, int videoWidth, int videoHeight, String videoUrl, HttpCallback callback);
    }


    /**
     * 时间线条目点击事件接口
     */
    public interface TimelineItemListener extends TimelineAdViewHolder.AdListener, TimelineActionViewHolder.ActionListener,
            ChatTextHolder.CommentListener,
            PostHolder.HabitListener,
            ReplyHolder.ShareListener, PayNoticeHolder.PayNoticeListener,
            ChatListHolder.ChatListListener, MusicHolder.MusicListener
    {

        /**
         * 条目点击事件
         */
        void onAttendanceClick(Context context, TimelineBean item);

        /**
         * 习惯打卡点击事件
         */
        void onHabitClick(Context context, TimelineBean item);

        /**
         * 处理内容区域点击事件
         */
        void onContentAction(Context context, TimelineBean item, String type);

        /**
         * 图片列表区域点击事件
         */
        void onImageClick(Context context, TimelineBean item, int index);




        /**
         * 拦截条目点击事件
         *
         * @return true 拦截点击事件,false 不做处理
         */
        boolean interceptClick(TimelineViewHolder viewHolder, int position);

        /**
         * 是否开启阅读计数
         */
        boolean isReadCountEnabled();

        /** Whether hidden posts and replies may be shown with their hidden mark. */
        boolean canHide();

        /**
         * Called for a tap on an entry's video, with the tapped item.
         */
        void onVideoClick(Context context, TimelineBean item);

        /**
         * Reports a long press on text with the pressed view, its content and the raw coordinates
         * supplied by the caller.
         */
        void onLinkLongPress(View view, String content, int rawX, int rawY);

        /**
         * Reports a long press on a reply with the pressed view, its item and the raw coordinates.
         */
        void onReplyLongPress(View view, TimelineBean item, int rawX, int rawY);


    }

}
