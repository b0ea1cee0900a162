/*
 * Binds the footer of a timeline entry: the time and read-count text, the class name, a popup icon
 * and an expand area for extra images. The like and reply buttons form one view, inflated once,
 * that showPopup hands to HighlightGuide and hidePopup detaches again. Clicks pass the fast-click
 * and interceptClick checks, then reach ActionListener with the item and position saved by bind.
 */
package com.ralvodor.timeline.holder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.ClassChatListBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.bean.TimelineCheckinBean;
import com.ralvodor.timeline.holder.animation.FadeInAnimator;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.TimeUtils;
import com.highlight.guide.HighlightBuilder;
import com.highlight.guide.HighlightGuide;
import com.highlight.guide.HighlightSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间线 底部操作按钮 类
 *
 */
public class TimelineActionViewHolder extends TimelineViewHolder implements View.OnClickListener {

    private ViewHelper holder;

    /**
     * This view is reused for every bound item, and it has a parent only while the popup is
     * showing.
     */
    private View actionButtons;
    private View viewBlock;
    private HighlightGuide popup;
    private int position;
    private TimelineBean item;
    private int popupOffset;
    /**
     * It is set on the popup's parent, so a tap there closes the popup and then unhooks itself.
     */
    private View.OnClickListener popupClickListener;

