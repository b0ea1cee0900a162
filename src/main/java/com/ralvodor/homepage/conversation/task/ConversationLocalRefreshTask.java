/*
 * Applies a local conversation event to the shared ConversationCache inside an Rx pipeline and
 * returns the affected item for display. call receives an array holding the event and a Context.
 * It dispatches on the event type to load, update, add-or-update, clear-content, change-url or
 * change-title operations, then tags the result with that type. Most operations find the chat in
 * conversationItems through a probe item that holds only its chat id. They edit the cached object
 * in place, record its index in position, and adjust topChatIds when the pin state changes. Any
 * throwable, including the one raised when an operation yields null, is reported and turned into a
 * placeholder item with exception set to 1.
 */
package com.ralvodor.homepage.conversation.task;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.homepage.conversation.ConversationHelper;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.homepage.conversation.item.ConversationItem;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.AppLogger;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.Collections;

import rx.functions.Func1;

public class ConversationLocalRefreshTask extends ConversationItemFiller implements Func1 {

    /**
     * Rx map entry point; the argument must be an Object[] of {ConversationDataEvent, Context}.
     */
    @Override
    public Object call(Object object) {
        return refreshConversation((Object[]) object);
    }

    public ConversationItem refreshConversation(Object[] objs) {
        ConversationItem conversationItem = null;
        try {
            ConversationDataEvent conversationDataEvent = (ConversationDataEvent) objs[0];
            Context cx = (Context) objs[1];
            AppLogger.logInfo("ConverastionLocalRefreshTask", "thread--" + Thread.currentThread().getName());
            // Types other than 2, 5, 6, 7, 8 and 9 leave the item null; the field writes below
            // then throw, and the catch returns the exception item.
            if (conversationDataEvent.type == 2) {
                conversationItem = loadConversation(conversationDataEvent, cx);
            } else if (conversationDataEvent.type == 5) {
                conversationItem = updateConversation(conversationDataEvent, cx);
            } else if (conversationDataEvent.type == 6) {
                conversationItem = addOrUpdateConversation(conversationDataEvent, cx);
            } else if (conversationDataEvent.type == 7) {
                conversationItem = clearContent(conversationDataEvent);
            } else if (conversationDataEvent.type == 8) {
                conversationItem = updateConverUrl(conversationDataEvent);
            } else if (conversationDataEvent.type == 9) {
                conversationItem = updateTitleAndUrl(conversationDataEvent);
            }
            // resIcon is set to the event's count for every handled type, replacing whatever the
            // operation set.
            conversationItem.resIcon = conversationDataEvent.count;
            conversationItem.refreshEventType = conversationDataEvent.type;
        } catch (Throwable e) {
            // The error path casts objs[1] to Context as well.
            TrackCrypto.handleError((Context) objs[1], e);
            conversationItem = new ConversationItem();
            conversationItem.exception = 1;
        }
        return conversationItem;
    }

    /**
     * Builds a fresh item from the SDK conversation and its last message, then lets fillItem merge
     * it into the cache. Returns null when the chat id is empty or getConversation yields null.
     */
    public ConversationItem loadConversation(ConversationDataEvent converDataEvent, Context cx) {
        ConversationItem conversationItem = null;
        if (!TextUtils.isEmpty(converDataEvent.chatId)) {
            EMConversation conversation = EMChatManager.getInstance().getConversation(converDataEvent.chatId);
            if (conversation != null) {
                conversationItem = new ConversationItem();
                conversationItem.chatid = converDataEvent.chatId;
                if (!TextUtils.isEmpty(converDataEvent.title)) {
                    conversationItem.title = converDataEvent.title;
                }
                if (!TextUtils.isEmpty(converDataEvent.converUrl)) {
                    conversationItem.converurl = converDataEvent.converUrl;
                }
                conversationItem.showidentify = converDataEvent.showIdentify;
                EMMessage emMessage = conversation.getLastMessage();
                if (emMessage != null) {
                    conversationItem.setTimeString(emMessage.getMsgTime());
                    // Status is preset here; fillItem may later overwrite it from the same
                    // message.
                    conversationItem.status = emMessage.status.ordinal();
                }
                // preserveContent false, so the preview is generated from the last message;
                // emMessage may be null here, in which case fillItem skips its message steps.
                conversationItem = super.fillItem(cx, emMessage, converDataEvent.isGroup, conversationItem, false);
            }
        }
        return conversationItem;
    }

