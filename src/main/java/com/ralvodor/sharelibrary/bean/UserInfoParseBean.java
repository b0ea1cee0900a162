/*
 * Response bean for a user: one info record, a flat list of kindergartens with the user's identity
 * in each, and a list of babies. Each baby nests its own kindergartens, and each of those nests
 * its classes. Only InfoBean is Serializable among the nested types.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class UserInfoParseBean extends BaseBean {
    public InfoBean info;

    public List<KindergartensBean> kindergartens;

    public List<BabysBean> babys;

    public static class InfoBean implements Serializable {
        public long memberid;
        public String name;
        public String photo;
        public String mobile;
        public String imid;
        public String note;
        /**
         * relation and teacher are plain ints with no constants defined here.
         */
        public int relation;
        public int teacher;
    }

    public static class BabysBean {
        public int title;
        public int babyid;
        public String name;
        public String photo;

        public List<kindergartenBean> kindergartens;

        /**
         * The lower-case class name is used as is by the baby's kindergartens field.
         */
        public static class kindergartenBean {

            public int kindergartenid;
            public String kindergartenname;
            public List<ClassesBean> classes;

            public static class ClassesBean {

                public int classid;
                public String classname;
                /**
                 * Each class repeats its kindergarten's id and name, so a class can be used
                 * without its parent entry.
                 */
                public int kindergartenid;
                public String kindergartenname;

            }
        }
    }

    public static class KindergartensBean {
        public String identity;
        public int kindergartenid;
        public String kindergartenname;

    }
}
