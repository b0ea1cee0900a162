/*
 * Holds a reply response: the reply's id, status and the timeline and source ids it belongs to.
 */
package com.ralvodor.timeline.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

public class TimelineReplyAddParseBean extends BaseBean {
    public String nick;
    public long replyid;
    public String sourceid;
    public int sourcetype;
    public int status;
    public long timelineid;
}
