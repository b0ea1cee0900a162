/*
 * An event carrying a count; the no-argument constructor leaves count at zero.
 */
package com.ralvodor.sharelibrary.model;

public class ContactsEvent {
    public ContactsEvent() {
    }

    public ContactsEvent(int count) {
        this.count = count;
    }
    public int count;
}
