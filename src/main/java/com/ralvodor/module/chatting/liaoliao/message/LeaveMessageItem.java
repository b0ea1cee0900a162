/*
 * Shows a card message parsed from the ln JSON attribute, with a title, content, tail text and a
 * URL. The side of the card is chosen by comparing the sender's openId with the user's own, not by
 * the SDK direction. A tap on the card opens the URL through ProtocolRouter, and binding an
 * incoming card sends a read receipt.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.view.View;

import com.ralvodor.chat.message.ChatMessageHelper;
import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ProtocolRouter;
import com.easemob.chat.EMMessage;

import org.json.JSONObject;

public class LeaveMessageItem extends ChatMessageItem {

    private String title;
    private String content;
    private String url;
    private String tailText;
    private boolean sentByMe = false;

    public LeaveMessageItem(EMMessage message) {
        super(message);
        try {
            // Computed before the JSON is parsed, so a parse failure still leaves the side
            // correct.
            this.sentByMe = openId != null && ClickUtil.isEqual(openId, myOpenId);
            String ln = message.getStringAttribute("ln", "");
            // A missing ln gives an empty string, which makes JSONObject throw. The exception is
            // caught and all four fields stay null.
            JSONObject object = new JSONObject(ln);
            this.title = object.optString("title");
            this.content = object.optString("content");
            this.tailText = object.optString("tail_text");
            // optString returns an empty string for absent keys.
            this.url = object.optString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return sentByMe ? R.layout.im_sent_leave : R.layout.im_received_leave;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        // The parent's bind runs first; the lines below then overwrite the text, the content click
        // and the ack label.
        super.bindViewHolder(holder);
        EMMessage message = getData();
        viewHolder.setText(R.id.tv_title, title)
            .setText(R.id.tv_content, content)
            .setText(R.id.tv_tail_text, tailText)
            .setOnClickListener(R.id.rel_content, this);
        if (ackView != null) {
            // Unlike the parent, this applies in both directions and reads the acked state through
            // ChatIdUtils instead of the isAcked field.
            ackView.setVisibility((!isServiceSide && data.status == EMMessage.Status.SUCCESS && !(chatType == EMMessage.ChatType.GroupChat)) ? View
                .VISIBLE : View
                .INVISIBLE);
            ackView.setText(ChatIdUtils.isAcked(message) ? R.string.text_ack_msg : R.string.text_ack_msg_unread);
        }
        if (!sentByMe) {
            // A read receipt is sent on every bind of an incoming card.
            ChatMessageHelper.sendReadReceipt(message);
        }
    }

    public boolean isSentByMe() {
        return sentByMe;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rel_content) {
            // Runs after the parent's dispatch, so a content tap both notifies the listener, when
            // one is attached, and opens the card URL.
            ProtocolRouter.createIntent(v.getContext(), url);
        }
    }
}
