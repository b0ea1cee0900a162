/*
 * Summarises monitoring across a kindergarten: its id and name, today's and total counts, a help
 * link, and the watched groups with their names and avatars.
 */
package com.ralvodor.sharelibrary.bean.messagemonitor;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class MonitorCenterBean extends BaseBean
{

    public int kindergartenId;
    public String kindergartenName;
    public int todayNumber;
    public int totalNumber;
    public String helpLink;
    public List<GroupsBean> groups;

    public static class GroupsBean
    {
        public String groupId;
        public String groupName;
        public String groupAvatar;
    }
}
