/*
 * Serializable record of a member's photo, nick, role, mobile, roleid and checkinid, all held as
 * strings.
 */
package com.ralvodor.bean;

import java.io.Serializable;

public class ReplyMemberBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public String photo;
    public String nick;
    public String role;
    public String mobile;
    
    public String roleid;
    public String checkinid;

}
