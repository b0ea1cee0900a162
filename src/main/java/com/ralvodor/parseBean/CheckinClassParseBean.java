/*
 * Class check-in response: member info, an ad bar, the newest notice, check-in roles with their
 * kindergartens and classes, chat groups, links, a group name, and two JSON objects (reser, zxn)
 * kept unparsed. The data forms a tree Checkin → Kindergarten → Class_. Every nested type is a
 * non-static inner class.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.MemberinfoBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 返回的是班级基本信息
 */

public class CheckinClassParseBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -6842884658659182680L;
	public MemberinfoBean memberinfo;
	public AddBar addbars;
	public String newnotice;
	public ArrayList<Checkin> checkin;
	public ArrayList<Groups> groups;

	/**
	 * Inner classes keep a hidden reference to the outer bean, so serializing one also writes the
	 * enclosing CheckinClassParseBean, which is itself Serializable.
	 */
	public class AddBar implements Serializable{
		private static final long serialVersionUID = 1L;
		public int width;
		public int height;
		public ArrayList<AdPic> ads;
		
		@Override
		public String toString() {
			return "AddBar [ads=" + ads + ", width=" + width + ", height="
					+ height + "]";
		}
	}
	/**
	 * AdPic declares no serialVersionUID, so its stream id is computed from the class shape and
	 * changes when its fields change.
	 */
	public class AdPic implements Serializable{
		public String pic;
		public String url;
		@Override
		public String toString() {
			return "AdPic [pic=" + pic + ", url=" + url + "]";
		}
	}
	/**
	 * Holds ids, counts and flags, including status, roleid, is_manager, unread and newpost, all
	 * as strings.
	 */
	public class Class_ implements Serializable {
		private static final long serialVersionUID = -4061360765304084234L;
		public String checkinid;
		public String classid;
		public String classname;
		public String status;
		public String classphoto;
		public String class_code;
		public String nick;// 昵称
		public String memo;
		public String invite;
		public String roleid;// 角色
		public String timelineid;
		public String photo;
		public String unread;
		public String is_manager;
		public String qrcode;
		public String newpost;
		@Override
		public String toString() {
			return "Class_ [checkinid=" + checkinid
					+ ", newpost=" + newpost + ", classid="
					+ classid + ", classname=" + classname + ", classphoto="
					+ classphoto + ", photo=" + photo + ",status" + status
					+ ", nick=" + nick + ",memo" + memo + ",unread=" + unread
					+ ",roleid" + roleid + ", timelineid" + timelineid
					+ ",qrcode" + qrcode + "]";
		}

	}

	/**
	 * kindergartenid is the only id in these beans held as an int; the others are strings.
	 */
	public class Kindergarten implements Serializable {
		private static final long serialVersionUID = -6150745086629470960L;
		public int kindergartenid;
		public String is_manager;
		public String kindergartenname;
		public ArrayList<Class_> classes;

		@Override
		public String toString() {
			return "Kindergarten [kindergartenid=" + kindergartenid
					+ ", kindergartenname=" + kindergartenname + ", classes="
					+ classes + "]";
		}

	}

	/**
	 * Each entry carries a role, its roleid and groupid, and the kindergartens under it.
	 */
	public class Checkin implements Serializable {
		private static final long serialVersionUID = 8106739613728617553L;
		public String roleid;
		public String groupid;
		public String role;
		public ArrayList<Kindergarten> kindergarten;

		@Override
		public String toString() {
			return "Checkin [roleid="+roleid+",groupid=" + groupid + ", role=" + role
					+ ", kindergarten=" + kindergarten + "]";
		}

	}

	/**
	 * num holds the member count as a string.
	 */
	public class Groups implements Serializable{
		private static final long serialVersionUID = -4234340208625752250L;
		public String groupid;
		public String photo;// 头像地址
		public String checkinid;
		public String name;// 群名称
		public String desc;// 群简介
		public String link;
		public String title;
		public String num;// 群人数
		public String unread;
		public String count_reply;
		
		@Override
		public String toString() {
			return "Groups [groupid=" + groupid + ", photo=" + photo	+ ", checkinid="
					+ checkinid + ", name=" + name + ", desc=" + desc	+ ", link="
					+ link + ", title=" + title + ", num=" + num + ", unread="
					+ unread + ", count_reply=" + count_reply + "]";
		}

	}
	
	/**
	 * Declared among the nested types, but an ordinary top-level field like memberinfo or groups.
	 */
	public ArrayList<Links> links;
	public class Links implements Serializable{
		private static final long serialVersionUID = 3981253813909670950L;
		public String title;
		public String content;
		public String link;
		public String pic;
		@Override
		public String toString() {
			return "Links [title=" + title + ", content=" + content + ", link="
					+ link + ", pic=" + pic + "]";
		}
	}

	public String groupname;// 班级名称
	/**
	 * Kept as Gson JsonObject, so their contents are not mapped to fields here.
	 */
	public JsonObject reser;
	public JsonObject zxn;

	@Override
	public String toString() {
		// errcode and errmsg are inherited fields.
		return "CheckinClassParseBean [memberinfo=" + memberinfo + ", newnotice="
				+ newnotice + ", errcode=" + errcode
				+ ", errmsg=" + errmsg + ", groupname=" + groupname
				+ ", checkin=" + checkin + ", groups=" + groups + ", links="
				+ links + ", addbars=" + addbars + ", reser=" + reser + ", zxn=" + zxn + "]";
	}
}
