/*
 * Publish result fields uniqueId, timelineid, msg and delta, held next to BaseBean's fields;
 * toString prints all four.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class PublishSuccessParseBean extends BaseBean {

	public String uniqueId;
	public String timelineid;
	public String msg;
	public int delta;

	@Override
	public String toString() {
		return "PublishSuccessParseBean{" +
				"uniqueId='" + uniqueId + '\'' +
				", timelineid='" + timelineid + '\'' +
				", msg='" + msg + '\'' +
				", delta=" + delta +
				'}';
	}
}
