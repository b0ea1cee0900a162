/*
 * Response model for a group chat's settings. It covers the group's identity, its class and
 * kindergarten links, part of its member list, managers, owner, moderation flags and plugin
 * entries. Its helper methods turn the raw integer flags into booleans.
 */
package com.ralvodor.sharelibrary.bean.groupchat;

import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.bean.config.BeiliaoPluginsBean;

import java.util.List;

public class GroupChatSettingsBean extends BaseBean {

    public static class InfoBean {
        public String name;
        public String photo;
        public String classname;
        public int classid;
        public String kindergartenname;
        public int kindergartenid;
        public int type;
        public int capacity;
        public String myNick;
        public int count;// 群成员数量
        public List<MembersBean> members;// 部分群成员
        public List<String> managerIds;  // 管理员id
        public int muteStatus;//全体禁言状态0开启 1禁用
        public int checkinid;//班级签到id
        public int verified;//群认证 0不是 1是
        public int auditOpen;//0 不开启审核 1开启
        public long ownerId; //群主用户id
        public String owner; //群主昵称
        public List<BeiliaoPluginsBean> plugins;//聊天设置运营插件

        /**
         * Needs both type 3 and a nonzero checkinid; a type 3 group with checkinid 0 shows no
         * timeline.
         */
        public boolean showTimeline() {
            return type == 3 && checkinid != 0;//当为班级群且绑定签到才有签到轨迹
        }

        /**
         * True for any value other than 1. So 0 (the "on" value in the field comment) and any
         * unexpected value both report muted.
         */
        public boolean isMute() {
            return 1 != muteStatus;
        }

        /**
         * Only 1 counts as verified; 0 or anything else does not.
         */
        public boolean isVerified() {
            return verified == 1;
        }

        /**
         * Slim member entry with only nick, photo and imid. It is a separate type from
         * GroupChatMemberBean.MembersBean.
         */
        public static class MembersBean {
            public String nick;
            public String photo;
            public String imid;
        }
    }

    public InfoBean info;

}
