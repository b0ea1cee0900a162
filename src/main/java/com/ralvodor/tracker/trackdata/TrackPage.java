/*
 * Maps one page-visit row of bltrackpage: the page name with start and end times, both 0 until
 * set. The id is private, and toString is the only code here that reads it.
 */
package com.ralvodor.tracker.trackdata;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "bltrackpage")
public class TrackPage {

	@Id
	private int id;

	@Column(column = "page_name")
	public String page_name = "";

	@Column(column = "start_time")
	public long start_time = 0;

	@Column(column = "end_time")
	public long end_time = 0;

	@Override
	public String toString() {
		return "trackpage content-->" + "id" + id + "==start_time-->" + start_time + "end_time-->" + end_time
				+ "page_name-->" + page_name;
	}

}
