/*
 * Binds a text timeline row: a title and avatar chosen by message type, an image grid, formatted
 * content with links, and the hide, live-top and more markers. bind stores the position and item
 * in fields, so later click and long-press callbacks report the row as last bound. bindContent
 * also saves a plain content string, which onLongPress hands to the listener; for a bare URL that
 * string carries the share prefix. Each click passes a fast-click check and the listener's
 * interceptClick before it is routed by view id.
 */
package com.ralvodor.timeline.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.holder.grid.ImageGridHelper;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.view.TextViewConsume;

import java.util.ArrayList;

public class ChatTextHolder extends TimelineViewHolder implements View.OnClickListener, TextViewConsume.OnSpanClickListener {

    private ImageGridHelper imageGrid;
    private ViewHelper helper;
    private TextView contentText;
    private TextView userNameText;
    private ImageView userIcon;
    private TimelineBean item;
    private int position;
    private View contentView;
    /**
     * Fixed prefix put before a shared bare URL, both in the displayed text and in the content
     * string given to long-press handlers.
     */
    private String shareHint = "我分享了一个不错的内容，一起来看看吧\n";
    /**
     * Plain content of the last bound item as chosen by bindContent; read by onLongPress.
     */
    private String content;

    public ChatTextHolder(View itemView) {
        super(itemView);
        imageGrid = new ImageGridHelper(getContext());
        helper = ViewHelper.from(itemView);
        contentText = (TextView) helper.findView(R.id.textContent);
        userNameText = (TextView) helper.findView(R.id.textUserName);
        userIcon = (ImageView) helper.findView(R.id.imgUserIcon);

    }

    @Override
    public void bind(int position, TimelineBean item) {
        this.position = position;
        this.item = item;

        ClassChatItemDataBean data = item.chatListBean.data;
        int type = item.chatListBean.type;
        userNameText.setText(titleFor(data, type));
        // Types 103, 104 and 105 allow a two-line title; every other type is limited to one line.
        userNameText.setMaxLines(type == 103 || type == 104 || type == 105 ? 2 : 1);

        // The hide marker needs a listener that allows hiding and a status of "3"; live items must
        // also have a video status of "3".
        boolean hideVisible = this.listener != null && this.listener.canHide() && "3".equals(data.status);
        if (item.isLiveItem()) {
            hideVisible = hideVisible && "3".equals(data.videoStatus);
        }

        // The item is set as a tag on the more button, the whole row and the avatar, and this
        // holder handles clicks on all three.
        helper.setVisible(R.id.tv_item_hide, hideVisible)
                .setVisible(R.id.tv_live_top, item.isLiveItem() && "1".equals(data.liveTop))
                .setVisible(R.id.timeline_item_more, item.showMoreButton())
                .setTag(R.id.timeline_item_more, item)
                .setOnClickListener(R.id.timeline_item_more, this)
                .setTag(R.id.timeline_item, item)
                .setOnClickListener(R.id.timeline_item, this)
                .setTag(R.id.imgUserIcon, item)
                .setOnClickListener(R.id.imgUserIcon, this);

        contentView = contentText;

        bindAvatar(helper, data, type);
        imageGrid.bind(helper.findView(R.id.chatlist_images), item, true, listener, this, position);
        bindContent(contentText, data);

        // New-recipe items share one click movement method that is not given this holder as
        // long-press listener; other items get a new long-press method on each bind, wired to
        // onLongPress.
        if (item.isNewRecipe()) {
            contentText.setMovementMethod(TextViewConsume.ClickLinkMovementMethod.getInstance());
        } else {
            contentText.setMovementMethod(TextViewConsume.LongPressLinkMovementMethod.newInstance().setListener(this));
        }
    }

