/*
 * Serializable contact entry with role, invite, activation and group fields, adding a role parse,
 * a shallow clone, a group-name lookup and ordering by group id.
 */
package com.ralvodor.bean;

import android.content.Context;

import com.ralvodor.teacher.R;
import com.ralvodor.util.StringUtils;

import java.io.Serializable;

/**
 * 通讯录数据(解决各种兼容性问题版本)
 *
 */
public class ContactsBeanV2 implements Serializable,Cloneable,Comparable<ContactsBeanV2> {
	private static final long serialVersionUID = 1L;
	public String openid;     // 第三方ID
	public String checkinid;// 用户ID
	public String imid;	// 用户ID
	public String nick;// 用户名
	public String photo;// 用户头像
	public String mobile;// 手机号
	public String roleid;// 4-老师，2-家长,9商家
	public String role;	// 角色名
	public String invite;	// 是否邀请过,1-家长邀请过
	public String status;// 家长激活手机后的状态变更，0-未激活(已邀请)，1-已激活
	public String groupid;
	public String mtype;// 是否开通即时通信
	
	@Override
	public String toString() {
		return "ContactsBeanV2 [openid=" + openid + ", checkinid=" + checkinid
				+ ", nick=" + nick + ", photo=" + photo + ", mobile=" + mobile
				+ ", roleid=" + roleid + ", role=" + role + ", invite="
				+ invite + ", status=" + status + ", groupid=" + groupid + "]";
	}


	/**
	 * Yields 0 for a null or blank roleid or when StringUtils.parseInt throws; otherwise the
	 * parsed number.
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
	
	/**
	 * Shallow copy: the clone shares every String with the source, which is harmless since strings
	 * are immutable; it returns null only if Object.clone throws.
	 */
	@Override
	public Object clone() {
		ContactsBeanV2 stu = null;
		try {
			stu = (ContactsBeanV2) super.clone();// Object中的clone()识别出你要复制的是哪一个对象。
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return stu;
	}

	/**
	 * Maps groupid "1" through "4" to the matching string resource; any other value, or null,
	 * leaves the result as an empty string.
	 */
	public String getGroupString(Context context){
		String g = "";
		if ("1".equals(groupid)) {
			g = context.getString(R.string.groupname_id1);
		} else if ("2".equals(groupid)) {
			g = context.getString(R.string.groupname_id2);
		} else if ("3".equals(groupid)) {
			g = context.getString(R.string.groupname_id3);
		} else if ("4".equals(groupid)) {
			g = context.getString(R.string.groupname_id4);
		} 
		return g;
	}
	
	/**
	 * Orders by plain String comparison of groupid, so "10" sorts before "2"; a null argument, or
	 * one with a null groupid, gives -1. This bean's own groupid must be non-null.
	 */
	@Override
	public int compareTo(ContactsBeanV2 lhs) {
		if(lhs != null && lhs.groupid != null){
			return groupid.compareTo(lhs.groupid);
		}
		return -1;
	}
}