    public TimelineActionViewHolder(View itemView) {
        super(itemView);

        this.holder = ViewHelper.from(itemView);

        // 扩展点赞与回复按钮
        this.actionButtons = View.inflate(getContext(), R.layout.timeline_split_item_button_extra, null);
        // 创建弹出视图
        this.popup = new HighlightGuide((Activity) getContext());
        this.popupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
                v.setOnClickListener(null);
                v.setClickable(false);
            }
        };
    }

    @Override
    public void bind(int position, TimelineBean item) {

        this.position = position;
        this.item = item;

        // 是否可点赞
        boolean canlike = item.chatListBean.canlike == 1;
        // 是否可回复
        boolean canreply = item.chatListBean.canreply == 1;

        // Post items keep their time and view count in data.post_info, and other items keep them
        // on data itself.
        ClassChatItemDataBean data = item.chatListBean.data;

        // 创建时间
        long timestamp = StringUtils.parseLong(
                item.isPostItem() ? data.post_info.createdatetime : data.createdatetime
        );
        // 阅读次数
        int viewCount = item.isPostItem() ? data.post_info.pv : data.viewcount;
        // The count goes in first and the time is put in front with four spaces, so either part
        // can be missing. For example, 12 views and a time give "<time>    12次阅读".
        String infoText = "";
        // 若开启阅读计数,则显示阅读次数
        if (listener != null && listener.isReadCountEnabled()
                && !item.isNewRecipe()
                && (!item.isLiveItem() || !"1".equals(data.liveTop))
                ) {

            // Counting needs a listener with counting on, an item that is not a new recipe, and no
            // live item with liveTop "1".
            infoText = String.format("%s次阅读", viewCount);
        }
        // Stored times are in seconds, hence the scaling to milliseconds, and a non-positive time
        // leaves only the count.
        if (timestamp > 0) {
            infoText = String.format("%s    %s", TimeUtils.formatTime(timestamp * 1000), infoText);
        }

        // 班级名称
        String className = data.classname;
        if (!TextUtils.isEmpty(className)) {
            className = "来自" + className;
        }

        // 是否显示 [赞][回复] 按钮
        // 需要同时满足以下几个条件
        // 1) 非[习惯打卡]消息类型
        // 2) 非直播, 或直播状态为3
        // 3) 可点赞,回复
        boolean showLikeAndReply = !item.isHabitItem() &&
                (!item.isLiveItem() || (item.isLiveItem() && "3".equals(data.videoStatus)))
                && (canlike || canreply);


        // The time is hidden for feed items, and the popup icon shows only when like or reply may
        // be offered.
        holder
                // 动态发布时间及阅读次数
                .setText(R.id.tv_time, infoText)
                .setVisible(R.id.tv_time, !item.isFeedItem())
                // 班级名称
                .setText(R.id.tv_class_name, className)
                .setVisible(R.id.tv_class_name, !TextUtils.isEmpty(className))
                .setVisible(R.id.iv_icon, showLikeAndReply)
                .setOnClickListener(R.id.iv_icon, this)
                // 多图时,点击此区域展开
                .setVisible(R.id.container, item.showExpandButton)
                .setOnClickListener(R.id.container, this);


        viewBlock = holder.findView(R.id.view_block);

        // The buttons follow the item's permissions, and the like label switches to the cancel
        // text once the item is liked.
        ViewHelper h = ViewHelper.from(actionButtons);

        h
                .setVisible(R.id.tv_reply, canreply)
                .setVisible(R.id.tv_like, canlike)
                .setTextRes(R.id.tv_like, !data.isLiked() ? R.string.zan : R.string.cancel)
                .setOnClickListener(R.id.tv_like, this)
                .setOnClickListener(R.id.tv_reply, this);

        hidePopup();
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (listener != null && listener.interceptClick(this, position)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.container) {
            expandImages();
        } else if (id == R.id.iv_icon) {
            showPopup();
        } else if (id == R.id.tv_like) {
            hidePopup();
            if (listener != null) {
                listener.onLikeClick(getContext(), item, position);
            }
        } else if (id == R.id.tv_reply) {
            hidePopup();
            if (listener != null) {
                listener.onReplyClick(getContext(), item, position);
            }
        }
    }

    /**
     * 显示弹出视图
     */
    private void showPopup() {
        // Detaching first leaves actionButtons without a parent before the guide places it, since
        // an Android view can have only one parent.
        hidePopup();
        HighlightSpec config = new HighlightBuilder()
                .windowView(viewBlock)
                .overlayView(actionButtons)
                .offsetX(0).offsetY(popupOffset)
                .animator(new FadeInAnimator())
                .build();
        popup.show(config);
        // After show, the buttons sit in a parent supplied by the guide, and tapping that parent
        // closes the popup.
        ViewGroup parent = (ViewGroup) actionButtons.getParent();
        if (parent != null) {
            parent.setOnClickListener(popupClickListener);
        }
    }

    public void hidePopup() {
        // This does nothing while the buttons are not attached, so bind and showPopup can call it
        // at any time.
        ViewGroup parent = (ViewGroup) actionButtons.getParent();
        if (parent != null) {
            parent.setOnClickListener(null);
            parent.setClickable(false);
            parent.removeView(actionButtons);
        }
    }

    private void expandImages() {

        // The item keeps showExpandButton false, so later binds hide the expand area as well.
        item.showExpandButton = false;
        holder.setVisible(R.id.container, false);

        List<String> vpics = item.chatListBean.data.vpics;
        // Pictures before index 9, or before 8 when the item has a video, are skipped, and the
        // rest, up to the end of vpics, become new rows.
        int start = item.chatListBean.hasVideo() ? 8 : 9, end = ClickUtil.size(vpics);

        // When start equals end no rows are built, but the adapter is still refreshed.
        if (start <= end) {
            ClassChatListBean chatInfo = item.chatListBean;
            TimelineCheckinBean userInfo = item.user;
            List<TimelineBean> items = new ArrayList<>();
            TimelineBean bean = null;
            // 图片列表
            for (int i = start; i < end; i++) {
                String pic = vpics.get(i);
                // Rows hold three pictures, with the video counted as one slot. For example, 14
                // pictures without video give rows at 9 (9-11) and 12 (12-13), and with video rows
                // at 8 (8-10) and 11 (11-13).
                if (chatInfo.hasVideo()) {
                    if ((i + 1) % 3 == 0) {
                        bean = new TimelineBean(chatInfo, userInfo);
                        bean.vpics = new ArrayList<>();
                        bean.childPos = i;
                        bean.setViewType(1);
                        items.add(bean);
                    }
                } else {
                    if (i % 3 == 0) {
                        bean = new TimelineBean(chatInfo, userInfo);
                        bean.vpics = new ArrayList<>();
                        bean.childPos = i;
                        bean.setViewType(1);
                        items.add(bean);
                    }
                }
                // The first index always opens a row, because 9, and 8 plus 1, are multiples of
                // three.
                if (bean != null) {
                    bean.vpics.add(pic);
                }
            }
            // The rows go in at this holder's index, ahead of this footer, which moves down, and
            // then the whole list is refreshed.
            adapter.getItems().addAll(position, items);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 条目项点击事件
     */
    public interface ActionListener {

        /**
         * 点赞事件
         */
        void onLikeClick(Context context, TimelineBean item, int position);

        /**
         * 回复事件
         */
        void onReplyClick(Context context, TimelineBean item, int position);

        /**
         * 详情点击事件
         */
        void onDetailClick(Context context, TimelineBean item);

    }


}
