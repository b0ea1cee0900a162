package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberUnreadParseBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public MemberBeans members;

    @Override
    public String toString() {
        return "MemberUnreadParseBean [members=" + members + "]";
    }


    /**
     * Not Serializable, so serializing a MemberUnreadParseBean with members set would fail.
     */
    public static class MemberBeans {
        public ArrayList<MemberItem> unread;
        public ArrayList<MemberItem> read;

        @Override
        public String toString() {
            // Prints null for a missing list instead of throwing, so logging is safe on partial
            // data.
            return "read.size()=" + (read == null ? null : read.size()) + ",unread.size()=" + (unread == null ? null : unread.size());
        }
    }


    public static class MemberItem implements Serializable {

        private static final long serialVersionUID = 1338638927031986823L;

        public String memberid, photo, role, status, roleid, checkinid, nick, nickpinyin, invite, mobile;

    }

}
