package com.ralvodor.sharelibrary.model.event;

/**
 * Asks the contact lists to refresh.
 */
public class RefreshContactsEvent {
}
