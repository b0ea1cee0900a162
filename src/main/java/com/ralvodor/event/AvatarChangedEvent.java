/*
 * Event holding a content string, which stays null until setContent runs.
 */
package com.ralvodor.event;

public class AvatarChangedEvent {

    String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
