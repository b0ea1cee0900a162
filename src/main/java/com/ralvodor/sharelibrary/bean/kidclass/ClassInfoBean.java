/*
 * Response model for a class. It holds basic class info plus the class's posts, and each post
 * lists the teachers who hold it.
 */
package com.ralvodor.sharelibrary.bean.kidclass;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class ClassInfoBean extends BaseBean {

    public static class InfoBean {
        public int classid;
        public String classname;
        public String photo;
        public int year;
    }

    /**
     * Teachers are grouped under their post, and each teacher also carries its own postid.
     */
    public static class PostsBean {
        public int postid;//职务id
        public String name;//职务名称
        public int classFlag;//是否班级内标志 1：为班级内，此字段为0，表示不是班内的职务
        public List<TeachersBean> teachers;

        /**
         * Here memberid is an int, while the contacts MemberBean uses a long.
         */
        public static class TeachersBean {
            public int memberid;//用户id
            public String name;//允许自定义,姓名
            public String identity;//老师中文身份名
            public String imid;//环信id
            public int postid;//老师的职务id

        }
    }

    public InfoBean info;
    public List<PostsBean> posts;
}
