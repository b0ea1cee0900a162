/*
 * An event carrying a key, fixed at construction and exposed only through getKey, since no setter
 * exists.
 */
package com.ralvodor.sharelibrary.model;

public class NotificationReadEvent {
    public NotificationReadEvent(String key) {
        this.key = key;
    }

    private String key;

    public String getKey() {
        return key;
    }
}
