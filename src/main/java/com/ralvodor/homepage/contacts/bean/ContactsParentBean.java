/*
 * Holds a parent's contacts as a tree: a list of kindergartens, each holding its checked-in
 * classes, and each class holding its teachers. Every nested class is Serializable, so the whole
 * tree can be serialized as one object.
 */
package com.ralvodor.homepage.contacts.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class ContactsParentBean extends BaseBean {

    public List<KindergartensBean> kindergartens;

    public static class KindergartensBean implements Serializable {

        public List<CheckinsBean> checkins;
        public int kindergartenid;
        public String kindergartenname;

        public int verified;

        /**
         * verified is an int flag. Only exactly 1 counts as verified; 0 or any other value reads
         * as false.
         */
        public boolean isVerified() {
            return verified == 1;
        }

        public static class CheckinsBean implements Serializable {
            public int checkinid;
            public int classid;
            public String classname;

            public List<TeachersBean> teachers;

            public static class TeachersBean implements Serializable {
                public int memberid;
                public String identity;
                public String imid;
                public String nick;
                public String photo;

                public int classFlag;
                public int postid;
            }

        }
    }


}
