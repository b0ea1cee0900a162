/*
 * Event carrying a single result code, which is -1 when the no-argument constructor builds it.
 */
package com.ralvodor.event;

public class ClassChangeEvent {
    public int resultCode = -1;

    public ClassChangeEvent() {
    }

    public ClassChangeEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "ClassChatListFinishEvent{" +
                "resultCode=" + resultCode +
                '}';
    }
}
