/*
 * Maps one row of the bltrackattr table: a single key/value string pair attached to an event
 * through trackevent_id.
 */
package com.ralvodor.tracker.trackdata;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "bltrackattr")
public class TrackAttribute {

	@Id
	public int id;
	
	/**
	 * Holds the id of the owning event row; TrackEvent.getAttributeList passes its own id to
	 * TrackDbHelper.getAttributes to read these rows back.
	 */
	@Column(column = "trackevent_id")
	public long trackevent_id;
	
	@Column(column = "attrkey")
	public String attrKey;
	
	@Column(column = "attrvalue")
	public String attrValue;
	
	public TrackAttribute() {
		
	}
}
