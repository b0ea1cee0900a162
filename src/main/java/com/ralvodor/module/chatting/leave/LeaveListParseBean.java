/*
 * Gson target for the leave list response: inherits isSuccess from BaseBean and holds a list of
 * entries, each filling one list row.
 */
package com.ralvodor.module.chatting.leave;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class LeaveListParseBean extends BaseBean {

    public List<DataBean> data;

    public static class DataBean {

        public String applyMember;
        public String applyTime;
        public String leaveTime;
        public String leaveType;
        public String title;
        public String url;
    }
}
