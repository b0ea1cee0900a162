/*
 * Second empty marker event, a type kept distinct from ExitEvent.
 */
package com.ralvodor.event;

public class ExitEvent2 {
	public ExitEvent2() {
	}
}
