/*
 * Weekly reports: the outer bean holds a list of WeeklyReport entries. Each entry names a
 * kindergarten, gives baby and class counts, carries month_week and start_end labels, and lists
 * tasks. toString chains through the nesting, so printing the outer bean prints every report,
 * kindergarten and task through their own toString methods.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

//周报bean <br/>
// 该Bean属于非线程安全bean，在非activity中使用需要注意同步问题
public class WeeklyReportBean extends BaseBean {

    public List<WeeklyReport> reports;
    /**
     * One report; the int counts default to 0 and the reference fields to null when the data
     * leaves them out.
     */
    public static class WeeklyReport {
        @Override
        public String toString() {
            return "WeeklyReport{" +
                    "kindergarten=" + kindergarten +
                    ", baby_count=" + baby_count +
                    ", class_count=" + class_count +
                    ", month_week='" + month_week + '\'' +
                    ", start_end='" + start_end + '\'' +
                    ", tasks=" + tasks +
                    '}';
        }

        /**
         * Its toString prints the KindergartenBean and the task list inline through their own
         * toString methods, with null shown as "null".
         */
        public KindergartenBean kindergarten;
        public int baby_count;
        public int class_count;
        public String month_week;
        public String start_end;
        public List<TasksBean> tasks;

        /**
         * Identifies the kindergarten a report belongs to by numeric id and name.
         */
        public static class KindergartenBean {
            @Override
            public String toString() {
                return "KindergartenBean{" +
                        "kindergartenid=" + kindergartenid +
                        ", kindergartenname='" + kindergartenname + '\'' +
                        '}';
            }

            public int kindergartenid;
            public String kindergartenname;
        }

        /**
         * One task in a report, with its id, name and icon string.
         */
        public static class TasksBean {
            @Override
            public String toString() {
                return "TasksBean{" +
                        "taskid=" + taskid +
                        ", name='" + name + '\'' +
                        ", icon='" + icon + '\'' +
                        '}';
            }

            public int taskid;
            public String name;
            public String icon;
        }
    }

    /**
     * Delegates to the list's toString, which calls WeeklyReport.toString for each element, so the
     * whole tree appears in one string.
     */
    @Override
    public String toString() {
        return "WeeklyReportBean{" +
                "reports=" + reports +
                '}';
    }
}
