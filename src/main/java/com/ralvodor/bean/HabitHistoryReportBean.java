/*
 * Maps a list of past habit reports, each identified by task, template and report ids and carrying
 * a title.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public class HabitHistoryReportBean extends BaseBean {


    public ArrayList<HabitHistoryReportRecordBean> reports;


    public class HabitHistoryReportRecordBean extends BaseBean {
        public String taskid;
        public String title;
        public String templateid;
        public String reportid;

        /**
         * Each of the four fields starts as an empty string rather than null.
         */
        public HabitHistoryReportRecordBean() {
            this.taskid = "";
            this.title = "";
            this.templateid = "";
            this.reportid = "";
        }
    }
}
