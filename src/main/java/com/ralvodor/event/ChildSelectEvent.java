/*
 * Event carrying a KindergartenListEvent reference in a final field set at construction.
 */
package com.ralvodor.event;

import com.ralvodor.fragment.tab1.KindergartenListEvent;

public class ChildSelectEvent {


	public final KindergartenListEvent fragment;

	public ChildSelectEvent(KindergartenListEvent fragment) {
		this.fragment = fragment;
	}
}
