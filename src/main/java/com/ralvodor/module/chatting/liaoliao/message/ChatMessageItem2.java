/*
 * Renders a plain chat bubble for sent and received messages, picking the layout by message
 * direction. Sent messages show a sending spinner and an optional monitor notice. Received
 * messages show a semantic tip icon, and one static weak reference records which icon is
 * highlighted, so at most one icon across all items shows the highlight. The bubble text depends
 * on the message type, and text bodies get link formatting. A touch listener clears longPressed on
 * each press and onLongClick sets it, so a link is not opened when the touch that triggered it was
 * a long press.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.chat.message.ChatMessageHelper;
import com.ralvodor.module.chatting.R;
import com.ralvodor.module.chatting.report.ReportTracker;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.util.ExpressionUtil;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ChatMessageItem2 extends ChatMessageItem {

    /**
     * Shared by every instance, so highlighting one item's icon must first undo the previous one.
     * A weak reference does not keep the ImageView from being garbage collected.
     */
    private static WeakReference<ImageView> highlightedIcon;

    /**
     * Puts the normal drawable back on the last highlighted icon, if it is still reachable, and
     * empties the reference so a later bind no longer matches it.
     */
    public static void clearSemanticHighlight() {
        if (highlightedIcon != null) {
            ImageView icon = highlightedIcon.get();
            if (icon != null) {
                icon.setImageResource(R.drawable.bm_chatting_icon_semantic_tip);
            }
            highlightedIcon.clear();
        }
    }

    public ChatMessageItem2(EMMessage message) {
        super(message);
    }

    @Override
    public int getLayoutId() {
        // Only SEND uses the sent layout; every other direction gets the received layout.
        return data.direct == EMMessage.Direct.SEND ? R.layout.im_sent_message : R.layout.im_received_message;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        // The base binding runs first; the code below reads viewHolder and listener, which this
        // class never assigns itself.
        super.bindViewHolder(holder);
        if (data.direct == EMMessage.Direct.SEND) {
            // The spinner is visible only while the status is INPROGRESS.
            viewHolder.setVisible(R.id.pb_sending, data.status == EMMessage.Status.INPROGRESS);
            // The "" default makes a missing attribute behave like an empty one, which hides the
            // monitor row.
            String monitorInfo = data.getStringAttribute("hx_info_monitor_string", "");
            if (TextUtils.isEmpty(monitorInfo)) {
                viewHolder.setVisible(R.id.lin_info_monitor, false);
            } else {
                viewHolder.setVisible(R.id.lin_info_monitor, true)
                        .setText(R.id.tv_monitor_info, getFormattedString(R.string.bm_chat_monitor_info_tips, monitorInfo));
            }
        } else {
            ImageView icon = viewHolder.findView(R.id.iv_semantic);
            // isEmpty is called without a null check, so getSemanticText must return a non-null
            // string; an empty string hides the icon.
            String text = listener.getSemanticText(data);
            if (text.isEmpty()) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                ImageView highlight = null;
                if (highlightedIcon != null && highlightedIcon.get() != null) {
                    highlight = highlightedIcon.get();
                }
                // The match is by instance. A rebound icon shows the highlight only if it is the
                // exact ImageView held in the weak reference.
                if (highlight != null && highlight == icon) {
                    highlight.setImageResource(R.drawable.bm_chatting_icon_semantic_tip_highlight);
                } else {
                    icon.setImageResource(R.drawable.bm_chatting_icon_semantic_tip);
                }
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The old highlight is cleared before the new reference is stored; in the
                        // reverse order the clear would reset this very icon.
                        clearSemanticHighlight();
                        highlightedIcon = new WeakReference<>(icon);
                        icon.setImageResource(R.drawable.bm_chatting_icon_semantic_tip_highlight);
                        listener.onSemanticClick(getData(), text);
                        // The position is read at click time, not bind time, so it is current even
                        // if rows have moved since binding.
                        listener.onSemanticSelected(holder.getAdapterPosition());
                        ReportTracker.track(holder.getContext(), listener.getReportSource());
                    }
                });
            }
        }

        EMMessage.Type type = data.getType();
        if (type == EMMessage.Type.TXT) {
            TextView textView = viewHolder.findView(R.id.tv_chatcontent);
            // The listener only clears longPressed on ACTION_DOWN and returns false, so the text
            // view's own touch and link handling still run.
            textView.setOnTouchListener(touchListener2);
            // A non-empty display text replaces the body outright and skips expression and link
            // formatting.
            String overrideText = ChatMessageHelper.getDisplayText(data);
            if (!TextUtils.isEmpty(overrideText)) {
                textView.setText(overrideText);
            } else {
                TextMessageBody textMessageBody = (TextMessageBody) data.getBody();
                ExpressionUtil.getInstance(holder.getContext()).formatTextWithListener(textView, textMessageBody.getMessage(), new ExpressionUtil.LinkClickListener() {
                    @Override
                    public void onLinkClick(Context context, String text, Map<String, String> data) {
                        // Suppresses the link when a long press happened since the last
                        // ACTION_DOWN.
                        if (!longPressed) {
                            listener.openLink(text);
                        }
                    }
                });
            }
        } else if (type == EMMessage.Type.VIDEO) {
            // Non-text types show a fixed string resource instead of their content; any unlisted
            // type gets the default one.
            viewHolder.setTextRes(R.id.tv_chatcontent, R.string.chat_msg_video);
        } else if (type == EMMessage.Type.FILE) {
            viewHolder.setTextRes(R.id.tv_chatcontent, R.string.chat_msg_file);
        } else if (type == EMMessage.Type.LOCATION) {
            viewHolder.setTextRes(R.id.tv_chatcontent, R.string.chat_msg_location);
        } else {
            viewHolder.setTextRes(R.id.tv_chatcontent, R.string.chat_msg_default);
        }

        // Both the container and the text view get the long-click binding, so a long press on
        // either one opens the menu.
        bindLongClick(holder.itemView, viewHolder.findView(R.id.rel_content), this);
        bindLongClick(holder.itemView, viewHolder.findView(R.id.tv_chatcontent), this);
    }

    /**
     * Set on every long click and cleared on each ACTION_DOWN. The link callback reads it to tell
     * a tap from a long press.
     */
    private boolean longPressed;

    @Override
    public boolean onLongClick(View v) {
        // This is set before the listener check, so link suppression works even when no listener
        // is attached.
        longPressed = true;
        if (listener == null)
            return false;
        switch (v.getId()) {
            case R.id.rel_content:
            case R.id.tv_chatcontent:
                // A message sent and delivered less than 24 hours (86,400,000 ms) ago can also be
                // revoked; otherwise the entry stays null and the menu skips it.
                String revoke = null;
                if (data.direct == EMMessage.Direct.SEND
                        && data.status == EMMessage.Status.SUCCESS
                        && System.currentTimeMillis() - data.getMsgTime() < 24 * 60 * 60 * 1000) {
                    revoke = getString2(R.string.chatting_revoke);
                }
                // Received messages with request-answer enabled get copy, forward, request answer
                // and delete. All others get copy, forward, the possibly null revoke entry and
                // delete. Both arrays have four slots.
                String[] strings = getData().direct != EMMessage.Direct.SEND && listener.isRequestAnswerEnabled() ?
                        new String[]{
                                getString2(R.string.chatting_copy),
                                getString2(R.string.chatting_transmit),
                                getString2(R.string.chatting_request_answer),
                                getString2(R.string.chatting_delete)
                        } : new String[]{
                        getString2(R.string.chatting_copy),
                        getString2(R.string.chatting_transmit),
                        revoke,
                        getString2(R.string.chatting_delete)};
                showMenu(v.getContext(), strings);
                break;
        }
        // Any long click reaching here is consumed, even from a view id the switch does not
        // handle.
        return true;
    }

    private View.OnTouchListener touchListener2 = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    longPressed = false;
                    break;
            }

            // Returning false leaves the event unconsumed for the view's other handlers.
            return false;
        }

    };
}
