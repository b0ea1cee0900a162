package com.ralvodor.sharelibrary.model;

import com.easemob.chat.EMMessage;

/**
 * No constructor; fields hold Java defaults of 0, false and null until set.
 */
public class ConversationDataEvent {
    public int type;
    public String title;
    public String subtitle;
    public String extra;
    public long timestamp;
    public int count;
    public boolean visible;
    public boolean enabled;
    public boolean pinned;
    public boolean selected;
    public EMMessage message;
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
