/*
 * Collects a reply's fields for a timeline row through chained setters. The row itself is fixed at
 * construction, while itemPosition and replyPosition stay -1 until set.
 */
package com.ralvodor.timeline.bean;

import java.io.Serializable;

public class TimelineReplyBean implements Serializable {

	/**
	 * Final, so one instance always refers to the row it was created for.
	 */
	public final TimelineBean bean;
	public int  kid;//幼儿编号
	public int  checkinid;//签到编号
	public long timelineid;//动态编号
	public String content;//评论内容
	public int  sourcetype;	//评论对象类型
	public String sourceid;	//评论对象编号
	public long quoteid;	//回复原评论编号
	public String vpic;
	public String size;
	/**
	 * -1 means no position was set.
	 */
	public int itemPosition = -1;
	public int replyPosition = -1;

	public TimelineReplyBean(TimelineBean bean) {
		this.bean = bean;
	}

	/**
	 * Each setter returns this, so calls chain, e.g. new
	 * TimelineReplyBean(row).setContent(text).setQuoteid(id).
	 */
	public TimelineReplyBean setKid(int kid) {
		this.kid = kid;
		return this;
	}

	public TimelineReplyBean setCheckinid(int checkinid) {
		this.checkinid = checkinid;
		return this;
	}

	public TimelineReplyBean setTimelineid(long timelineid) {
		this.timelineid = timelineid;
		return this;
	}

	public TimelineReplyBean setContent(String content) {
		this.content = content;
		return this;
	}

	public TimelineReplyBean setSourcetype(int sourcetype) {
		this.sourcetype = sourcetype;
		return this;
	}

	public TimelineReplyBean setSourceid(String sourceid) {
		this.sourceid = sourceid;
		return this;
	}

	public TimelineReplyBean setQuoteid(long quoteid) {
		this.quoteid = quoteid;
		return this;
	}

	public TimelineReplyBean setVpic(String vpic) {
		this.vpic = vpic;
		return this;
	}

	public TimelineReplyBean setSize(String size) {
		this.size = size;
		return this;
	}

	public TimelineReplyBean setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
		return this;
	}

	public TimelineReplyBean setReplyPosition(int replyPosition) {
		this.replyPosition = replyPosition;
		return this;
	}
}
