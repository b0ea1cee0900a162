/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): the messages of one chat (a peer or a
 * group) on this device. All messages stay in the conversation's store; the newest PAGE of them
 * are "loaded" (getAllMessages), older ones come in through loadMoreMsgFromDB. Unread counts are
 * the received messages not yet read.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {

    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    static final int PAGE = 20;

    private final String userName;
    private final EMConversationType type;
    /** Every message of the chat, oldest first. */
    private final CopyOnWriteArrayList<EMMessage> store = new CopyOnWriteArrayList<>();
    /** The newest messages, loaded in memory, oldest first. */
    private final CopyOnWriteArrayList<EMMessage> loaded = new CopyOnWriteArrayList<>();
    private String extField = "";

    EMConversation(String userName, EMConversationType type) {
        this.userName = userName;
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type != EMConversationType.Chat;
    }

    public boolean getIsGroup() {
        return isGroup();
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }

    public int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : store) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    public void resetUnreadMsgCount() {
        for (EMMessage message : store) {
            message.unread = false;
        }
    }

    public void resetUnsetMsgCount() {
        resetUnreadMsgCount();
    }

    public void markAllMessagesAsRead() {
        resetUnreadMsgCount();
    }

    public void markMessageAsRead(String msgId) {
        getMessage(msgId, true);
    }

    /** Messages loaded in memory. */
    public int getMsgCount() {
        return loaded.size();
    }

    /** Messages in the store. */
    public int getAllMsgCount() {
        return store.size();
    }

    public List<EMMessage> getAllMessages() {
        return loaded;
    }

    public EMMessage getMessage(int position) {
        EMMessage message = loaded.get(position);
        message.unread = false;
        return message;
    }

    public EMMessage getMessage(String msgId) {
        return getMessage(msgId, true);
    }

    public EMMessage getMessage(String msgId, boolean markAsRead) {
        for (EMMessage message : store) {
            if (message.msgId.equals(msgId)) {
                if (markAsRead) {
                    message.unread = false;
                }
                return message;
            }
        }
        return null;
    }

    /** The position of the message among the loaded ones, or -1. */
    public int getMessagePosition(EMMessage message) {
        return loaded.indexOf(message);
    }

    public EMMessage getLastMessage() {
        return store.isEmpty() ? null : store.get(store.size() - 1);
    }

    public void addMessage(EMMessage message) {
        if (getMessage(message.msgId, false) != null) {
            return;
        }
        int i = store.size();
        while (i > 0 && store.get(i - 1).msgTime > message.msgTime) {
            i--;
        }
        store.add(i, message);
        if (i == store.size() - 1 || loaded.isEmpty() || loaded.get(0).msgTime <= message.msgTime) {
            int j = loaded.size();
            while (j > 0 && loaded.get(j - 1).msgTime > message.msgTime) {
                j--;
            }
            loaded.add(j, message);
        }
    }

    public void removeMessage(String msgId) {
        EMMessage message = getMessage(msgId, false);
        if (message != null) {
            store.remove(message);
            loaded.remove(message);
        }
    }

    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        List<EMMessage> older = new ArrayList<>();
        int end = store.size();
        for (int i = 0; i < store.size(); i++) {
            if (store.get(i).msgId.equals(startMsgId)) {
                end = i;
                break;
            }
        }
        for (int i = Math.max(0, end - pageSize); i < end; i++) {
            if (!loaded.contains(store.get(i))) {
                older.add(store.get(i));
            }
        }
        loaded.addAll(0, older);
        return older;
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return loadMoreMsgFromDB(startMsgId, pageSize);
    }

    public void clear() {
        store.clear();
        loaded.clear();
    }

    /** Drops the loaded page back to the newest PAGE messages, as when the chat is opened anew. */
    void reload() {
        loaded.clear();
        loaded.addAll(store.subList(Math.max(0, store.size() - PAGE), store.size()));
    }
}
