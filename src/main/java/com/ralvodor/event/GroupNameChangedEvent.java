package com.ralvodor.event;

/**
 * A chat group got a new name.
 */
public class GroupNameChangedEvent {
    public String groupName;

    public GroupNameChangedEvent(String groupName) {
        this.groupName = groupName;
    }
}
