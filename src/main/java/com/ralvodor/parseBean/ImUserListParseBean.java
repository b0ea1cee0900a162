/*
 * Holds an instant-messaging user list split into white and black lists, plus a list of
 * recommended members. Member is Parcelable so a single user can be passed between Android
 * components. Member's writeToParcel and its Parcel constructor must keep the same eight fields in
 * the same order.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImUserListParseBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	public MemberList list;
	public ArrayList<Member> recom;
	public static class MemberList implements Serializable{

		private static final long serialVersionUID = 1L;
		public ArrayList<Member> white;
		public ArrayList<Member> black;
		@Override
		public String toString() {
			return "MemberList [white=" + white + ", black=" + black + "]";
		}
		
	}
	
	
	public static class Member implements Parcelable{

		private static final long serialVersionUID = 1L;
		public String memberid;
		public String nick;
		public String photo;
		public String timeupdate;
		public String imid;
		public String isFollow;
		public String reason;//没加好友的提示语

		// 是否添加 ，搜索功能上使用
		public boolean hasAdded;

		@Override
		public String toString() {
			// Leaves out isFollow, reason and hasAdded.
			return "Member [memberid=" + memberid + ", nick=" + nick
					+ ", photo=" + photo + ", timeupdate=" + timeupdate
					+ ", imid=" + imid + "]";
		}
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written in this order: memberid, nick, photo, timeupdate, imid, isFollow,
			// reason, then hasAdded as a byte. The Parcel constructor reads in this exact order,
			// so a change on one side must be made on the other.
			dest.writeString(this.memberid);
			dest.writeString(this.nick);
			dest.writeString(this.photo);
			dest.writeString(this.timeupdate);
			dest.writeString(this.imid);
			dest.writeString(this.isFollow);
			dest.writeString(this.reason);
			dest.writeByte(this.hasAdded ? (byte) 1 : (byte) 0);
		}

		public Member() {
		}

		protected Member(Parcel in) {
			this.memberid = in.readString();
			this.nick = in.readString();
			this.photo = in.readString();
			this.timeupdate = in.readString();
			this.imid = in.readString();
			this.isFollow = in.readString();
			this.reason = in.readString();
			// Any non-zero byte reads back as true.
			this.hasAdded = in.readByte() != 0;
		}

		public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
			@Override
			public Member createFromParcel(Parcel source) {
				return new Member(source);
			}

			@Override
			public Member[] newArray(int size) {
				return new Member[size];
			}
		};
	}

	@Override
	public String toString() {
		// The recom list is not included in the text.
		return "ImUserListParseBean [errcode=" + errcode + ", errmsg=" + errmsg
				+ ", list=" + list + "]";
	}

}
