/*
 * Shows a one-line notice instead of a bubble: either a revoke notice naming who withdrew a
 * message, or the text of the message attribute.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.easemob.chat.EMMessage;

public class CommandMessageItem extends ChatMessageItem {

    private String revokeText;

    public CommandMessageItem(EMMessage message) {
        super(message);
        // If the revoke flag is set, the actor is "我" (me) for sent messages, "对方" (the other
        // side) in one-to-one chats, and otherwise the hx_nick attribute.
        if (message.getBooleanAttribute("hx_revoke_type", false)) {
            this.revokeText = String.format("%s撤回了一条消息", message.direct == EMMessage.Direct.SEND ? "我" :
                (message.getChatType() == EMMessage.ChatType.Chat ? "对方" :
                    message.getStringAttribute("hx_nick", "")));
        } else {
            // Without the revoke flag, the text comes from the message attribute and is null when
            // that attribute is missing.
            revokeText = message.getStringAttribute("message", null);
        }
    }

    @Override
    public int getLayoutId() {
        // Uses the same received-notice layout for both directions.
        return R.layout.im_received_cmd;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        int position = holder.getAdapterPosition();
        // Skips the parent's bind, so holder, viewHolder and ackView stay unset, and no read
        // receipt or click handler is set up for this row.
        ViewHelper.from(holder.itemView).setVisible(R.id.timestamp, shouldShowTimestamp(position))
            .setText(R.id.timestamp, timestamp)
            .setText(R.id.tv_content, revokeText);
    }
}
