/*
 * Maps one habit report's detail: the task, the class and kindergarten, medal counts, a ranking of
 * babies, and join and done counts with a report date. Every nested type is a non-static inner
 * class extending BaseBean, so each instance belongs to an enclosing report bean.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class HabitHistoryReportDetailBean extends BaseBean {


    public HabitHistoryReportDetailTask task;
    public HabitHistoryReportDetailClassInfo classInfo;
    public List<HabitHistoryReportDetailMedal> medals;
    public List<HabitHistoryReportDetailRanks> ranks;

    /**
     * The counts are held as strings, not ints.
     */
    public String join_count;
    public String done_count;
    public String report_date;

    /**
     * The medal and rank lists start empty and report_date starts blank, so they are non-null
     * until overwritten; task and classInfo start null.
     */
    public HabitHistoryReportDetailBean() {
        this.medals = new ArrayList<>();
        this.ranks = new ArrayList<>();
        this.report_date = "";
    }

    public class HabitHistoryReportDetailTask extends BaseBean {
        public String taskid;
        public String icon;
        public String name;
    }

    public class HabitHistoryReportDetailClassInfo extends BaseBean {
        public String kindergartenid;
        public String kindergartenname;
        public String classid;
        public String classname;

        public HabitHistoryReportDetailClassInfo() {
            this.kindergartenid = "";
            this.kindergartenname = "";
            this.classid = "";
            this.classname = "";
        }
    }

    public class HabitHistoryReportDetailMedal extends BaseBean {
        public String url;
        public String count;
        public String level;
        public String name;
    }

    public class HabitHistoryReportDetailRanks extends BaseBean {
        public String babyid;
        public String photo;
        public String medal;
        public String name;
        public String done_count;
    }
}
