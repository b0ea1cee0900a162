/*
 * Holds the pinned class-chat items together with a list of per-class check-in records. Both are
 * plain Serializable data with no logic.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class TopTimelinesParseBean extends BaseBean implements Serializable {
	public List<ClassChatItemDataBean> top; // 置顶的班聊
	public List<ItemCheckin> checkin; // 班级信息

	/**
	 * A non-static inner class, so each instance is tied to an enclosing TopTimelinesParseBean.
	 * Every field is a string, including the mute state in ban.
	 */
	private class ItemCheckin implements Serializable {
		public String checkinid;
		public String nick;
		public String roleid;
		public String memberid;
		public String kindergartenid;
		public String photo;
		public String cbar; // 班聊背景
		public String pbar; // 个人头像背景
		public String getnotification;
		public String memo;
		public String classid;
		public String invite;
		public String ban;//判断禁言中

	}
}
