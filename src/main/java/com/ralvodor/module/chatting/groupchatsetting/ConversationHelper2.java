package com.ralvodor.module.chatting.groupchatsetting;

import com.ralvodor.event.EventBus;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;

public class ConversationHelper2 {

    public static void updateConversationFlag(String id, boolean top) {

    }

    /**
     * Keeps ConversationCache.topChatIds in step with event.isTop before listeners receive the event.
     */
    public static void applyConversationChange(ConversationDataEvent event) {
        if (event.isTop) {
            ConversationCache.topChatIds.add(event.chatId);
        } else {
            ConversationCache.topChatIds.remove(event.chatId);
        }
        EventBus.post(event);
    }

    public static void postConversationEvent(ConversationDataEvent event) {
        EventBus.post(event);
    }

    // true when the conversation has a non-zero pin time
    public static boolean hasConversation(String id) {
        // A pin time of 0 means the conversation is not pinned.
        return ConversationCache.getTopTime(id) != 0L;
    }

}
