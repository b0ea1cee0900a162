/*
 * Holds one member's profile and read state for an unread list. setUnreadBean copies ten profile
 * fields from a MemberUnreadParseBean.MemberItem. hasread, imid and mtype are not touched by that
 * copy and have to be set separately.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.MemberUnreadParseBean;

import java.io.Serializable;

public class MemberUnreadBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String checkinid;
    public String nick;
    public String photo;
    public String mobile;
    public String roleid;
    public String invite;
    public String memberid;
    /**
     * 1为加入0为未加入
     */
    public String status;
    /**
     * 身份标签
     */
    public String role;
    /**
     * 昵称拼音
     */
    public String nickpinyin;

    /**
     * 是否已读
     */
    public boolean hasread;

    public String imid;
    public String mtype;
    
    public MemberUnreadBean() {

    }

    /**
     * Overwrites rather than merges, so a field that is null in the source becomes null here; a
     * null argument throws before any field changes.
     */
    public void setUnreadBean(MemberUnreadParseBean.MemberItem userBean) {
        this.checkinid = userBean.checkinid;
        this.nick = userBean.nick;
        this.photo = userBean.photo;
        this.mobile = userBean.mobile;
        this.roleid = userBean.roleid;
        this.invite = userBean.invite;
        this.memberid = userBean.memberid;
        this.status = userBean.status;
        this.role = userBean.role;
        this.nickpinyin = userBean.nickpinyin;
    }

    /**
     * Leaves out imid and mtype.
     */
    @Override
    public String toString() {
        return "MemberUnreadBean [checkinid=" + checkinid + ", nick=" + nick + ", photo=" + photo + ", mobile=" + mobile + ", roleid=" + roleid + ", invite="
            + invite + ", memberid=" + memberid + ", status=" + status + ", role=" + role + ", nickpinyin=" + nickpinyin + ", hasread=" + hasread + "]";
    }
}
