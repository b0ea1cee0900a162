/*
 * Turns an SDK notifier event that carries a group-action or recall message into a conversation
 * item for the shared list. The Rx call passes {EMNotifierEvent, Context} to executeNotify.
 * executeNotify wraps buildNotifyItem and turns any throwable into an item with exception set to
 * 1. buildNotifyItem derives the chat id, title and display text from the message and drops
 * recalls that do not target the conversation's last message. It passes the rest to fillItem with
 * preserveContent true, so the text it built is kept.
 */
package com.ralvodor.homepage.conversation.task;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.chat.message.ChatMessageHelper;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.homepage.conversation.item.ConversationItem;
import com.ralvodor.tracker.device.TrackCrypto;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import rx.functions.Func1;

public class ConversationNotifyTask extends ConversationItemFiller implements Func1 {
    @Override
    public Object call(Object object) {
        return executeNotify((Object[]) object);
    }

    /**
     * Returns null for a null event or message, for a message that isGroupOrRecallAction rejects,
     * and for a recall whose target is not the latest message.
     */
    public ConversationItem buildNotifyItem(EMNotifierEvent event, Context cx) {
        if (event == null) {
            return null;
        }
        ConversationItem conversationItem = null;
        EMMessage emMessage = (EMMessage) event.getData();
        if (emMessage == null) {
            return null;
        }
        boolean isTransition = ChatMessageHelper.isGroupOrRecallAction(emMessage);
        if (!isTransition) {
            return null;
        }
        boolean isGroup = emMessage.getChatType() == EMMessage.ChatType.GroupChat ? true : false;
        conversationItem = new ConversationItem();
        // Group messages are keyed by their recipient, the group id; other messages are keyed by
        // their sender, titled with the hx_nick attribute.
        if (isGroup) {
            EMGroup group = EMGroupManager.getInstance().getGroup(emMessage.getTo());
            conversationItem.chatid = emMessage.getTo();

            String content = "";
            // Group messages here are assumed to carry a command body; any other body type makes
            // the cast throw, and executeNotify catches it.
            CmdMessageBody body = (CmdMessageBody) emMessage.getBody();
            // A group rename carries the new name in the group_name attribute. The name is also
            // written to the SDK group object, so later getGroup calls return it.
            if (body != null && body.action.equals("group_update_action")) {
                content = ChatMessageHelper.getDisplayAttribute(emMessage, "group_name");
                if (!TextUtils.isEmpty(content)) {
                    conversationItem.title = content;
                    conversationItem.newtitle = content;
                    if (group != null) {
                        group.setGroupName(conversationItem.title.toString());
                    }
                }
            } else if (group != null && !TextUtils.isEmpty(group.getGroupName())) {
                conversationItem.title = group.getGroupName();
            }
            conversationItem.content = ChatMessageHelper.getDisplayText(emMessage);

        } else {
            conversationItem.chatid = emMessage.getFrom();
            conversationItem.title = emMessage.getStringAttribute("hx_nick", "");
            conversationItem.content = ChatMessageHelper.getDisplayText(emMessage);
        }
        // A recall changes the list only when its msgId attribute equals the id of the
        // conversation's last message.
        if (ChatMessageHelper.isRecall(emMessage)) {
            EMConversation conversation = EMChatManager.getInstance().getConversation(conversationItem.chatid);
            if (conversation == null) {
                return null;
            }
            EMMessage lastMsg = conversation.getLastMessage();
            if (lastMsg == null) {
                return null;
            }
            String msgId = emMessage.getStringAttribute("msgId", null);
            if (!lastMsg.getMsgId().equals(msgId)) {
                return null;
            }
        }
        // Chats listed in identifyChatIds show the identity marker.
        if (ConversationCache.identifyChatIds.contains(conversationItem.chatid)) {
            conversationItem.showidentify = true;
        }
        // preserveContent true keeps the display text built above instead of a generated preview.
        conversationItem = super.fillItem(cx, emMessage, isGroup, conversationItem, true);
        return conversationItem;
    }

    /**
     * Any throwable, including a bad cast of either array slot, becomes an item with exception set
     * to 1 instead of breaking the Rx stream.
     */
    public ConversationItem executeNotify(Object[] objs) {
        ConversationItem conversationItem = null;
        try {
            conversationItem = buildNotifyItem((EMNotifierEvent) objs[0], (Context) objs[1]);
        } catch (Throwable e) {
            TrackCrypto.handleError((Context) objs[1], e);
            conversationItem = new ConversationItem();
            conversationItem.exception = 1;
        }
        return conversationItem;
    }

}
