/*
 * Result of posting a timeline entry or reply. It holds ids, status and time as strings plus an
 * int delta, and can convert itself into a reply record.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class TimeLineAddParseBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * { "data": { "timelineid": "108", "calendarid": "1039|108|timeline", "replyid": "214", "status": 0, "time": "1991-04-01 08:25:10" }, "errcode": 0, "errmsg": "" }
     * */
    public String timelineid, calendarid, replyid, checkinid, nick, status, time;
    public int delta;

    @Override
    public String toString() {
        // Leaves out checkinid and nick, which only getReplyData uses.
        return "TimeLineAddParseBean{" +
                "timelineid='" + timelineid + '\'' +
                ", calendarid='" + calendarid + '\'' +
                ", replyid='" + replyid + '\'' +
                ", status='" + status + '\'' +
                ", time='" + time + '\'' +
                ", delta=" + delta +
                '}';
    }

    public ClassChatItemDataBean.ReplyData getReplyData() {
        // Builds a fresh ReplyData from checkinid, status, nick and replyid only. timelineid,
        // calendarid, time and delta are not copied, and null fields pass through as null.
        ClassChatItemDataBean.ReplyData replyData = new ClassChatItemDataBean.ReplyData();
        replyData.checkinid = checkinid;
        replyData.status = status;
        replyData.nick = nick;
        replyData.replyid = replyid;
        return replyData;
    }

}
