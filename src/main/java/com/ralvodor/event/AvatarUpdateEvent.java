/*
 * Event carrying a notice string, set at construction and publicly mutable.
 */
package com.ralvodor.event;

public class AvatarUpdateEvent {

    public String notice;

    public AvatarUpdateEvent(String notice) {
        this.notice = notice;
    }

}
