package com.ralvodor.event;

/**
 * Asks the unread counters to refresh.
 */
public class UnreadCountEvent {
}
