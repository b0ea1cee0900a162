package com.ralvodor.sharelibrary.events;

/**
 * Posted when the share list must be reloaded.
 */
public class ShareRefreshEvent {
}
