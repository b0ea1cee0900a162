/*
 * Caches the child views of one conversation row, finding each by id once when the holder is
 * created, so ConversationAdapter can bind items without repeated lookups. The row's root must
 * itself be a LinearLayout, and each view found by id must be of its cast type, or construction
 * throws ClassCastException.
 */
package com.ralvodor.homepage.conversation.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;

public class ConversationViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout root;
    public RelativeLayout container;
    public RoundedCornerImageView avatar;
    public ImageView statusIcon;
    public ImageView topIcon;
    public TextView contentText;
    public TextView deleteText;
    public TextView timeText;
    public TextView unreadDotText;
    public TextView titleText;
    public View dividerLine;
    public int extra;
    public ImageView interruptionFreeIcon;
    /**
     * A plain dot that ConversationAdapter shows instead of unreadDotText for muted conversations.
     */
    public View unreadDotLite;
    public ConversationViewHolder(View itemView) {
        super(itemView);
        // The inflated root is cast directly instead of being looked up by id.
        root = (LinearLayout) itemView;
        avatar = (RoundedCornerImageView) itemView.findViewById(R.id.image);
        statusIcon = (ImageView) itemView.findViewById(R.id.img_status);
        topIcon = (ImageView) itemView.findViewById(R.id.img_icon_top);
        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        deleteText = (TextView) itemView.findViewById(R.id.item_delete);
        unreadDotText = (TextView) itemView.findViewById(R.id.tv_num_dot);
        titleText = (TextView) itemView.findViewById(R.id.tv_title);
        timeText = (TextView) itemView.findViewById(R.id.tv_time);
        container = (RelativeLayout) itemView.findViewById(R.id.lin_container);
        interruptionFreeIcon = (ImageView) itemView.findViewById(R.id.img_interruption_free);
        unreadDotLite = itemView.findViewById(R.id.tv_num_dot_lite);
        dividerLine = itemView.findViewById(R.id.view_line);
    }
}
