/*
 * Reply result that extends no base class. errcode and errmsg are its own strings, so success
 * checks compare text, not ints.
 */
package com.ralvodor.parseBean;

import java.io.Serializable;

public class TimeLineReplyParseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String timelineid, replyid, status, errcode, errmsg;

    @Override
    public String toString() {
        return "TimeLineReplyParseBean [timelineid=" + timelineid + ", replyid=" + replyid + ", status=" + status + ", errcode=" + errcode + ", errmsg="
                + errmsg + "]";
    }


}
