/*
 * Wraps a list of ChatUser under a data field, on top of what BaseBean provides.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public class ChatUsersBean extends BaseBean{
	private static final long serialVersionUID = -5742596463909242208L;

	public ArrayList<ChatUser> data = new ArrayList<ChatUser>();

	@Override
	public String toString() {
		return "ChatUsersBean [data=" + data + "]";
	}
}
