/*
 * Empty marker event that subscribers tell apart purely by class.
 */
package com.ralvodor.event;

public class ChatRefreshEvent {
}
