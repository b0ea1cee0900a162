/*
 * Response data with a flat list of AddTeacherBean members, plus groups that each pair a groupid
 * with its own member list.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.AddTeacherBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class AddTeacherParseBean extends BaseBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public ArrayList<AddTeacherBean> members;
	public ArrayList<GroupMembers> groups;

	/**
	 * As a non-static inner class, each instance holds its enclosing bean, and serializing it also
	 * writes that bean.
	 */
	public class GroupMembers implements Serializable{
		private static final long serialVersionUID = 1L;

		public String groupid;
		public ArrayList<AddTeacherBean> members;
	}

	@Override
	public String toString() {
		return "AddTeacherParseBean [members=" + members + ", groups=" + groups
				+ "]";
	}

}
