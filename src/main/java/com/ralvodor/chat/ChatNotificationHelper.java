/*
 * Builds the text, sender label, id and tap intent for chat notifications by implementing the
 * ChatSessionManager provider callbacks. Both summary methods read the message's hx_nick and
 * hx_openid attributes, look the sender up in the current user's ChatUserTable, and keep the match
 * in the chatUser field. getClickIntent later reads that field, so it reflects whichever message
 * was summarized last and should be called after a summary of the same message.
 */
package com.ralvodor.chat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.sharelibrary.constants.IntentKeys;
import com.ralvodor.sharelibrary.bean.NotificationEventTrackBean;
import com.ralvodor.wallet.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class ChatNotificationHelper implements ChatSessionManager.ChatNotificationProvider {
    private Context context;
    private int friendCount = 0;
    /**
     * Last sender found by a summary call, shared with getClickIntent; null until a lookup
     * succeeds.
     */
    private ChatUser chatUser = null;

    public ChatNotificationHelper(Context context) {
        this.context = context;
    }

    @Override // com.ralvodor.chat.ChatSessionManager.ChatNotificationProvider
    public String getSimpleSummary(EMMessage message) {
        String content;
        EMMessage.ChatType chatType = message.getChatType();
        if (chatType == EMMessage.ChatType.Chat) {
            message.getFrom();
        } else if (chatType == EMMessage.ChatType.GroupChat) {
            message.getTo();
        }
        String nick = message.getStringAttribute("hx_nick", "");
        String userId = message.getStringAttribute("hx_openid", "");
        // When no table is returned, no lookup happens and chatUser keeps whatever an earlier call
        // stored.
        ChatUserTable chatUserTable = UserDbHelper.openForCurrentUser(this.context);
        if (chatUserTable != null) {
            this.chatUser = chatUserTable.findUserByUserId(userId);
            if (this.chatUser != null) {
                // The stored user takes the message's nick as-is, even when empty, because the
                // fallback below changes only the local string.
                this.chatUser.setNick(nick);
            }
        }
        // A missing or empty nick is replaced by a generic placeholder meaning a contact.
        if (TextUtils.isEmpty(nick)) {
            nick = "一个联系人";
        }
        switch (message.getType()) {
            case TXT:
                // Only text messages show their own body, and the cast assumes TXT messages carry
                // a TextMessageBody. Other types map to fixed phrases, with a generic phrase for
                // any unlisted type.
                content = ((TextMessageBody) message.getBody()).getMessage();
                break;
            case IMAGE:
                content = "发来一张图片";
                break;
            case VOICE:
                content = "发来一段语音";
                break;
            case LOCATION:
                content = "发来一个地理位置";
                break;
            case VIDEO:
                content = "发来一段视频";
                break;
            case FILE:
                content = "发来一个文件";
                break;
            default:
                content = "发来一条消息";
                break;
        }
        return nick + ": " + content;
    }

    @Override // com.ralvodor.chat.ChatSessionManager.ChatNotificationProvider
    public String getMultiMessageSummary(EMMessage message, int friendCount, int messageCount) {
        this.friendCount = friendCount;
        // For example, friendCount 2 and messageCount 5 give "2个朋友发来了5条消息".
        return friendCount + "个朋友发来了" + messageCount + "条消息";
    }

    @Override // com.ralvodor.chat.ChatSessionManager.ChatNotificationProvider
    public String getSenderName(EMMessage message) {
        String sender = message.getStringAttribute("hx_nick", "");
        // Without a nick, the sender shown is the application's label from PackageManager.
        if (TextUtils.isEmpty(sender)) {
            PackageManager pm = this.context.getPackageManager();
            sender = (String) pm.getApplicationLabel(this.context.getApplicationInfo());
        }
        return sender;
    }

    @Override // com.ralvodor.chat.ChatSessionManager.ChatNotificationProvider
    public String getMessageSummary(EMMessage message) {
        String content;
        EMMessage.ChatType chatType = message.getChatType();
        String username = "";
        // Single chats key the conversation by sender and group chats by the group id in To; any
        // other chat type leaves username empty.
        if (chatType == EMMessage.ChatType.Chat) {
            username = message.getFrom();
        } else if (chatType == EMMessage.ChatType.GroupChat) {
            username = message.getTo();
        }
        String nick = message.getStringAttribute("hx_nick", "");
        String userId = message.getStringAttribute("hx_openid", "");
        ChatUserTable chatUserTable = UserDbHelper.openForCurrentUser(this.context);
        if (chatUserTable != null) {
            this.chatUser = chatUserTable.findUserByUserId(userId);
            if (this.chatUser != null) {
                this.chatUser.setNick(nick);
            }
        }
        if (TextUtils.isEmpty(nick)) {
            nick = "一个联系人";
        }
        switch (message.getType()) {
            case TXT:
                content = ((TextMessageBody) message.getBody()).getMessage();
                break;
            case IMAGE:
                content = "发来一张图片";
                break;
            case VOICE:
                content = "发来一段语音";
                break;
            case LOCATION:
                content = "发来一个地理位置";
                break;
            case VIDEO:
                content = "发来一段视频";
                break;
            case FILE:
                content = "发来一个文件";
                break;
            default:
                content = "发来一条消息";
                break;
        }
        // The unread count comes from the SDK conversation for that username, and a missing
        // conversation counts as zero.
        EMConversation emConversation = EMChatManager.getInstance().getConversation(username);
        int unreadCount = 0;
        if (emConversation != null) {
            unreadCount = emConversation.getUnreadMsgCount();
        }
        // With 3 unread, nick N and text "hi", the result is "[3条]N:hi" with no space after the
        // colon; with 0 or 1 unread it is "N: hi".
        return unreadCount > 1 ? "[" + unreadCount + "条]" + nick + ":" + content : nick + ": " + content;
    }

    @Override // com.ralvodor.chat.ChatSessionManager.ChatNotificationProvider
    public String getAppName(EMMessage message) {
        return this.context.getString(R.string.app_name);
    }

    @Override // com.ralvodor.chat.ChatSessionManager.ChatNotificationProvider
    public int getNotificationId(EMMessage message) {
        // Every message gets notification id 0, so all notifications share one id.
        return 0;
    }

    @Override // com.ralvodor.chat.ChatSessionManager.ChatNotificationProvider
    public Intent getClickIntent(EMMessage message) {
        Intent intent = new Intent();
        // Without a stored user or its imid, the tap goes to the home screen flagged
        // Class=ChatHome; otherwise it goes to the chat screen.
        if (this.chatUser == null || this.chatUser.getImid() == null) {
            VersionRouter.routeToHome(this.context, intent);
            intent.putExtra("Class", "ChatHome");
        } else {
            // The conversation id fills both userId and imid, while name and avatar come from the
            // stored user.
            String to = ChatIdUtils.getConversationId(message);
            intent.putExtra("userId", to);
            intent.putExtra("showName", this.chatUser.getNick());
            intent.putExtra("toAvatar", this.chatUser.getHeadIcon());
            intent.putExtra("imid", to);
            NotificationEventTrackBean notificationEventTrackBean = new NotificationEventTrackBean();
            notificationEventTrackBean.classType = "chat";
            intent.putExtra("NotificationEventTrackBean", notificationEventTrackBean);
            // Chat type travels as its enum ordinal, so the receiver must decode it against the
            // same EMMessage.ChatType order.
            intent.putExtra(IntentKeys.CHAT_TYPE_INT_KEY, message.getChatType().ordinal());
            VersionRouter.routeToChatting(this.context, intent);
        }
        return intent;
    }
}
