/*
 * Empty marker event, signalled purely by its class.
 */
package com.ralvodor.event;

public class GroupUpdateEvent {

    public GroupUpdateEvent() {
    }

}
