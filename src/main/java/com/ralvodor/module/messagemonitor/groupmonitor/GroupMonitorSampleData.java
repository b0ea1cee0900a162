/*
 * Builds a fixed GroupMonitorBean in the successful shape (errcode 0) with a group name, counts of
 * 100 today and 500 in total, and ten flagged messages with three keywords each. The sender and
 * content end in the item index.
 */
package com.ralvodor.module.messagemonitor.groupmonitor;

import com.ralvodor.sharelibrary.bean.messagemonitor.GroupMonitorBean;

import java.util.ArrayList;

public class GroupMonitorSampleData {

    public static GroupMonitorBean createSampleData() {

        GroupMonitorBean data = new GroupMonitorBean();
        data.errcode = 0;
        data.groupName = "向日葵托儿所";
        data.todayNumber = 100;
        data.totalNumber = 500;
        data.sensitives = new ArrayList<>();
        for (int i = 0; i < 10; i++) {

            GroupMonitorBean.SensitivesBean item = new GroupMonitorBean.SensitivesBean();
            // Each content is 21 characters long, so the adapter always shortens it to 15
            // characters plus "...".
            item.content = "这是内容这是内容这是内容这是内容这是内容" + i;
            item.senderName = "发送者" + i;
            item.keywordItems = new ArrayList<>();

            for (int j = 0; j < 3; j++) {
                item.keywordItems.add("敏感词" + j);
            }

            data.sensitives.add(item);
        }

        return data;
    }
}
