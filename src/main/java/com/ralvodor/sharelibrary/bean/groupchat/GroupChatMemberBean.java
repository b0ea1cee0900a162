/*
 * Response model listing group chat members, which sort by a comparison of each member's sortKey
 * that ignores case.
 */
package com.ralvodor.sharelibrary.bean.groupchat;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class GroupChatMemberBean extends BaseBean {

    public List<MembersBean> members;//群成员

    public static class MembersBean implements Comparable<MembersBean> {
        public long memberid;// 用户id
        public String nick;// 群内昵称
        public String photo;// 用户头像
        public String imid;//用户环信id
        public String sortKey;//通过nick获取汉字拼音首字母形成的sortkey

        /**
         * Compares sortKey exactly as received. Unlike ContactsMemberListBean, nothing here
         * derives the key from nick.
         */
        @Override
        public int compareTo(MembersBean another) {
            return this.sortKey.compareToIgnoreCase(another.sortKey);
        }
    }
}
