/*
 * Marker event without data; subscribers respond to its type.
 */
package com.ralvodor.event;

public class LogoutEvent {

	public LogoutEvent() {
	}
}
