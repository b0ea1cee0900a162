package com.ralvodor.sharelibrary.model.event;

/**
 * Asks the contact lists to reload.
 */
public class ReloadContactsEvent {
}
