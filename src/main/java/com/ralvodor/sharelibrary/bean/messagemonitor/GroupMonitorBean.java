/*
 * Summarises monitoring for one group: today's and total counts, a help link, and sensitive
 * messages, each with its sender, time, content and matched keywords.
 */
package com.ralvodor.sharelibrary.bean.messagemonitor;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class GroupMonitorBean extends BaseBean
{

    public String groupId;
    public String groupName;
    public int todayNumber;
    public int totalNumber;
    public String helpLink;
    public List<SensitivesBean> sensitives;

    public static class SensitivesBean
    {
        public String senderName;
        public long sendTime;
        public String content;
        public List<String> keywordItems;
    }
}
