/*
 * Serializable contact entry with identity, avatar, phone and role fields.
 */
package com.ralvodor.bean;

import com.ralvodor.util.StringUtils;

import java.io.Serializable;

public class ContactsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String checkinid;// 用户ID
	public String nick;// 用户名
	public String photo;// 用户头像
	public String mobile;// 手机号
	public String roleid;// 4-老师，2-家长,9商家
	public String role;	// 角色名

	@Override
	public String toString() {
		return "Members [checkinid=" + checkinid + ", nick=" + nick
				+ ", photo=" + photo + ", mobile=" + mobile + ", roleid="
				+ roleid + ", role=" + role + "]";
	}
	
	/**
	 * Gives 0 when roleid is null or blank, and also when StringUtils.parseInt throws, since the
	 * exception is swallowed; otherwise the parsed value, so "4" gives 4.
	 */
	public int getRoleId(){
		int roleid1=0;
		if(roleid!=null&&!roleid.trim().equals("")){
			try{
				roleid1=StringUtils.parseInt(roleid);
			}catch(Exception e){}
		}
		return roleid1;
	}
}