    /**
     * Handles pin, mute and url changes. A cached item is edited in place; otherwise a new item is
     * inserted at index topChatIds.size(). Returns null when the SDK lookup fails or yields null,
     * or when the insertion throws.
     */
    private ConversationItem addOrUpdateConversation(ConversationDataEvent converDataEvent, Context context) {
        EMConversation conversation = null;
        ConversationItem conversationItem = null;
        // Any failure from the SDK lookup is swallowed and treated like a missing conversation.
        try {
            conversation = EMChatManager.getInstance().getConversation(converDataEvent.chatId);
        } catch (Throwable e2) {
        }
        if (conversation != null) {
            conversationItem = new ConversationItem();
            conversationItem.chatid = converDataEvent.chatId;
            // Probe item with only chatid set, used just for the indexOf lookup.
            int position = ConversationCache.conversationItems.indexOf(conversationItem);
            if (position >= 0) {
                conversationItem = ConversationCache.conversationItems.get(position);
                // hasArrItem records whether the item was already in the list.
                conversationItem.hasArrItem = true;
                if ((converDataEvent.isTop)) {
                    // topChatIds holds each pinned chat id once, so its size counts pinned items;
                    // that size is later used as the insertion index.
                    if (!ConversationCache.topChatIds.contains(converDataEvent.chatId)) {
                        ConversationCache.topChatIds.add(converDataEvent.chatId);
                    }
                    conversationItem.toptime = converDataEvent.topTime;
                    conversationItem.top = 1;
                } else {
                    // Unpinning removes the id; removing an id that is not there leaves topChatIds
                    // unchanged.
                    ConversationCache.topChatIds.remove(conversationItem.chatid);
                    conversationItem.top = 0;
                    conversationItem.toptime = 0;
                }
                conversationItem.isinterruptionfree = converDataEvent.isInterruptionFree;
                if (!TextUtils.isEmpty(converDataEvent.converUrl)) {
                    conversationItem.converurl = converDataEvent.converUrl;
                }
                conversationItem.position = position;
            } else {
                if (converDataEvent.isTop) {
                    ConversationCache.topChatIds.add(converDataEvent.chatId);
                    conversationItem.toptime = converDataEvent.topTime;
                    conversationItem.top = 1;
                } else {
                    ConversationCache.topChatIds.remove(conversationItem.chatid);
                    conversationItem.top = 0;
                    conversationItem.toptime = 0;
                }
                // hasArrItem false records that the item was not in the list before this call.
                conversationItem.hasArrItem = false;
                conversationItem.isinterruptionfree = converDataEvent.isInterruptionFree;
                if (!TextUtils.isEmpty(converDataEvent.title)) {
                    conversationItem.title = converDataEvent.title;
                }
                if (!TextUtils.isEmpty(converDataEvent.converUrl)) {
                    conversationItem.converurl = converDataEvent.converUrl;
                }
                conversationItem.isgroup = converDataEvent.isGroup;
                conversationItem.setTimeString(System.currentTimeMillis());
                conversationItem.showidentify = converDataEvent.showIdentify;
                // Only group items get their group or user info filled here.
                if (conversationItem.isgroup) {
                    ConversationHelper.fillGroupOrUserInfo(context, conversationItem);
                }
                try {
                    int size = 0;
                    // The number of pinned ids sets the insertion index; with 3 ids in topChatIds
                    // the item is inserted at index 3. A pinned new chat has already been added
                    // above, so it counts itself.
                    if (ConversationCache.topChatIds != null) {
                        size = ConversationCache.topChatIds.size();
                    }
                    ConversationCache.conversationItems.add(size, conversationItem);
                    conversationItem.position = size;
                } catch (Exception e2) {
                    conversationItem = null;
                }
            }
        }
        return conversationItem;
    }

