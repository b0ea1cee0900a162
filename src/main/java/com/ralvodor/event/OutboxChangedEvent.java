package com.ralvodor.event;

/**
 * The outbox (unsent posts) changed.
 */
public class OutboxChangedEvent {
}
