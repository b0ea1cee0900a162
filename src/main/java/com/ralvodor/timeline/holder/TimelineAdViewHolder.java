/*
 * Shows an advertisement entry in the timeline: nickname, avatar, text with optional links, an
 * image grid and an optional tag label. bind tags the entry view and the close button with the
 * current item, and onClick reads the item back from those tags, so clicks act on whatever was
 * bound last. Closing tells AdListener first, then removes the item from the adapter's list and
 * refreshes it.
 */
package com.ralvodor.timeline.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.holder.grid.ImageGridHelper;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.view.TextViewConsume;

/**
 * 时间线广告信息 viewHolder 类
 *
 */
public class TimelineAdViewHolder extends TimelineViewHolder implements View.OnClickListener {

    /**
     * Created once in the constructor and bound again to chatlist_images on every bind.
     */
    private ImageGridHelper chatImages;

    private int position;

    private ImageView closeButton;
    private ImageView userIcon;
    private TextViewConsume content;
    private TextView userName,adFlag;
    /**
     * This is the inner timeline_item view, not the holder's root; it hides the inherited
     * itemView, which bind still reaches through super.
     */
    private View itemView;

    public TimelineAdViewHolder(View itemView) {
        super(itemView);
        chatImages = new ImageGridHelper(getContext());

        userIcon = (ImageView) itemView.findViewById(R.id.imgUserIcon);
        userName = (TextView) itemView.findViewById(R.id.textUserName);
        content = (TextViewConsume) itemView.findViewById(R.id.textContent);
        closeButton = (ImageView) itemView.findViewById(R.id.iv_close);
        adFlag = (TextView) itemView.findViewById(R.id.tv_ad_flag);

        // The close handler reads its item from the view tag, so bind has to tag closeButton.
        userIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        this.itemView = itemView.findViewById(R.id.timeline_item);
        this.itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (listener.interceptClick(this, position)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.timeline_item) {
            Context context = v.getContext();
            TimelineBean tag = (TimelineBean) v.getTag();
            listener.onItemClick(context, tag);
        } else if (id == R.id.iv_close) {
            // The item comes from the tag set in bind and the position from the field saved there,
            // and the listener hears of the close before the item is removed.
            TimelineBean item = (TimelineBean) v.getTag();
            listener.onCloseClick(v.getContext(), item, position);
            // Removing the item shifts every later index, so the whole list is refreshed rather
            // than a single row.
            item.removeFrom(adapter.getItems());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bind(int position, TimelineBean item) {

        this.position = position; // 条目索引

        ViewHelper h = ViewHelper.from(super.itemView);
        chatImages.bind(h.findView(R.id.chatlist_images), item, true, listener, this, position);      // 图片列表

        // Both tags are rewritten on each bind, so a recycled view never reports an older item.
        itemView.setTag(item);
        closeButton.setTag(item);

        ClassChatItemDataBean data = item.chatListBean.data;
        userName.setText(data.nick);                                // 用户昵称
        loadImage(data.photo, userIcon);               // 用户头像
        bindContent(content, data);                                 // 文本内容
        if (!TextUtils.isEmpty(data.tab)) {                         // tag标签
            adFlag.setVisibility(View.VISIBLE);
            adFlag.setText(data.tab);
        } else {
            // GONE rather than INVISIBLE, so an empty tag takes up no space.
            adFlag.setVisibility(View.GONE);
        }
    }


    /**
     * 设置文本内容显示
     */
    private void bindContent(TextView view, ClassChatItemDataBean data) {

        // Without fcontent, the plain content is formatted. Otherwise fcontent is shown with its
        // links, link titles and icon packed into a LinkBean.
        if (TextUtils.isEmpty(data.fcontent)) {
            ExpressionUtil.getInstance(getContext()).formatText(view, data.content);
        } else {
            ExpressionUtil.LinkBean bean = new ExpressionUtil.LinkBean(data.links);
            bean.ilinks = data.ilinks;
            bean.ititle = data.ititle;
            bean.ficon = data.ficon;
            bean.ftitle = data.ftitle;

            ExpressionUtil.getInstance(getContext()).formatTextWithLinkBean(view, data.fcontent, bean);
        }
    }

    /**
     * Implemented through TimelineItemListener. onItemClick gets the tapped entry, and
     * onCloseClick gets the entry and its position before removal.
     */
    public interface AdListener {

        void onItemClick(Context context, TimelineBean item);

        void onCloseClick(Context context, TimelineBean item, int position);
    }

}
