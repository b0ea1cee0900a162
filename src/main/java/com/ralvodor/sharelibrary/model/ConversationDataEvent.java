/*
 * A mutable event holding a conversation's display and state fields, from title and unread count
 * to pin time and a changed flag; no constructor sets them.
 */
package com.ralvodor.sharelibrary.model;

public class ConversationDataEvent {
    public int type;
    public String title;
    public int count;
    public String chatId;
    public String converUrl;
    public boolean showIdentify;
    public boolean isGroup;
    public boolean isTop;
    public long topTime;
    public boolean isInterruptionFree;
    public String userId;
    public boolean changed;
}