    /**
     * Like addOrUpdateConversation, but after each change it re-sorts the whole list by the items'
     * natural ordering instead of inserting at a computed index. Pinning here only sets top and
     * toptime; unpinning also removes the id from topChatIds. A missing item is appended and then
     * sorted into place, with its title taken from the event even when that title is empty.
     */
    public ConversationItem updateConversation(ConversationDataEvent converDataEvent, Context cx) {
        ConversationItem conversationItem = new ConversationItem();
        conversationItem.chatid = converDataEvent.chatId;
        int position = ConversationCache.conversationItems.indexOf(conversationItem);
        if (position >= 0) {
            conversationItem = ConversationCache.conversationItems.get(position);
            if (converDataEvent.isTop) {
                conversationItem.toptime = converDataEvent.topTime;
                conversationItem.top = 1;
            } else {
                ConversationCache.topChatIds.remove(conversationItem.chatid);
                conversationItem.top = 0;
                conversationItem.toptime = 0;
            }
            if (!TextUtils.isEmpty(converDataEvent.converUrl)) {
                conversationItem.converurl = converDataEvent.converUrl;
            }
            conversationItem.position = position;
            conversationItem.isinterruptionfree = converDataEvent.isInterruptionFree;
            // Sorting relies on ConversationItem being Comparable; position above holds the index
            // from before this sort.
            Collections.sort(ConversationCache.conversationItems);
        } else {
            if (converDataEvent.isTop) {
                conversationItem.toptime = converDataEvent.topTime;
                conversationItem.top = 1;
            } else {
                ConversationCache.topChatIds.remove(conversationItem.chatid);
                conversationItem.top = 0;
                conversationItem.toptime = 0;
            }
            conversationItem.setTimeString(System.currentTimeMillis());
            conversationItem.title = converDataEvent.title;
            if (!TextUtils.isEmpty(converDataEvent.converUrl)) {
                conversationItem.converurl = converDataEvent.converUrl;
            }
            conversationItem.isgroup = converDataEvent.isGroup;
            conversationItem.showidentify = converDataEvent.showIdentify;
            conversationItem.isinterruptionfree = converDataEvent.isInterruptionFree;
            if (conversationItem.isgroup) {
                ConversationHelper.fillGroupOrUserInfo(cx, conversationItem);
            }
            // Appended at the end; the sort on the next line moves it to its ordered place.
            ConversationCache.conversationItems.add(conversationItem);
            Collections.sort(ConversationCache.conversationItems);
        }
        return conversationItem;
    }

    /**
     * Returns the cached item with its url replaced and its index recorded. Returns null when the
     * chat id or url is empty or the chat is not cached.
     */
    public ConversationItem updateConverUrl(ConversationDataEvent converDataEvent) {
        ConversationItem conversationItem = null;
        if (!TextUtils.isEmpty(converDataEvent.chatId)) {
            ConversationItem tmpItem = new ConversationItem();
            tmpItem.chatid = converDataEvent.chatId;
            int position = ConversationCache.conversationItems.indexOf(tmpItem);
            if (position >= 0) {
                conversationItem = ConversationCache.conversationItems.get(position);
                if (!TextUtils.isEmpty(converDataEvent.converUrl)) {
                    conversationItem.converurl = converDataEvent.converUrl;
                    conversationItem.position = position;
                    return conversationItem;
                }
            }
        }
        return null;
    }

    /**
     * Needs both url and title to be non-empty; otherwise nothing changes and null is returned,
     * even for a cached chat.
     */
    public ConversationItem updateTitleAndUrl(ConversationDataEvent converDataEvent) {
        ConversationItem conversationItem = null;
        if (!TextUtils.isEmpty(converDataEvent.chatId)) {
            ConversationItem tmpItem = new ConversationItem();
            tmpItem.chatid = converDataEvent.chatId;
            int position = ConversationCache.conversationItems.indexOf(tmpItem);
            if (position >= 0) {
                conversationItem = ConversationCache.conversationItems.get(position);
                if (!TextUtils.isEmpty(converDataEvent.converUrl) && !TextUtils.isEmpty(converDataEvent.title)) {
                    conversationItem.converurl = converDataEvent.converUrl;
                    conversationItem.title = converDataEvent.title;
                    conversationItem.showidentify = converDataEvent.showIdentify;
                    conversationItem.position = position;
                    return conversationItem;
                }
            }
        }
        return null;
    }

    /**
     * Blanks the preview of a cached chat and returns it with its index. Returns null when the
     * list is null, the chat is not cached, or the lookup throws.
     */
    public ConversationItem clearContent(ConversationDataEvent converDataEvent) {
        try {
            if (ConversationCache.conversationItems == null) {
                return null;
            }
            ConversationItem tmpItem = new ConversationItem();
            tmpItem.chatid = converDataEvent.chatId;
            int position = ConversationCache.conversationItems.indexOf(tmpItem);
            if (position >= 0) {
                tmpItem = ConversationCache.conversationItems.get(position);
                tmpItem.content = "";
                tmpItem.position = position;
                return tmpItem;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

}
