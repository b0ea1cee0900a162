package com.ralvodor.sharelibrary.event;

/**
 * Posted when the group chat of the given conversation is gone for this user.
 */
public class GroupKickedOutEvent {

    private final String conversationId;

    public GroupKickedOutEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
