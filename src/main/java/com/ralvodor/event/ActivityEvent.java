/*
 * Event carrying an Activity; the no-argument constructor leaves getActivity returning null.
 */
package com.ralvodor.event;

import android.app.Activity;

public class ActivityEvent
{
	private Activity activity;

	public ActivityEvent()
	{
	}

	public ActivityEvent(Activity activity)
	{
		this.activity = activity;
	}

	public Activity getActivity()
	{
		return activity;
	}
}