    /**
     * 加载头像
     *
     * @param viewHelper 视图助手
     * @param data       数据
     * @param type       消息类型
     */
    private void bindAvatar(ViewHelper viewHelper, ClassChatItemDataBean data, int type) {
        // Types 2, 3 and 4 use fixed drawables, matching the fixed titles from titleFor; any other
        // type loads the sender's photo URL with the timeline suffix appended.
        Object avatarSrc;
        switch (type) {
            case 2:
                avatarSrc = R.drawable.timeline_icon_tongzhi;
                break;
            case 3:
                avatarSrc = R.drawable.timeline_icon_kecheng;
                break;
            case 4:
                avatarSrc = R.drawable.timeline_icon_shipu;
                break;
            default:
                avatarSrc = ImageUrlUtil.appendTimelineSuffix(data.photo);

        }
        loadImage(avatarSrc, userIcon);
    }

    /**
     * 名字显示：通知、作业、食谱显示固定标题，其余显示发布者昵称
     */
    private CharSequence titleFor(ClassChatItemDataBean data, int type) {
        CharSequence text;
        switch (type) {
            case 2:
                text = getContext().getString(R.string.timeline_notice);
                break;
            case 3:
                text = getContext().getString(R.string.timeline_homework);
                break;
            case 4:
                text = getContext().getString(R.string.timeline_mealPlan);
                break;
            default:
                text = data.nick;

        }
        return text;
    }

    /**
     * With no fcontent the raw content is formatted, or the view is hidden when content is empty
     * too; otherwise the text is rendered through a LinkBean filled from the item's link lists and
     * titles. Either way the content field is set for long presses.
     */
    private void bindContent(TextView contentText, ClassChatItemDataBean data) {
        if (TextUtils.isEmpty(data.fcontent)) {
            if (!TextUtils.isEmpty(data.content)) {
                contentText.setVisibility(View.VISIBLE);
                ExpressionUtil.getInstance(getContext())
                        .formatText(contentText, data.content);
            } else {
                contentText.setVisibility(View.GONE);
            }
            content = data.content;
        } else {
            contentText.setVisibility(View.VISIBLE);
            ExpressionUtil.LinkBean linkBean = new ExpressionUtil.LinkBean(data.links);
            linkBean.ilinks = data.ilinks;
            linkBean.ititle = data.ititle;
            linkBean.ficon = data.ficon;
            linkBean.ftitle = data.ftitle;
            String text;
            if (StringUtils.isUrl(data.content)) {
                text = shareHint + ((data.fcontent != null && data.fcontent.startsWith("#L")) ? data.fcontent : "#L0#");
                // Defaults are filled only when ClickUtil.isEmpty reports the list empty, so given
                // titles and links are kept.
                if (ClickUtil.isEmpty(linkBean.ftitle)) {
                    linkBean.ftitle = new ArrayList<>();
                    linkBean.ftitle.add("网页链接");
                }
                if (ClickUtil.isEmpty(linkBean.links)) {
                    linkBean.links = new ArrayList<>();
                    linkBean.links.add(data.content);
                }
                content = shareHint + data.content;
            } else {
                text = data.fcontent;
                content = data.content;
            }
            ExpressionUtil.getInstance(getContext()).formatTextWithLinkBean(contentText, text, linkBean);
        }

    }

    @Override
    public void onClick(View v) {
        // The fast-click check short-circuits, so interceptClick is not consulted for rapid repeat
        // taps.
        if (ClickUtil.isFastClick() || this.listener.interceptClick(this, this.position)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.timeline_item) {
            this.listener.onItemClick(getContext(), this.item);
        } else if (id == R.id.imgUserIcon) {
            this.listener.onUserClick(getContext(), this.item);
        } else if (id == R.id.timeline_item_more) {
            this.listener.onMoreClick(getContext(), this.item, this.position);
        }
    }

    @Override
    public void onClick(View view, int left, int top) {

    }

    /**
     * Sends the content string from bindContent, not the formatted display text, together with the
     * text view and the press position.
     */
    @Override
    public void onLongPress(View view, int x, int y) {
        if (this.listener != null) {
            this.listener.onLinkLongPress(contentView, content,  x, y);
        }
    }

    public interface CommentListener {
        void onItemClick(Context context, TimelineBean bean);

        void onMoreClick(Context context, TimelineBean bean, int position);

        void onUserClick(Context context, TimelineBean bean);

        void onTopicClick(Context context, TimelineBean bean, int position);

        void onShareClick(Context context, TimelineBean bean);
    }
}
