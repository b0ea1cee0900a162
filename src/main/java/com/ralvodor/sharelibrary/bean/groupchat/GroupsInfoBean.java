package com.ralvodor.sharelibrary.bean.groupchat;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class GroupsInfoBean extends BaseBean {

    public static class GroupsBean {

        public int kindergartenid;//幼儿园id

        public String kindergartenname;//幼儿园名称

        /**
         * Codes 1 to 5 as listed; GroupChatSettingsBean treats type 3 as a class group when
         * deciding on the check-in track.
         */
        public int type;//工作群类型    1：系统群-园所群  2：班级群   3：自建老师群  4    自建其它群  5：其它群

        public String name;//工作群名称

        public String photo;//群头像

        public String groupid;// 群id
        public int verified;//群认证 0不是 1是
    }

    public List<GroupsBean> groups;// 工作群
}
