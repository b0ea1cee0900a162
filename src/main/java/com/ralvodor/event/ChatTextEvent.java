/*
 * Event with one public text field, left null until a caller assigns it.
 */
package com.ralvodor.event;

public class ChatTextEvent {

	public String text;

}
