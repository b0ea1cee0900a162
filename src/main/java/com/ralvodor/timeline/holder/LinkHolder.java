/*
 * Binds a shared-link timeline row: sender name and avatar, a link card with a title and preview
 * image, and optional extra text. bind splits the content into a title and a URL, stores the URL
 * as a tag on the card container, and onClick reads it back from that tag to pass to the listener.
 * Position and item are kept in fields for the click and long-press callbacks.
 */
package com.ralvodor.timeline.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.ImageLoadHelper;

public class LinkHolder extends TimelineViewHolder implements View.OnClickListener, TextViewConsume.OnSpanClickListener {

    private ViewHelper helper;
    private ImageView userIcon;
    private TextView contentText;
    private TimelineBean item;
    private int position;
    /**
     * Passed twice to ImageLoadHelper as the placeholder images for the link preview.
     */
    private int defaultIcon = R.drawable.timeline_link_icon;
    /**
     * 文字内容视图
     */
    private View contentView;

    public LinkHolder(View itemView) {
        super(itemView);
        helper = ViewHelper.from(itemView);
        userIcon = (ImageView) helper.findView(R.id.imgUserIcon);
        contentText = (TextView) helper.findView(R.id.textContent);
    }

    @Override
    public void bind(int position, TimelineBean item) {
        this.position = position;
        this.item = item;
        ClassChatItemDataBean data = item.chatListBean.data;

        loadImage(data.photo, userIcon);
        // Only the whole row gets the item as a tag; the more button and avatar just get this
        // holder as listener, and onClick reads this.item for them.
        helper.setText(R.id.textUserName, data.nick)
                .setImageUrl(R.id.iv_link_icon, data.photo)
                .setVisible(R.id.tv_item_hide, listener != null && listener.canHide() && "3".equals(data.status))
                .setVisible(R.id.timeline_item_more, item.showMoreButton())
                .setTag(R.id.timeline_item, item)
                .setOnClickListener(R.id.timeline_item, this)
                .setOnClickListener(R.id.timeline_item_more, this)
                .setOnClickListener(R.id.imgUserIcon, this);

        contentView = contentText;

        String linkUrl, vpClist;
        // Start values: the first preview picture and the first link, or empty strings when those
        // lists are empty.
        vpClist = ClickUtil.isEmpty(data.vpics) ? "" : data.vpics.get(0);
        linkUrl = ClickUtil.isEmpty(data.links) ? "" : data.links.get(0);

        String title;
        String content = data.content;
        if (content != null) {
            int idx = content.lastIndexOf("http://");
            if (idx == -1) {
                idx = content.lastIndexOf("https://");
            }

            if (idx == -1) {
                idx = content.lastIndexOf("ibeiliao://");
            }
            linkUrl = idx == -1 ? (StringUtils.isUrl(linkUrl) ? linkUrl : "") : content.substring(idx);
            title = idx == -1 ? content : content.substring(0, idx).replaceAll("\n", "");
        } else {
            // Null content shows a fixed empty-link string as the title.
            linkUrl = StringUtils.isUrl(linkUrl) ? linkUrl : "";
            title = getContext().getString(com.ralvodor.sharelibrary.R.string.timeline_link_empty);
        }

        helper.setText(R.id.tv_link_text, title)
                .setOnClickListener(R.id.container, this);
        // onClick reads this tag back, so the container opens the URL chosen by the latest bind,
        // possibly an empty string.
        helper.findView(R.id.container).setTag(R.id.tv_tag, linkUrl);

        ImageView ivEffect = (ImageView) helper.findView(R.id.iv_link_icon);
        ImageLoadHelper.displayImageWithPlaceholder(getContext(), defaultIcon, defaultIcon, ImageUrlUtil.appendTimelineSuffix(vpClist), ivEffect);


        // Extra text is shown only when non-empty; it is also what onLongPress passes to the
        // listener.
        if (!TextUtils.isEmpty(data.extraContent)) {
            contentText.setVisibility(View.VISIBLE);
            ExpressionUtil.getInstance(getContext()).formatText(contentText, data.extraContent);
        } else {
            contentText.setVisibility(View.GONE);
        }
        contentText.setMovementMethod(TextViewConsume.LongPressLinkMovementMethod.newInstance().setListener(this));
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick() || this.listener.interceptClick(this, this.position)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.container) {
            String url = (String) v.getTag(R.id.tv_tag);
            this.listener.onContentAction(getContext(), this.item, url);
        } else if (id == R.id.imgUserIcon) {
            this.listener.onUserClick(getContext(), this.item);
        } else if (id == R.id.timeline_item_more) {
            this.listener.onMoreClick(getContext(), this.item, this.position);
        }
    }

    @Override
    public void onClick(View view, int left, int top) {

    }

    @Override
    public void onLongPress(View view, int x, int y) {
        if (this.listener != null) {
            this.listener.onLinkLongPress(this.contentView, this.item.chatListBean.data.extraContent, x, y);
        }
    }
}
