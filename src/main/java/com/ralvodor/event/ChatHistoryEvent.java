/*
 * Empty marker event; posting it carries nothing beyond its type.
 */
package com.ralvodor.event;

public class ChatHistoryEvent {
}
