/*
 * An event with no fields, so an instance carries only its type.
 */
package com.ralvodor.sharelibrary.model;

public class GroupChatCreatedEvent {

    public GroupChatCreatedEvent() {

    }

}
