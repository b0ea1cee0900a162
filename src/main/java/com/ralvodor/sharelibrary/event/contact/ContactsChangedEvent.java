package com.ralvodor.sharelibrary.event.contact;

/**
 * Posted when the contacts have changed.
 */
public class ContactsChangedEvent {
}
