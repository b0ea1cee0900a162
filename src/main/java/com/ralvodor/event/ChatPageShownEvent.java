package com.ralvodor.event;

/**
 * Posted when a chat page is shown.
 */
public class ChatPageShownEvent {
}
