/*
 * Binds a chat-list timeline entry to its row and forwards taps to the listener held by the base
 * holder. bind stores the entry and shows its message text, which is empty when the chat bean or
 * its data is missing. It shows rel_container and view_bottom as opposites based on
 * isCornerBottom, so only one of the two tap targets is visible; both route to onClick.
 */
package com.ralvodor.timeline.holder;

import android.content.Context;
import android.view.View;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatListBean;
import com.ralvodor.timeline.bean.TimelineBean;

public class ChatListHolder extends TimelineViewHolder implements View.OnClickListener {

    private TimelineBean item;

    public ChatListHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, TimelineBean timelineBean) {
        this.item = timelineBean;
        ClassChatListBean itemBean = timelineBean.chatListBean;
        ViewHelper.from(itemView)
                .setText(R.id.textMesContent, (itemBean == null || itemBean.data == null) ? "" : itemBean.data.content)
                .setVisible(R.id.tv_icon_top_msg, timelineBean.isCornerTop)
                .setVisible(R.id.rel_container, !timelineBean.isCornerBottom)
                .setVisible(R.id.view_bottom, timelineBean.isCornerBottom)
                .setTag(R.id.rel_container, itemBean)
                .setOnClickListener(R.id.rel_container, this)
                .setOnClickListener(R.id.view_bottom, this);
    }


    @Override
    public void onClick(View view) {
        // Whichever of the two views was tapped, the entry saved by the latest bind is the one
        // reported.
        listener.onChatListClick(getContext(), item);
    }

    public interface ChatListListener {
        void onChatListClick(Context context, TimelineBean timelineBean);
    }
}
