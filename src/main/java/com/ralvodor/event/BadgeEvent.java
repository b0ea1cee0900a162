package com.ralvodor.event;

/**
 * The badge text of the home tab bar; an empty text hides the badge.
 */
public class BadgeEvent {
    private final Object text;

    public BadgeEvent(Object text) {
        this.text = text;
    }

    public Object getText() {
        return text;
    }

    @Override
    public String toString() {
        return "BadgeEvent{text=" + text + '}';
    }
}
