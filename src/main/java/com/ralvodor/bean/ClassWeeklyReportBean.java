/*
 * Models a response holding weekly class reports. Each report carries two date labels, three
 * integer counts, the class and kindergarten it belongs to, and lists of tasks and babies. All
 * nested types are static classes with only public fields and no behaviour.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class ClassWeeklyReportBean extends BaseBean {

    public List<ClassWeeklyReport> reports;

    public static class ClassWeeklyReport {

        public String start_end;
        public String month_week;
        public int all_count;
        public int done_count;
        public int join_count;

        public ClassInfoBean classInfo;

        public List<TasksBean> tasks;

        public List<BabysBean> babys;

        public static class ClassInfoBean {
            public String classname;
            public int classid;
            public int kindergartenid;
            public String kindergartenname;
        }

        public static class TasksBean {
            public String icon;
            public String name;
            public int taskid;
        }

        public static class BabysBean {
            public String name;
            public String photo;
            public int babyid;
        }

    }
}
