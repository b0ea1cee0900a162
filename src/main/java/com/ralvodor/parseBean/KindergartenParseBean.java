/*
 * Holds the kindergartens a user belongs to, each with its classes and management entries, along
 * with member info and a launch image. Kindergarten is static, while Class_ and Manager are inner
 * classes, so each of their instances is tied to an enclosing KindergartenParseBean.
 * getCheckinClassBean converts a kindergarten into a CheckinClassBean.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.MemberinfoBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KindergartenParseBean extends BaseBean implements Serializable {

    public static class Kindergarten implements Serializable {
        private static final long serialVersionUID = -6150745086629470960L;

        public int kindergartenid;
        public String kindergartenname;
        public String unique_id;
        public int audit;
        public int camera;

        public int cloudSchool;  //云校开关
        public int keywordNum;

        public int is_manager; //是否是管理员（owner ceo manager，0：不是，1：是）
        public List<Manager> managers;

        public ArrayList<Class_> classes;

        public int roleid;// 0 未知,1 园长,2 教师, 3 家长, 4 第三者教师
        public int checkinid;

        public int fromType;
        public int unread;  //常用群组下直接显示未读消息数量即可

        public CheckinClassBean getCheckinClassBean() {
            // Copies five fields and turns each int into its decimal string, so checkinid 0
            // becomes "0", not an empty string. The other CheckinClassBean fields keep their
            // defaults.
            CheckinClassBean classBean = new CheckinClassBean();
            classBean.kindergartenid = String.valueOf(kindergartenid);
            classBean.kindergartenname = kindergartenname;
            classBean.checkinid = String.valueOf(checkinid);
            classBean.roleid = String.valueOf(roleid);
            classBean.is_manager = String.valueOf(is_manager);
            return classBean;
        }


        @Override
        public String toString() {
            // Only the id, the name and the classes appear.
            return "Kindergarten [kindergartenid=" + kindergartenid
                    + ", kindergartenname=" + kindergartenname + ", classes="
                    + classes + "]";
        }


    }

    public class Class_ implements Serializable {
        private static final long serialVersionUID = -4061360765304084234L;
        public int classid;
        public String classname;
        public String memo;
        public String classphoto;
        public String vpic_big; // 如果为空，则用 classphoto
        public String vpic_small;
        // 1未审核，2已审核，3已发送邀请，4已毕业，5家长拒绝了邀请
        public int status;
        public int roleid;// 0 未知,1 园长,2 教师, 3 家长, 4 第三者教师
        public int timelineid;
        /** The user's check-in (membership) in this class. */
        public String checkinid = "";

        public int invite;

        public String photo;// 并教聊天的时候显示的头像

        // 昵称
        public String nick;

        public int unread;

        /**
         * Only status 4 counts as graduated; every other code, including unknown ones, returns
         * false.
         */
        public boolean isGraduate() {
            return status == 4;
        }


    }


    public class Manager implements Serializable {

        private static final long serialVersionUID = -8680334549797408296L;
        public int newly;
        public String type;
        public String url;
        public int value;

    }

    private static final long serialVersionUID = -2556522099795520576L;
    /**
     * kindergartens and unVKindergartens are separate lists of the same type.
     */
    public ArrayList<Kindergarten> kindergartens;
    public MemberinfoBean memberinfo;
    public String newnotice;
    public String kindergartenV;

    public String loadingImg;//启动图
    public ArrayList<Kindergarten> unVKindergartens;


    /**
     * Kindergarten has its own fromType as well; the two fields are separate.
     */
    public int fromType;

}
