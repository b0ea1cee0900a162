/*
 * An event wrapping one EMMessage, set at construction and read through getMessage; the field is
 * package-private, so same-package code can replace it.
 */
package com.ralvodor.sharelibrary.model;

import com.easemob.chat.EMMessage;

/**
 * 群成员数量变化
 */

public class GroupMembersChangedEvent {

    EMMessage message;

    public GroupMembersChangedEvent(EMMessage message) {
        this.message = message;
    }

    public EMMessage getMessage() {
        return message;
    }
}
