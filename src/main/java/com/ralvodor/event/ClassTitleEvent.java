package com.ralvodor.event;

/**
 * The class name to show as the home title.
 */
public class ClassTitleEvent {
    public String title;

    public ClassTitleEvent() {
    }

    public ClassTitleEvent(String title) {
        this.title = title;
    }
}
