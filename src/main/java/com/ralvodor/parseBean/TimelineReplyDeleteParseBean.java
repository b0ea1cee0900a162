/*
 * Result of deleting a reply on a timeline: the timeline and reply ids plus a status string. It is
 * Serializable, with a fixed serialVersionUID.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class TimelineReplyDeleteParseBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String timelineid;
	public String replyid;
	public String status;

	@Override
	public String toString() {
		// Also prints errcode and errmsg, which come from BaseBean.
		return new StringBuilder()
				.append("TimelineReplyDeleteParseBean [timelineid=")
				.append(timelineid).append(", replyid=").append(replyid)
				.append(", status=").append(status).append(", errcode=")
				.append(errcode).append(", errmsg=").append(errmsg)
				.append("]").toString();
	}

}
