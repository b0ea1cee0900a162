/*
 * An event holding a chat id and a note, both null until assigned directly.
 */
package com.ralvodor.sharelibrary.model;

public class ConversationUpdateEvent {

    public String note;
    public String chatId;
}
