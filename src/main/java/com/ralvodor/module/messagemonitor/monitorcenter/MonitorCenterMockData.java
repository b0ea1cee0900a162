/*
 * Builds a fixed response with errcode 0, a kindergarten name, counts of 100 today and 500 in
 * total, and ten groups. The loop gives them names "群组0" to "群组9", ids "0" to "9" and empty
 * avatars.
 */
package com.ralvodor.module.messagemonitor.monitorcenter;

import com.ralvodor.sharelibrary.bean.messagemonitor.MonitorCenterBean;

import java.util.ArrayList;

public class MonitorCenterMockData {

    public static MonitorCenterBean createMockData() {
        MonitorCenterBean bean = new MonitorCenterBean();
        bean.errcode = 0;
        bean.kindergartenName = "星星托儿所";
        bean.todayNumber = 100;
        bean.totalNumber = 500;
        bean.groups = new ArrayList<>();
        MonitorCenterBean.GroupsBean groupsBean;
        for (int i = 0; i < 10 ; i++) {
            groupsBean = new MonitorCenterBean.GroupsBean();
            groupsBean.groupAvatar = "";
            groupsBean.groupName = "群组"+i;
            groupsBean.groupId = ""+i;
            bean.groups.add(groupsBean);
        }
        return bean;
    }
}
