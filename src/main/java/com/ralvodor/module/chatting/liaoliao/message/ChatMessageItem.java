/*
 * Shows one chat message from the EaseMob SDK as a row in a tree adapter, as a sent or received
 * bubble. The adapter first calls attach, which hands over the click listener, a name resolver and
 * the service-side flag. bindViewHolder then fills in the timestamp, avatar, nickname, send status
 * and read-receipt label, and sends a read receipt for incoming messages. Taps on the avatar,
 * status icon and content go to the ChatActionListener. Menus and dialogs use the viewHolder
 * field, so they work only after a bind. Subclasses change the layout, the binding, the long-press
 * menu and the content-tap behaviour.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.module.chatting.R;
import com.ralvodor.module.chatting.helper.ChatNameResolver;
import com.ralvodor.module.chatting.liaoliao.ChatActionListener;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.sharelibrary.view.BottomDialog;
import com.ralvodor.util.AppLogger;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.lantemex.ImageLoadHelper;

import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.Date;

public class ChatMessageItem extends TreeItem<EMMessage> implements View.OnClickListener,
    View.OnLongClickListener {

    /**
     * 消息的时间戳
     */
    protected CharSequence timestamp;
    /**
     * 消息来源的人
     */
    protected String openId;
    /**
     * Set through setAvatarUrl, or resolved from the sender on the first bind; once it holds a
     * non-empty URL it is never looked up again.
     */
    protected String avatarUrl;
    /**
     * The most recently bound holder. confirmDelete reads its current adapter position when the
     * user confirms.
     */
    protected TreeViewHolder holder;
    protected ChatActionListener listener;
    protected final EMMessage.ChatType chatType;
    /**
     * Assigned in bindViewHolder; showMenu, getString2 and confirmDelete dereference it, so they
     * need a prior bind.
     */
    protected ViewHelper viewHolder;
    /**
     * Stays null when the bound layout has no tv_ack view; every use checks for this.
     */
    protected TextView ackView;

    /**
     * Read from preferences once, when the item is created, so later preference changes do not
     * reach existing items.
     */
    protected final String myOpenId = PrefsHelper.getString("openid", "");
    protected final String myUserName = PrefsHelper.getString("userName", "");

    /**
     * Comes from attach args[2]; on the service side the ack label is hidden and received avatars
     * get a local placeholder.
     */
    protected boolean isServiceSide;
    private String nickName;
    /**
     * May be null; the nickname and avatar lookups then fall back to an empty string.
     */
    private ChatNameResolver memberInfoProvider;
    /**
     * Created on the first showMenu call and reused after that, so only the options passed on that
     * first call are used.
     */
    private ChoicePopupWindow popupMenu;

    public ChatMessageItem(EMMessage message) {
        super(message);
        // Both lookups share one try, so a missing hx_openid also skips reading hx_nick, and both
        // fields stay null.
        try {
            openId = message.getStringAttribute("hx_openid");
            nickName = message.getStringAttribute("hx_nick");
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        this.chatType = message.getChatType();
        // Formatted once here, so a row keeps its relative time text until a new item is built.
        this.timestamp = DateUtils.getTimestampString(new Date(message.getMsgTime()));
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    protected static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    @Override
    public void attach(TreeAdapter adapter, Object... args) {
        super.attach(adapter, args);
        // The arguments are positional: [0] ChatActionListener, [1] ChatNameResolver, [2] Boolean.
        // Passing fewer than three, or a null third one, throws here.
        listener = (ChatActionListener) args[0];
        memberInfoProvider = (ChatNameResolver) args[1];
        isServiceSide = (boolean) args[2];
        if (memberInfoProvider == null) {
            AppLogger.logVerbose("Group member info provider is null");
        }
    }

    @Override
    public int getLayoutId() {
        return data.direct == EMMessage.Direct.SEND ? R.layout.im_sent_message : R.layout
            .im_received_message;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        this.holder = holder;
        int position = holder.getAdapterPosition();
        boolean fromMe = data.direct == EMMessage.Direct.SEND;
        boolean chat = data.getChatType() == EMMessage.ChatType.Chat;
        // The avatar gets no click listener when the row is a received message on the service
        // side.
        viewHolder =
            ViewHelper.from(holder.itemView).setVisible(R.id.timestamp, shouldShowTimestamp(position))
                .setText(R.id.timestamp, timestamp)
                .setOnClickListener(R.id.iv_userhead, (isServiceSide && !fromMe) ? null : this)
                .setOnClickListener(R.id.rel_content, this);
        ackView = viewHolder.findView(R.id.tv_ack);
        if (fromMe) {
            // The status icon doubles as the resend button and is shown only while ChatIdUtils
            // reports the message as unsent.
            viewHolder.setVisible(R.id.msg_status, ChatIdUtils.isUnsent(getData()))
                .setOnClickListener(R.id.msg_status, this);
        } else {
            // The nickname comes from the hx_nick attribute first, then from the resolver keyed by
            // sender, then an empty string. The result is stored, so later binds skip the
            // resolver.
            nickName = TextUtils.isEmpty(nickName) ? memberInfoProvider == null ? "" : memberInfoProvider.resolveNickName(getData().getFrom()) : nickName;
            TextView nickNameView = viewHolder.findView(R.id.tv_userid);
            if (nickNameView != null) {
                // In one-to-one chats the name label is hidden but still filled.
                nickNameView.setVisibility(chat ? View.GONE : View.VISIBLE);
                nickNameView.setText(nickName);
            }
        }
        // Same fallback order as the nickname: the stored URL, then the resolver, then an empty
        // string.
        avatarUrl = TextUtils.isEmpty(avatarUrl) ? memberInfoProvider == null ? "" : memberInfoProvider.resolveAvatarUrl(getData().getFrom()) : avatarUrl;
        ImageView avatarView = viewHolder.findView(R.id.iv_userhead);
        // A received message on the service side with no avatar URL is the only case that shows
        // the local online_kefu drawable.
        if (fromMe || !isServiceSide || !TextUtils.isEmpty(avatarUrl)) {
            ImageLoadHelper.displayImage(viewHolder.getContext(), avatarUrl, avatarView);
        } else {
            ImageLoadHelper.displayImageWithNothingPlaceholder(viewHolder.getContext(), R.drawable.online_kefu,
                avatarView);
        }
        EMMessage message = data;
        if (message.direct == EMMessage.Direct.SEND) {
            if (ackView != null) {
                // Shown only on the client side, for successfully sent, non-group messages; the
                // text switches on whether the peer has acknowledged.
                ackView.setVisibility(isServiceSide ? View.INVISIBLE :
                    (message.status == EMMessage.Status.SUCCESS && !(chatType == EMMessage.ChatType.GroupChat)) ? View.VISIBLE
                        : View.INVISIBLE);
                ackView.setText(message.isAcked ? R.string.text_ack_msg : R.string.text_ack_msg_unread);
            }
        } else {
            // Binding an unread incoming one-to-one message marks it read on the server.
            // ackMessage then sets isAcked, so later rebinds do not send it again.
            if (!message.isAcked && !(chatType == EMMessage.ChatType.GroupChat)) {
                ackMessage(message);
            }
        }
    }

    /**
     * Forwards a long press only when parent's own parent is a RecyclerView that is not scrolling.
     * A press during a fling or drag returns false, so no menu opens.
     */
    protected final void bindLongClick(final View parent, View child, final View.OnLongClickListener listener) {
        if (child != null) {
            child.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (parent != null && parent.getParent() != null && parent.getParent() instanceof RecyclerView) {
                        if (((RecyclerView) parent.getParent()).getScrollState() == RecyclerView.SCROLL_STATE_IDLE &&
                            listener != null) {
                            return listener.onLongClick(v);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 是否显示时间戳
     */
    protected boolean shouldShowTimestamp(int position) {
        // The first row always shows its time. For example, with the previous message at 10:00:00,
        // a message at 10:04:59 hides its time and one at 10:05:01 shows it.
        if (position == 0) {
            return true;
        }
        try {
            TreeItem item = adapter.getItem(position - 1);
            if (item instanceof ChatMessageItem) {
                EMMessage preMessage = (EMMessage) item.getData();
                // 5 × 60 × 1000 = 300,000 ms; the gap must be strictly greater than this.
                return data.getMsgTime() - preMessage.getMsgTime() > 5 * 60 * 1000;
            } else {
                // A previous row that is not a message row, such as an empty or notice item, makes
                // this row show its time.
                return true;
            }
        } catch (Exception e) {
            // Any failure while reading the previous row hides the timestamp instead of breaking
            // the bind.
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Without an attached listener, every tap is ignored, including resend.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_userhead) {
            listener.onAvatarClick(data, openId, nickName, avatarUrl);
        } else if (id == R.id.msg_status) {
            // Checks again at tap time, because the message may have been sent since the icon was
            // bound.
            if (ChatIdUtils.isUnsent(getData())) {
                listener.resend(data);
            }
        } else if (id == R.id.rel_content) {
            onContentClick(v, this, data);
        }
    }

    /**
     * Subclasses override this to replace the listener call; LinkMessageItem opens its URL
     * instead.
     */
    protected void onContentClick(View v, ChatMessageItem i, EMMessage d){
        listener.onContentClick(i,d);
    }

    /**
     * 弹出菜单
     */
    protected void showMenu(Context context, String[] options) {
        // The chosen text is compared with localized labels. Revoke uses endsWith, so a label that
        // adds text before the revoke word still matches.
        showMenu(context, options, new ChoicePopupWindow.OnChoiceListener() {

            @Override
            public void onClick(String text) {
                if (text.equals(getString2(R.string.chatting_delete))) {
                    confirmDelete();
                } else if (text.equals(getString2(R.string.chatting_copy))) {
                    listener.copy(data);
                } else if (text.equals(getString2(R.string.chatting_transmit))) {
                    listener.transmit(data);
                } else if (text.equals(getString2(R.string.chatting_request_answer))) {
                    listener.requestAnswer(data);
                } else if (text.endsWith(getString2(R.string.chatting_revoke))) {
                    listener.revoke(data);
                }
            }
        });
    }

    /**
     * With null options nothing is shown. The popup anchors on the bubble content, and the second
     * argument tells it whether the bubble is on the sent side.
     */
    protected void showMenu(Context context, String[] options, ChoicePopupWindow.OnChoiceListener listener) {
        if (options != null) {
            View anchor = viewHolder.findView(R.id.rel_content);
            if (popupMenu == null) {
                popupMenu = new ChoicePopupWindow(context, options);
            }
            popupMenu.setListener(listener);
            popupMenu.showAt(anchor, data.direct == EMMessage.Direct.SEND);
        }
    }

    protected void confirmDelete() {
        // Position 0 is the prompt and position 1 is the confirm entry; only position 1 deletes.
        ArrayList<String> items = new ArrayList<>();
        items.add("是否删除该条消息？");
        items.add("确定");
        BottomDialog.OnItemClickListener listener = new BottomDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 1:
                        // Uses the holder's adapter position at tap time, so rows inserted or
                        // removed after the bind do not shift the delete.
                        ChatMessageItem.this.listener.deleteMessage(holder.getAdapterPosition(), getData());
                        break;
                }
            }
        };
        final BottomDialog dialog = new BottomDialog(viewHolder.getContext(), items, listener, true) {
            @Override
            protected int getItemStyle(String content) {
                // Highlights only the confirm entry.
                return content.contains("确定") ? highlightStyle : normalStyle;
            }
        };
        dialog.show();
    }

    @Override
    public boolean onLongClick(View v) {
        // The base row uses no long press; subclasses return true once they show a menu.
        return false;
    }

    /**
     * 发送已读回执
     */
    protected void ackMessage(EMMessage message) {
        // Repeats the direction, unread and non-group checks, so direct callers follow the same
        // rules as bindViewHolder.
        if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
            && !(message.getChatType() == EMMessage.ChatType.GroupChat)) {
            try {
                EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                // Set only after the SDK call returns normally; on an exception it stays false,
                // and the next bind tries again.
                message.isAcked = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns this, so it can be chained right after the constructor.
     */
    public ChatMessageItem setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Resolves the string through the bound view's context, so it needs a prior bind.
     */
    protected String getString2(int id) {
        return viewHolder.getContext().getString(id);
    }

    protected String getFormattedString(int id, Object... args) {
        return viewHolder.getContext().getString(id, args);
    }

    /**
     * Two items are equal when they have the same runtime class and equal messages, where two null
     * messages also count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TreeItem that = (TreeItem) o;

        return (data == null) ? that.getData() == null : data.equals(that.getData());

    }
}
