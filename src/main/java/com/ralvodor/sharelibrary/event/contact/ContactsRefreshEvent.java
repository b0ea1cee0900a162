package com.ralvodor.sharelibrary.event.contact;

/**
 * Asks the contact screens to refresh.
 */
public class ContactsRefreshEvent {
}
