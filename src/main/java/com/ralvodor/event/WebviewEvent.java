/*
 * Event carrying an immutable string fn, exposed by getFn and quoted in toString.
 */
package com.ralvodor.event;

public class WebviewEvent {
	private final String fn;

	public WebviewEvent(String fn) {
		this.fn = fn;
	}

	public String getFn() {
		return fn;
	}

	@Override
	public String toString() {
		return "WebviewEvent{" +
				"fn='" + fn + '\'' +
				'}';
	}
}
