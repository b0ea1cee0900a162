/*
 * Marker event with no data, recognized by subscribers only through its type.
 */
package com.ralvodor.event;

public class ExitEvent {
	public ExitEvent() {
	}
}
