/*
 * Empty marker event, matched by subscribers on its type alone.
 */
package com.ralvodor.event;

public class ChatListRefreshEvent {
}
