/*
 * Holds the response that lists a kindergarten's classes, which sit under data.classes. getClasses
 * reaches them through the nested DataBean and returns null when data is absent. Each ClassesBean
 * carries a check-in id, class name and photo, read through getters.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * The classes of a kindergarten (data.classes).
 */
public class ClassListBean extends BaseBean {

    public DataBean data;

    public List<ClassesBean> getClasses() {
        // Null-safe on data, but a present DataBean can still hand back a null list.
        return data == null ? null : data.classes;
    }

    public static class DataBean implements Serializable {
        public List<ClassesBean> classes;
    }

    public static class ClassesBean implements Serializable {
        private int checkinid;
        private String classname;
        private String photo;

        public int getCheckinid() {
            return checkinid;
        }

        public String getClassname() {
            return classname;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
