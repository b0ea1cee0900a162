package com.ralvodor.sharelibrary.event;

/**
 * Posted when the notice list must be reloaded.
 */
public class NotificationRefreshEvent {
}
