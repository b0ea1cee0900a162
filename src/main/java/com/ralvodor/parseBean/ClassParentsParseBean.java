/*
 * Class contacts response listing parents, each of which can be converted to a ContactsBeanV2.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.ContactsBeanV2;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * 班级联系人
 */

public class ClassParentsParseBean extends BaseBean{
	public List<ParentsBean> parents;

	public static class ParentsBean {
		public int memberid;
		public int roleid;
		public int mtype; /** 账户类型 */
		public int checkinid;
		public String nick;/** 昵称 */
		public String nick_pinyin;/** 昵称拼音 */
		public String mobile;/** 手机号 */
		public String photo;/** 头像 */
		public String imid;/** im帐号 */
		public int invite;/** 是否已邀请 */

		/**
		 * Copies fields one to one and turns ints into strings with String.valueOf. memberid
		 * becomes openid, and groupid comes from invite: 0 gives "2" and any other value gives
		 * "3".
		 */
		public ContactsBeanV2 toContactsBeanV2() {
			ContactsBeanV2 contactsBeanV2 = new ContactsBeanV2();
			contactsBeanV2.nick = this.nick;
			contactsBeanV2.mtype = String.valueOf(this.mtype);
			contactsBeanV2.checkinid = String.valueOf(this.checkinid);
			contactsBeanV2.roleid = String.valueOf(this.roleid);
			contactsBeanV2.mobile = this.mobile;
			contactsBeanV2.photo = this.photo;
			contactsBeanV2.invite = String.valueOf(this.invite);
			contactsBeanV2.imid = this.imid;
			contactsBeanV2.openid = String.valueOf(this.memberid);
			contactsBeanV2.groupid = (this.invite == 0) ? "2" : "3";
			return contactsBeanV2;
		}
	}
}
