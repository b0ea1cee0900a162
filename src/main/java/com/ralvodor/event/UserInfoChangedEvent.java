/*
 * Marker event with no fields; subscribers react to its class.
 */
package com.ralvodor.event;

public class UserInfoChangedEvent
{

	public UserInfoChangedEvent()
	{
	}
}
