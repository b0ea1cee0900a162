/*
 * Second empty marker event, a type kept distinct from RefreshEvent.
 */
package com.ralvodor.event;

public class RefreshEvent2 {

	public RefreshEvent2() {
	}
}
