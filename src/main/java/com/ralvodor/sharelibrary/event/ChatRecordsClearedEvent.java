package com.ralvodor.sharelibrary.event;

/**
 * Posted when a chat's records have been cleared.
 */
public class ChatRecordsClearedEvent {
}
