/*
 * Event pairing an integer result code with an optional Intent, both public and mutable.
 */
package com.ralvodor.event;

import android.content.Intent;

public class ChatResultEvent {
    /**
     * Stays -1 when the no-argument constructor is used, and data then stays null.
     */
    public int resultCode = -1;
    public Intent data;
    public ChatResultEvent() {
    }

    public ChatResultEvent(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public String toString() {
        return "UserHomeShowFinishEvent{" +
                "resultCode=" + resultCode +
                ", data=" + data +
                '}';
    }
}
