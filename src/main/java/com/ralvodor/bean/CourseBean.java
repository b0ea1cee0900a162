/*
 * Maps a course response: a help text and a list of courses, each with a name, cover and link.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class CourseBean extends BaseBean {

    /**
     * helpApply : 该课程仅对提交了申请材料的幼儿园开放。
     * courseList : [{"name", "cover", "link"}]
     */
    public DataBean data;

    public static class DataBean {
        public String helpApply;
        public List<CourseListBean> courseList;

        public static class CourseListBean {
            public String name;
            public String cover;
            public String link;
        }
    }
}
