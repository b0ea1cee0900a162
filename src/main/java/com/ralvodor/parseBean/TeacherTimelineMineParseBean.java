/*
 * Holds a checkin nick and a timeline list, and can convert itself to a TimelineFeedParseBean.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public class TeacherTimelineMineParseBean extends BaseBean {

    public String checkinNick;
    public ArrayList<ClassChatListBean> timelines;


    public TimelineFeedParseBean getTimelineFeedBean() {
        TimelineFeedParseBean timelineFeedParseBean = new TimelineFeedParseBean();
        timelineFeedParseBean.errcode = errcode;
        timelineFeedParseBean.errmsg = errmsg;
        // Shares the same list object rather than copying it, so changes through either bean show
        // in both. checkinNick is not carried over.
        timelineFeedParseBean.main = timelines;
        return timelineFeedParseBean;

    }

}
