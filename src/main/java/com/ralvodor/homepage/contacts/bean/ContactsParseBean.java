/*
 * Holds the same kindergarten, class and teacher tree as the parent contacts bean, with extra
 * per-kindergarten flags for management, an official site and membership cards. Here the class and
 * teacher beans are direct nested classes, and each teacher also carries its check-in id and a
 * mobile number. Each flag is stored as an int and read through a boolean method that treats only
 * 1 as true.
 */
package com.ralvodor.homepage.contacts.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class ContactsParseBean extends BaseBean {

    public List<KindergartensBean> kindergartens;

    public static class KindergartensBean implements Serializable {

        public List<CheckinsBean> checkins;
        public int kindergartenid;
        public String kindergartenname;

        /**
         * enableManage is a separate boolean from ismanager. isManager() reads only ismanager, so
         * the two can disagree.
         */
        public boolean enableManage;//是否具备管理权限
        public int ismanager;//1为管理员
        public int verified;

        public int isofficial;//是否展示官网入口，0否，1是

        public boolean isVerified() {
            return verified == 1;
        }

        public int openCard;
        //园的开通会员卡状态，1表示开通，0表示未开通

        public boolean hasOfficialWebSite() {
            return isofficial == 1;
        }

        public boolean isManager() {
            return ismanager == 1;
        }

        public boolean isOpenCard() {
            return openCard == 1;
        }
    }

    public static class CheckinsBean implements Serializable {

        public int checkinid;
        public int classid;
        public String classname;
        public List<TeachersBean> teachers;
    }

    public static class TeachersBean implements Serializable {
        public int checkinid;
        public int memberid;
        public String identity;
        public String imid;
        public String nick;
        public String photo;
        public String mobile;
    }


}
