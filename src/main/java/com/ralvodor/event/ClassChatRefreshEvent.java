/*
 * Empty marker event; subscribers act on its type, not its contents.
 */
package com.ralvodor.event;

public class ClassChatRefreshEvent {
}
