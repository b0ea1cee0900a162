/*
 * Wraps one entry of a class timeline list: the server type, a local display type and the item
 * data. Helpers classify the entry from type (10 for feed, 102 for new recipe) or from data.style
 * and post_info. Others read or set the sync flag on data and do nothing when data is null. The
 * nested item is written with writeParcelable and read back with ClassChatItemDataBean's class
 * loader, in the same order as the other fields.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  班级里的动态
 */
public class ClassChatListBean implements Parcelable {

	/** 此对象在回复时,是否绘制没有阅读过 ? */
	public String unread ;
	public String createdatetime ;

	/** 此对象在列表里的主键 ,这个地方开始有坑,好像是timelineid,反正是类型和老师那边id*/
	public String listid ;
	public ClassChatItemDataBean data;
	/**100= 广告*/
	public int type;

	/**header对应 1,广告对应 2,动态为 0*/
	public int localType;
	public ClassChatListBean() {
	}

	/**
	 * Used for entries built on the client, which set only localType and leave data null.
	 */
	public ClassChatListBean(int localType) {
		this.localType = localType;
	}

	public boolean isFeedItem(){
		return type ==10;
	}

	/**
	 * 是否是帖子类型的item
	 */
	public boolean isPostItem() {
		// style is compared as a string, so only exactly "110" with a non-null post_info matches.
		// A null data or post_info gives false instead of throwing.
		return data != null && "110".equals(data.style)
				&& data.post_info != null;
	}

	public boolean hasSync() {
		// Synced means hassync is exactly 1; 0, any other value or a missing data all give false.
		return data != null && data.hassync == 1;
	}

	public void setSync(int hassync) {
		// Without data there is nowhere to store the flag, so the call is silently ignored.
		if (data != null) {
			data.hassync = hassync;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.unread);
		dest.writeString(this.createdatetime);
		dest.writeString(this.listid);
		// Flags are passed as 0 here rather than the incoming flags; a null data is written as
		// null and read back as null.
		dest.writeParcelable(this.data, 0);
		dest.writeInt(this.type);
		dest.writeInt(this.localType);
	}

	protected ClassChatListBean(Parcel in) {
		this.unread = in.readString();
		this.createdatetime = in.readString();
		this.listid = in.readString();
		this.data = in.readParcelable(ClassChatItemDataBean.class.getClassLoader());
		this.type = in.readInt();
		this.localType = in.readInt();
	}

	public static final Creator<ClassChatListBean> CREATOR = new Creator<ClassChatListBean>() {
		@Override
		public ClassChatListBean createFromParcel(Parcel source) {
			return new ClassChatListBean(source);
		}

		@Override
		public ClassChatListBean[] newArray(int size) {
			return new ClassChatListBean[size];
		}
	};

	public boolean isNewRecipe() {
		return type == 102;
	}
}
