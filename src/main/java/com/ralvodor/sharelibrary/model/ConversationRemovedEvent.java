/*
 * An event carrying one text value, passed in at construction and publicly writable afterwards.
 */
package com.ralvodor.sharelibrary.model;

/**
 * 会话列表移除
 */

public class ConversationRemovedEvent {
    public String text;

    public ConversationRemovedEvent(String text) {
        this.text = text;
    }
}
