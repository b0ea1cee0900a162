package com.ralvodor.event;

/**
 * Asks the home frame to request the client restart data again.
 */
public class ClientRestartEvent {
    private final String text;

    public ClientRestartEvent() {
        this(null);
    }

    public ClientRestartEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
