package com.ralvodor.homepage.conversation.task;

import android.content.Context;

import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.homepage.conversation.item.ConversationItem;
import com.ralvodor.tracker.device.TrackCrypto;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;

import rx.functions.Func1;

/**
 * Rx mapping step for a new (or offline) chat message; input is an Object[] of {EMNotifierEvent,
 * Context}. The item is keyed by the group (to) or the sender (from) and placed in the list by
 * fillItem, with the preview rebuilt from the message; a failure gives an item with exception = 1.
 */
public class ConversationNewMessageTask extends ConversationItemFiller implements Func1 {

    @Override
    public Object call(Object object) {
        Object[] objs = (Object[]) object;
        ConversationItem conversationItem;
        try {
            EMMessage emMessage = (EMMessage) ((EMNotifierEvent) objs[0]).getData();
            boolean isGroup = emMessage.getChatType() == EMMessage.ChatType.GroupChat;
            conversationItem = new ConversationItem();
            conversationItem.chatid = isGroup ? emMessage.getTo() : emMessage.getFrom();
            if (!isGroup) {
                conversationItem.title = emMessage.getStringAttribute("hx_nick", "");
            }
            if (ConversationCache.identifyChatIds.contains(conversationItem.chatid)) {
                conversationItem.showidentify = true;
            }
            conversationItem = fillItem((Context) objs[1], emMessage, isGroup, conversationItem, false);
        } catch (Throwable e) {
            TrackCrypto.handleError((Context) objs[1], e);
            conversationItem = new ConversationItem();
            conversationItem.exception = 1;
        }
        return conversationItem;
    }
}
