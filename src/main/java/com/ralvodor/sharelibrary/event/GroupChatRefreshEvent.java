package com.ralvodor.sharelibrary.event;

/**
 * Posted when the group chat list must be reloaded.
 */
public class GroupChatRefreshEvent {
}
