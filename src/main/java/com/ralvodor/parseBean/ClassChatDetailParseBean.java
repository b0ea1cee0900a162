/*
 * Chat detail response whose constructor sets timeline, roleid, checkinid and checkin to empty
 * values so they start non-null; syncOnoff and uniqueId keep Java defaults. toString leaves out
 * uniqueId.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class ClassChatDetailParseBean extends BaseBean implements Serializable {
	public boolean syncOnoff;// 同步开关
	public ClassChatDetailBean timeline;
	public String roleid;// 角色
	public String checkinid;/**签到身份ID*/
	public CheckinClassBean checkin;
	public String uniqueId;
	public ClassChatDetailParseBean() {
		timeline = new ClassChatDetailBean();
		roleid = "";
		checkinid = "";
		checkin = new CheckinClassBean();
	}

	@Override
	public String toString() {
		return "ClassChatDetailParseBean{" +
				"timeline=" + timeline +
				", roleid='" + roleid + '\'' +
				", checkinid='" + checkinid + '\'' +
				", checkin=" + checkin +
				", syncOnoff=" + syncOnoff +
				'}';
	}
}
