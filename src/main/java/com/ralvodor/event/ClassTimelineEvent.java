package com.ralvodor.event;

/**
 * Hands the chosen kindergarten or class to the class timeline screen.
 */
public class ClassTimelineEvent {
    public final Object data;

    public ClassTimelineEvent(Object data) {
        this.data = data;
    }
}
