/*
 * Holds a reply and a quote for a class detail message, together with a role id and a page number.
 * The Parcel constructor reads roleid, page, reply and quote in the same order that writeToParcel
 * writes them. reply and quote travel as nested Parcelables, so a null written for either comes
 * back null. That null replaces the non-null defaults set by the field initializers.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassDetailMessageBean implements Parcelable {
	public String roleid = "";
	public int page;
	public ClassDetailMessageReplyBean reply = new ClassDetailMessageReplyBean();
	public ClassDetailMessageQuoteBean quote = new ClassDetailMessageQuoteBean();

	@Override
	public String toString() {
		// Only reply and quote appear in the text; roleid and page are left out.
		return "ClassDetailMessageBean [reply=" + reply + ", quote=" + quote
				+ "]";
	}

    public ClassDetailMessageBean() {
	}
	/**
	 * @Description read info
	 * @param in
	 */
	protected ClassDetailMessageBean(Parcel in) {
		roleid = in.readString();
		page = in.readInt();
		// readParcelable needs the nested class's loader to find its CREATOR; the object read here
		// replaces the initializer's default instance.
		reply = in
				.readParcelable(ClassDetailMessageReplyBean.class.getClassLoader());
		quote = in
				.readParcelable(ClassDetailMessageQuoteBean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(roleid);
		dest.writeInt(page);
		// Written after roleid and page, matching the read order in the Parcel constructor.
		dest.writeParcelable(reply, 0);
		dest.writeParcelable(quote, 0);

	}
	
	public static final Creator<ClassDetailMessageBean> CREATOR = new Creator<ClassDetailMessageBean>() {
		@Override
		public ClassDetailMessageBean createFromParcel(Parcel in) {
			return new ClassDetailMessageBean(in);
		}

		@Override
		public ClassDetailMessageBean[] newArray(int size) {
			return new ClassDetailMessageBean[size];
		}
	};
}
