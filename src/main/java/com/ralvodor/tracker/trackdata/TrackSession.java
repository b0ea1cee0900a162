/*
 * Maps a session row of bltracksession with start and end times, both 0 by default. sequenceid is
 * not stored in the table; it is filled only by setSequenceID.
 */
package com.ralvodor.tracker.trackdata;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "bltracksession")
public class TrackSession {

	@Id
	private int id;
	
	@Transient
	public long sequenceid;

	@Column(column = "start_time")
	public long start_time = 0;

	@Column(column = "end_time")
	public long end_time = 0;

	/**
	 * Copies the private id into sequenceid and returns it; a session whose id was never set
	 * yields 0.
	 */
	public long setSequenceID(){
		sequenceid = id;
		return sequenceid;
	}
	
	@Override
	public String toString() {
		return "tracksession content-->" + "id" + id + "==start_time-->" + start_time + "end_time-->" + end_time;
	}
}
