/*
 * Event holding a final KindergartenListEvent reference, built the same way as ChildSelectEvent.
 */
package com.ralvodor.event;

import com.ralvodor.fragment.tab1.KindergartenListEvent;

public class TabSwitchEvent
{

	public final KindergartenListEvent fragment;

	public TabSwitchEvent(KindergartenListEvent fragment)
	{
		this.fragment = fragment;
	}
}
