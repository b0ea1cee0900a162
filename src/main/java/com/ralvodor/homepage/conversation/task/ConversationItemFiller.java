/*
 * Merges a conversation item with the shared ConversationCache list and a chat message, then
 * places it in that list. When an equal item is already cached, it takes the pin, mute and
 * identity flags from the cached copy, and also its time, title and url where its own are empty.
 * Otherwise the pin time and mute state come from the cache's lookups. It then reads the unread
 * count from the SDK conversation and sets the time and preview from the message. Next it inserts
 * or replaces the item relative to index topChatIds.size(). Last of all, drafts, recalls, received
 * messages and customer-service senders can override content, status and icon.
 */
package com.ralvodor.homepage.conversation.task;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.chat.message.ChatMessageHelper;
import com.ralvodor.helper.CustomerServiceManager;
import com.ralvodor.homepage.conversation.ConversationHelper;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.homepage.conversation.item.ConversationItem;
import com.ralvodor.util.AppLogger;
import com.ralvodor.wallet.R;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

public class ConversationItemFiller {

    /**
     * Mutates and returns the same item that was passed in. message may be null; then the time,
     * preview, status and icon are left as the earlier steps set them. preserveContent true keeps
     * the content the caller already built instead of generating a preview from the message.
     */
    public ConversationItem fillItem(Context cx, EMMessage message, boolean isGroup, ConversationItem item, boolean preserveContent) {
        item.isgroup = isGroup;
        boolean isOldItem = false;
        // Finds a cached item equal to this one; index stays -1 when there is none, and it is
        // reused below for set and remove.
        int index = ConversationCache.conversationItems.indexOf(item);
        if (index >= 0) {
            ConversationItem tmp = ConversationCache.conversationItems.get(index);
            item.top = tmp.top;
            item.toptime = tmp.toptime;
            item.isinterruptionfree = tmp.isinterruptionfree;
            item.showidentify = tmp.showidentify;
            // Falls back to the cached time only when this item has none and the cached item has
            // one.
            if (TextUtils.isEmpty(item.msgtime) && !TextUtils.isEmpty(tmp.msgtime)) {
                item.setTimeString(tmp.othertime);
            }
            if (TextUtils.isEmpty(item.title)) {
                item.setTitle(tmp.title);
            }
            if (TextUtils.isEmpty(item.converurl)) {
                item.converurl = tmp.converurl;
            }
            // Group or user info is filled only after the inherited fields are copied over.
            ConversationHelper.fillGroupOrUserInfo(cx, item);
        } else {
            // No cached item: a non-zero stored pin time marks the chat as pinned.
            long time = ConversationCache.getTopTime(item.chatid);
            if (time != 0) {
                item.toptime = time;
                item.top = 1;
            }
            boolean isInterrupt = ConversationCache.isInterruptionFree(item.chatid);
            if (isInterrupt) {
                item.isinterruptionfree = true;
            }
            ConversationHelper.fillGroupOrUserInfo(cx, item);
            // Here isOldItem true means the item was not found in the list, so it is inserted as
            // new below.
            isOldItem = true;
        }
        // getUnreadMsgCount is called with no null check, so an SDK conversation must exist for
        // chatid.
        EMConversation conversation = EMChatManager.getInstance().getConversation(item.chatid);
        item.unreadCount = conversation.getUnreadMsgCount();
        if (message != null) {
            item.setTimeString(message.getMsgTime());
            if (!preserveContent) {
                item.content = ConversationPreviewHelper.buildPreview(cx, message, item.chatid);
            }
        }
        // Non-pinned items are placed at this index, just after the pinned ids counted here. For
        // example, with 2 pinned chats an unpinned item goes to index 2.
        int size = ConversationCache.topChatIds.size();
        // isNew：1 新增，2 置顶项原位更新，0 移到置顶项之后
        int newState;
        if (true == isOldItem) {
            ConversationCache.conversationItems.add(size, item);
            newState = 1;
            item.topLastPosition = size;
            item.position = size;
        } else if (ConversationCache.topChatIds.contains(item.chatid)) {
            newState = 2;
            ConversationCache.conversationItems.set(index, item);
            item.topLastPosition = index;
            item.position = index;
        } else {
            newState = 0;
            // The old entry is removed before re-adding, so the list keeps one entry per chat.
            // position keeps the old index while topLastPosition holds the new one. For example,
            // an item at index 5 with 2 pinned chats gets position 5 and topLastPosition 2.
            ConversationCache.conversationItems.remove(index);
            ConversationCache.conversationItems.add(size, item);
            item.topLastPosition = size;
            item.position = index;
        }
        // A newly inserted pinned item registers its chat id, so the pinned count grows for later
        // inserts.
        if (isOldItem && item.top == 1) {
            ConversationCache.topChatIds.add(item.chatid);
        }
        item.isNew = newState;
        if (!TextUtils.isEmpty(item.title)) {
            item.newtitle = item.title.toString();
        }

        if (message != null) {
            AppLogger.logInfo("conver", "===" + message.getBooleanAttribute("hx_revoke_type", false) + "===" + ChatMessageHelper.isRecall(message));
            // Recalled messages replace the preview with the display text, even when
            // preserveContent is true.
            if (ChatMessageHelper.isRecall(message) || message.getBooleanAttribute("hx_revoke_type", false)) {
                item.content = ChatMessageHelper.getDisplayText(message);
            }
        }
        // A draft takes precedence over message content, resetting status to 0 and stamping the
        // current time; the message checks below can still change that status.
        if (!TextUtils.isEmpty(ConversationPreviewHelper.buildDraftPreview(item.chatid, cx))) {
            item.content = ConversationPreviewHelper.buildDraftPreview(item.chatid, cx);
            item.status = 0;
            item.setTimeString(System.currentTimeMillis());
        }
        String from;
        // Command messages leave the status alone; every other body copies the message's status
        // ordinal.
        if (null != message && !(message.getBody() instanceof CmdMessageBody)) {
            item.status = message.status.ordinal();
        }
        // Received messages end with status 0, whatever the line above set.
        if (null != message && message.direct == EMMessage.Direct.RECEIVE) {
            item.status = 0;
        }
        if (null != message) {
            from = message.getFrom();//判断是否是客服消息
            // Chats whose sender is a customer-service account get the dedicated icon.
            if (CustomerServiceManager.getInstance().isCustomerService(from)) {
                item.resIcon = R.drawable.online_kefu;
            }
        }
        return item;
    }
}
