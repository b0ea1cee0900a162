/*
 * Holds a member's account, device and profile details as public string fields.
 */
package com.ralvodor.bean;

import java.io.Serializable;

public class MemberinfoBean implements Serializable {

    public String memberid;
    //　登录账号 手机号或邮箱 
    public String mobile;
    private static final long serialVersionUID = 1L;
    public String email;
    // 设备id
    public String deviceid;
    //　平台
    public String platform;
    //  退出备注
    public String memo;
    public String status;
    //登录标志
    public String targetid;

    public String nick;

    public String photo;

    public String role;

    public String roleid;

    public MemberinfoBean() {

    }

    /**
     * Prints only five fields, leaving out status, targetid, memo and profile data such as nick,
     * photo and role.
     */
    @Override
    public String toString() {
        return "MemberinfoBean [memberid=" + memberid + ", email=" + email + ", mobile=" + mobile + ", deviceid=" + deviceid + ", platform=" + platform + "]";
    }

}
