/*
 * Response bean with a list of classes and a list of staff entries, where each staff entry also
 * carries its own list of classes. Both nested types are Serializable, so a single entry can be
 * passed on its own.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 员工列表 (占用checkinid)
 */

public class EmployeeListBean extends BaseBean {
    public List<ClassBean> classes;
    public List<EmployeeItemBean> staff;

    public static class ClassBean implements Serializable {
        public int classid;
        public String classname;

        /**
         * Prints only classname and classid, for logging.
         */
        @Override public String toString() {
            return "ClassBean{" +
                    "classname='" + classname + '\'' +
                    ", classid=" + classid +
                    '}';
        }
    }

    public static class EmployeeItemBean implements Serializable {
        public int checkinid;
        public String name;
        public String photo;
        public String identity;
        public int roleid;
        public int postid;
        public long memberid;
        public String imid;
        public String mobile;

        public List<ClassBean> classes;
        /**
         * Read only by canSetClass below.
         */
        public int classFlag;

        @Override public String toString() {
            // Omits postid, classes and classFlag, so these do not show in logs.
            return "EmployeeItemBean{" +
                    "checkinid=" + checkinid +
                    ", name='" + name + '\'' +
                    ", photo='" + photo + '\'' +
                    ", identity='" + identity + '\'' +
                    ", roleid=" + roleid +
                    ", memberid=" + memberid +
                    ", imid='" + imid + '\'' +
                    ", mobile='" + mobile + '\'' +
                    '}';
        }

        /**
         * True only when classFlag is exactly 1; 0, 2 or any other value gives false.
         */
        public boolean canSetClass() {
            return classFlag == 1;
        }
    }
}
