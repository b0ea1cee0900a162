/*
 * Holds one reply in a class-group message thread, including an optional quoted message and
 * several string lists, and carries it across Android components as a Parcelable. writeToParcel
 * writes scalar strings, the nested quote and the lists in one fixed sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same sequence. Status decides
 * isDeleted and isHidden, which overlap, so any hidden reply also counts as deleted.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 班群消息评论回复实体类
 *
 */
public class ClassDetailMessageReplyBean implements Parcelable {
	public String replyid="";
	public String floor="";
	public String checkinid="";
	public String nick="";
	public String photo="";
	public String roleid="";
	public String mobile="";
	public String role="";
	public String content="";
	public String createdatetime="";
	public String vpic="";
	/**
	 * May be null; writeParcelable records a null marker for it, so a missing quote comes back as
	 * null after unparceling.
	 */
	public ClassDetailMessageQuoteBean quote;
	// 解析html后的文本
	public String fcontent="";
	// 原始链接
	public ArrayList<String> links = new ArrayList<String>();

	public String memberid="";
	public String size="";
	public String imid="";
	public String mtype="";
	public String status="";//删除状态
	public ArrayList<String> ilinks = new ArrayList<String>();
	// 图文
	public ArrayList<String> ficon = new ArrayList<String>();
	public ArrayList<String> ftitle = new ArrayList<String>();
	public ArrayList<String> ititle = new ArrayList<String>();

	/**
	 * Mirrors writeToParcel step for step: strings, then the quote, then fcontent and links, then
	 * the rest; reading one value out of order shifts every value after it.
	 */
	protected ClassDetailMessageReplyBean(Parcel in) {
		replyid = in.readString();
		floor = in.readString();
		checkinid = in.readString();
		nick = in.readString();
		photo = in.readString();
		roleid = in.readString();
		mobile = in.readString();
		role = in.readString();
		content = in.readString();
		createdatetime = in.readString();
		vpic = in.readString();
		// The quote class's own loader is passed so that the nested Parcelable's CREATOR can be
		// found.
		quote = in.readParcelable(ClassDetailMessageQuoteBean.class.getClassLoader());
		fcontent = in.readString();
		// createStringArrayList builds a new list, or returns null if a null list was written, so
		// the list fields can be null after unparceling even though they start as empty lists.
		links = in.createStringArrayList();
		memberid = in.readString();
		size = in.readString();
		imid = in.readString();
		mtype = in.readString();
		status = in.readString();
		ilinks = in.createStringArrayList();
		ficon = in.createStringArrayList();
		ftitle = in.createStringArrayList();
		ititle = in.createStringArrayList();
	}

	public static final Creator<ClassDetailMessageReplyBean> CREATOR = new Creator<ClassDetailMessageReplyBean>() {
		@Override
		public ClassDetailMessageReplyBean createFromParcel(Parcel in) {
			return new ClassDetailMessageReplyBean(in);
		}

		@Override
		public ClassDetailMessageReplyBean[] newArray(int size) {
			return new ClassDetailMessageReplyBean[size];
		}
	};

	// 消息/回复被删除
	public boolean isDeleted(){
		// Every non-null status other than "1" counts as deleted, so "3" returns true here as well
		// as in isHidden; a null status returns false.
		return status!=null && !"1".equals(status);
	}
	// 消息被屏蔽
	public boolean isHidden(){
		return status!=null && "3".equals(status);
	}

	@Override
	public String toString() {
		return "ClassDetailMessageReplyBean [replyid=" + replyid + ", floor=" + floor + ", checkinid=" + checkinid
				+ ", nick=" + nick + ", photo=" + photo + ", roleid=" + roleid + ", mobile=" + mobile + ", role=" + role
				+ ", content=" + content + ", createdatetime=" + createdatetime + ", vpic=" + vpic + ", quote=" + quote
				+ ", fcontent=" + fcontent + ", links=" + links + ", memberid=" + memberid + ", size=" + size
				+ ", imid=" + imid + ", mtype=" + mtype + ", status=" + status + "]";
	}

	public ClassDetailMessageReplyBean() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(replyid);
		dest.writeString(floor);
		dest.writeString(checkinid);
		dest.writeString(nick);
		dest.writeString(photo);
		dest.writeString(roleid);
		dest.writeString(mobile);
		dest.writeString(role);
		dest.writeString(content);
		dest.writeString(createdatetime);
		dest.writeString(vpic);
		dest.writeParcelable(quote, 0);
		dest.writeString(fcontent);
		dest.writeStringList(links);
		dest.writeString(memberid);
		dest.writeString(size);
		dest.writeString(imid);
		dest.writeString(mtype);
		dest.writeString(status);
		dest.writeStringList(ilinks);
		dest.writeStringList(ficon);
		dest.writeStringList(ftitle);
		dest.writeStringList(ititle);
	}
}
