package com.ralvodor.sharelibrary.event.contact;

/**
 * Asks the contact screens to update.
 */
public class ContactsUpdateEvent {
}
