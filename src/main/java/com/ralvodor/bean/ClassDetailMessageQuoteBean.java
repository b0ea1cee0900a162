/*
 * Holds the quoted message attached to a class-group message or reply, and moves it between
 * Android components as a Parcelable. writeToParcel writes the ten string fields in a fixed order,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order. The
 * status string then decides isDeleted and isHidden.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班群消息引用实体类
 *
 */
public class ClassDetailMessageQuoteBean  implements Parcelable{
	public String quoteid="";
	public String checkinid="";
	public String nick="";
	public String photo="";
	public String roleid="";
	public String mobile="";
	public String role="";
	public String content="";
	public String createdatetime="";
	public String status="";//删除状态

	/**
	 * Reads must stay in exactly the order writeToParcel writes them; adding a field means adding
	 * it at the same position in both, or every later field shifts.
	 */
	protected ClassDetailMessageQuoteBean(Parcel in) {
		quoteid = in.readString();
		checkinid = in.readString();
		nick = in.readString();
		photo = in.readString();
		roleid = in.readString();
		mobile = in.readString();
		role = in.readString();
		content = in.readString();
		createdatetime = in.readString();
		status = in.readString();
	}

	public static final Creator<ClassDetailMessageQuoteBean> CREATOR = new Creator<ClassDetailMessageQuoteBean>() {
		@Override
		public ClassDetailMessageQuoteBean createFromParcel(Parcel in) {
			return new ClassDetailMessageQuoteBean(in);
		}

		@Override
		public ClassDetailMessageQuoteBean[] newArray(int size) {
			return new ClassDetailMessageQuoteBean[size];
		}
	};

	/**
	 * Status "1" and "3" both count as not deleted: "2" gives true, "3" gives false here but true
	 * in isHidden, and a null status gives false.
	 */
	public boolean isDeleted(){
		return status!=null && !"1".equals(status) && !"3".equals(status);
	}
	public boolean isHidden(){
		return status!=null && "3".equals(status);
	}

	@Override
	public String toString() {
		// Each label comes from a Messages lookup by key; mobile and status are not part of this
		// text.
		return Messages.getString("ClassDetailMessageQuoteBean.0") + quoteid
				+ Messages.getString("ClassDetailMessageQuoteBean.1") + checkinid
				+ Messages.getString("ClassDetailMessageQuoteBean.2") + nick
				+ Messages.getString("ClassDetailMessageQuoteBean.3") + photo
				+ Messages.getString("ClassDetailMessageQuoteBean.4") + roleid
				+ Messages.getString("ClassDetailMessageQuoteBean.5") + role
				+ Messages.getString("ClassDetailMessageQuoteBean.6") + content
				+ Messages.getString("ClassDetailMessageQuoteBean.7") + createdatetime
				+ Messages.getString("ClassDetailMessageQuoteBean.8");
	}

	public ClassDetailMessageQuoteBean() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(quoteid);
		dest.writeString(checkinid);
		dest.writeString(nick);
		dest.writeString(photo);
		dest.writeString(roleid);
		dest.writeString(mobile);
		dest.writeString(role);
		dest.writeString(content);
		dest.writeString(createdatetime);
		dest.writeString(status);
	}
}
