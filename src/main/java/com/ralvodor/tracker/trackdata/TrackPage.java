package com.ralvodor.tracker.trackdata;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One page visit row. The private id only appears in toString, and both times stay 0 until set.
 */
@Table(a = "bltrackpage")
public class TrackPage {

	@Id
	private int id;

	@Column(a = "page_name")
	public String page_name = "";

	@Column(a = "start_time")
	public long start_time = 0;

	@Column(a = "end_time")
	public long end_time = 0;

	@Override
	public String toString() {
		return "trackpage content-->" + "id" + id + "==start_time-->" + start_time + "end_time-->" + end_time
				+ "page_name-->" + page_name;
	}

}
