/*
 * Marker event with no data, identified by subscribers through its class.
 */
package com.ralvodor.event;

public class WelcomeFinishEvent {
	public WelcomeFinishEvent() {
	}
}
