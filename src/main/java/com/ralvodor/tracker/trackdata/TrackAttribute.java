package com.ralvodor.tracker.trackdata;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(a = "bltrackattr")
public class TrackAttribute {

	@Id
	public int id;
	
	/**
	 * Holds the id of the owning TrackEvent row, linking this key/value pair to that event.
	 */
	@Column(a = "trackevent_id")
	public long trackevent_id;
	
	@Column(a = "attrkey")
	public String attrKey;
	
	@Column(a = "attrvalue")
	public String attrValue;
	
	public TrackAttribute() {
		
	}
}
