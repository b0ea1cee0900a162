/*
 * Event carrying one title string in a public field.
 */
package com.ralvodor.event;

public class VideoSelectedEvent
{
	public String title;

	public VideoSelectedEvent(String title)
	{
		this.title = title;
	}
}
