/*
 * Maps an event row of bltrackevent with start and end times and an event_id name. Its key/value
 * attributes travel in the in-memory attributes map. Attributes stored as TrackAttribute rows are
 * read back through TrackDbHelper using this event's id.
 */
package com.ralvodor.tracker.trackdata;

import com.ralvodor.tracker.manager.TrackDbHelper;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.HashMap;
import java.util.List;

@Table(name = "bltrackevent")
public class TrackEvent {

	/**
	 * The database does not generate this id, so it has to be set before the row is saved.
	 */
	@Id
	@NoAutoIncrement
	public long id;

	@Column(column = "start_time")
	public long start_time;

	@Column(column = "end_time")
	public long end_time;

	@Column(column = "event_id")
	public String event_id = "";

	public HashMap<String, String> attributes = new HashMap<String, String>();

	/**
	 * Returns null instead of throwing when the lookup fails, so callers must check for a null
	 * list.
	 */
	public List<TrackAttribute> getAttributeList() {
		List<TrackAttribute> list = null;
		try {
			list = TrackDbHelper.getInstance().getAttributes(id);
		} catch (Exception e) {
		}
		return list;
	}

	@Override
	public String toString() {
		return "trackevent content-->" + "id" + id + "==start_time-->" + start_time + "end_time-->" + end_time
				+ "event_name-->" + event_id;
	}
}
