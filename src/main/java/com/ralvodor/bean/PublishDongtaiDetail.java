/*
 * Carries a post being composed, with its type, text, chosen images, draft flag and optional
 * check-in, between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in the same order: type, classCheckin, content, selectList, isDraft.
 * Reordering either side shifts every later field. The getters and setters are plain accessors
 * over the private fields.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PublishDongtaiDetail implements Parcelable, PublishDetailbean {

	private static final long serialVersionUID = -433567721125034421L;

	private String type;
	// 用来存储已选择，用于在选择的图片界面中显示
	private ArrayList<Image> selectList;
	// 编辑内容
	private String content;
	// 是否为草稿
	private boolean isDraft;
	//签到
	private CheckinClassBean classCheckin;
	@Override
	public boolean isDraft() {
		return isDraft;
	}

	public CheckinClassBean getClassCheckin() {
		return classCheckin;
	}

	public String getContent() {
		return content;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<Image> getSelectList() {
		return selectList;
	}

	public void setClassCheckin(CheckinClassBean checkin) {
		this.classCheckin = checkin;
	}

	public void setContent(String content) {

		this.content = content;
	}

	public void setSelectList(ArrayList<Image> selectList) {
		this.selectList = selectList;
	}

	public void setDraft(boolean isDraft) {
		this.isDraft = isDraft;
	}

	public PublishDongtaiDetail() {}

	@Override
	public String getType() {
		return type;
	}

	/**
	 * The framework uses this to rebuild instances from a Parcel through the protected
	 * constructor.
	 */
	public static final Parcelable.Creator<PublishDongtaiDetail> CREATOR = new Parcelable.Creator<PublishDongtaiDetail>() {
		@Override
		public PublishDongtaiDetail createFromParcel(Parcel source) {

			return new PublishDongtaiDetail(source);
		}

		@Override
		public PublishDongtaiDetail[] newArray(int size) {

			return new PublishDongtaiDetail[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.type);
		// CheckinClassBean goes in as a Parcelable, so its class loader has to be supplied when it
		// is read back.
		dest.writeParcelable(this.classCheckin, 0);
		dest.writeString(this.content);
		dest.writeList(this.selectList);
		// The flag travels as byte 1 or 0, and any non-zero byte reads back as true.
		dest.writeByte(this.isDraft ? (byte)1 : (byte)0);
	}

	protected PublishDongtaiDetail(Parcel in) {

		this.type = in.readString();
		this.classCheckin = in.readParcelable(CheckinClassBean.class.getClassLoader());
		this.content = in.readString();
		// A new list is created before readList, so selectList is non-null after unparcelling even
		// if it was null when written.
		this.selectList = new ArrayList<Image>();
		in.readList(this.selectList, Image.class.getClassLoader());
		this.isDraft = in.readByte() != 0;
	}
}
