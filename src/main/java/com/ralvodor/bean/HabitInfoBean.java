/*
 * Holds a habit-task detail response as public fields: an error code and message, the task's
 * InfoBean, and two BabyBean lists that split children into done and fail. No method here fills or
 * checks these fields, so their values come from whatever parses the response.
 */
package com.ralvodor.bean;

import java.util.List;

/**
 * 自律勋章任务详情
 */
public class HabitInfoBean {
    public int errcode;
    public String errmsg;

    public InfoBean info;
    public List<BabyBean> done;
    public List<BabyBean> fail;

    /**
     * Nothing in this class sets or reads this flag; callers set it themselves.
     */
    public boolean isFromCache;

    public static class InfoBean {


        /**
         * id : 1
         * name : 自主整理玩具
         * desc : 帮助孩子养成自主整理玩具的好习惯，锻炼性格。
         * color : #eaeb06
         * community_tags : ["玩具总动员","一键收纳","爱整洁","懒宝宝"]
         * push_time : 17:00
         * status : 0
         * create_time : 0
         * days : 0
         * done : 1
         * taskid : 1
         */

        public int id;
        public String name;
        public String banner;
        public String desc;
        public String desc_url;
        public String share_bg;
        public String share_pic;
        public String color;
        public String icon;
        /**
         * Typed as a single String although the sample above shows a JSON array, so whoever reads
         * it must split or parse the tags.
         */
        public String community_tags;
        public String push_time;
        public int status;
        public long create_time;
        public int days;
        public int done;
        public int taskid;
    }

    public static class BabyBean {
        /**
         * name : 宝宝1
         * count : 0
         * done : 1
         * babyid : 1
         */

        public String name;
        public String photo;
        public int count;
        public int done;
        public int babyid;
    }
}
