package com.ralvodor.event;

/**
 * Asks the screens that subscribe to it to close.
 */
public class FinishEvent {
    public String message;

    public FinishEvent() {
    }

    public FinishEvent(String message) {
        this.message = message;
    }
}
