/*
 * Holds one class-chat timeline response: the main and pinned chat lists, the check-in entries, a
 * header block, and flags and URLs for display. It travels between Android components as a
 * Parcelable. writeToParcel first lets BaseBean2 write its own state and then writes this class's
 * fields in a fixed order. The Parcel constructor calls super(in) and reads the same fields back
 * in that same order, so both sides must change together. The teachers and programme fields are
 * not Parcelable, so they cross the Parcel as JSON strings and are parsed back on read.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;
import com.ralvodor.util.GsonUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 班聊列表字段
 */
public class TimelineListV2ParseBean extends BaseBean2 {
	/**
	 * Starts as an empty list on a new instance. After reading from a Parcel it is whatever
	 * createTypedArrayList returns, which is null when a null list was written.
	 */
	public ArrayList<CheckinClassBean> checkin = new ArrayList<CheckinClassBean>();
	public String checkinid;
	public List<ClassChatListBean> main;
	public List<ClassChatListBean> top;
	public int count_review;
	public HuatiListInfo info;
	/** 是否自动同步微信公众号 */
	public boolean syncOnoff;
	/**
	 * Kept as a raw Gson tree rather than a typed bean. It is flattened to JSON text for Parcel
	 * transport.
	 */
	public JsonObject teachers;
	/** 置顶消息栏信息 */
	public int moretop;

	public String card;
	public int coding;

	/** 1表示有更新数据 */
	public int isDisplay;
	public int size;
	public LiveProgrammeBean programme;
	/** 潜在客户课程列表预约页URL */
	public String appointmentPageUrl;
	/** 潜在客户展示课程列表页URL */
	public String programmeListPageUrl;

	public TimelineListV2ParseBean() {
		super();
	}

	@Override
	public String toString() {
		// Prints only five fields, so log output leaves out the flags, counts and URLs.
		StringBuilder sb = new StringBuilder();
		sb.append("checkinid:").append(checkinid).append(" main:").append(main).append(" top:").append(top)
				.append(" info:").append(info).append(" checkin:").append(checkin);
		return sb.toString();
	}

	/**
	 * Header block for the list, with every field stored as a string, including the two counts. It
	 * is Parcelable on its own so the outer bean can nest it with writeParcelable.
	 */
	public static class HuatiListInfo implements Parcelable {
		public String roleid;
		public String kindergartenid;
		public String classid;
		public String pic;
		public String desc;
		public String name;
		public String count;
		public String count_reply;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(" roleid:").append(roleid).append(" kindergartenid:").append(kindergartenid).append(" classid:")
					.append(classid).append(" pic:").append(pic).append(" desc:").append(desc).append(" name:")
					.append(name).append(" count:").append(count).append(" count_reply：").append(count_reply);
			return sb.toString();
		}

		public HuatiListInfo() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Eight strings are written here, and the Parcel constructor below must read them in
			// exactly this order.
			dest.writeString(this.roleid);
			dest.writeString(this.kindergartenid);
			dest.writeString(this.classid);
			dest.writeString(this.pic);
			dest.writeString(this.desc);
			dest.writeString(this.name);
			dest.writeString(this.count);
			dest.writeString(this.count_reply);
		}

		protected HuatiListInfo(Parcel in) {
			this.roleid = in.readString();
			this.kindergartenid = in.readString();
			this.classid = in.readString();
			this.pic = in.readString();
			this.desc = in.readString();
			this.name = in.readString();
			this.count = in.readString();
			this.count_reply = in.readString();
		}

		/**
		 * Used by the outer constructor's readParcelable call, which looks up this CREATOR by
		 * class name.
		 */
		public static final Creator<HuatiListInfo> CREATOR = new Creator<HuatiListInfo>() {
			@Override
			public HuatiListInfo createFromParcel(Parcel source) {
				return new HuatiListInfo(source);
			}

			@Override
			public HuatiListInfo[] newArray(int size) {
				return new HuatiListInfo[size];
			}
		};
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The super write must come first because the constructor calls super(in) before reading
		// anything else. Reordering either side shifts every later read.
		super.writeToParcel(dest, flags);
		dest.writeString(this.checkinid);
		dest.writeString(this.card);
		dest.writeInt(this.count_review);
		dest.writeTypedList(this.main);
		dest.writeTypedList(this.top);
		// writeParcelable records the class name before the fields. A null info writes a null
		// marker that readParcelable turns back into null.
		dest.writeParcelable(this.info, 0);
		// The boolean travels as one byte, 1 or 0, and is decoded as any non-zero byte meaning
		// true.
		dest.writeByte(this.syncOnoff ? (byte) 1 : (byte) 0);
		// JsonObject is not Parcelable: it travels as its JSON text.
		dest.writeString(this.teachers == null ? null : this.teachers.toString());
		dest.writeInt(this.moretop);
		dest.writeTypedList(this.checkin);
		dest.writeInt(this.coding);
		dest.writeInt(this.isDisplay);
		dest.writeString(this.appointmentPageUrl);
		dest.writeString(this.programmeListPageUrl);
		// Converted to JSON text through GsonUtil. A null programme writes a null string instead.
		dest.writeString(this.programme == null ? null : GsonUtil.toJson(this.programme));
	}

	/**
	 * Reads the base class state first, mirroring super.writeToParcel, then the fields in write
	 * order. Fields not written, such as size, keep their defaults.
	 */
	protected TimelineListV2ParseBean(Parcel in) {
		super(in);
		this.checkinid = in.readString();
		this.card = in.readString();
		this.count_review = in.readInt();
		this.main = in.createTypedArrayList(ClassChatListBean.CREATOR);
		this.top = in.createTypedArrayList(ClassChatListBean.CREATOR);
		this.info = in.readParcelable(HuatiListInfo.class.getClassLoader());
		this.syncOnoff = in.readByte() != 0;
		String teachersJson = in.readString();
		// A null string restores a null teachers. Otherwise the text is parsed as JSON and must be
		// an object, which holds because it was written from a JsonObject.
		this.teachers = teachersJson == null ? null : new com.google.gson.JsonParser().parse(teachersJson).getAsJsonObject();
		this.moretop = in.readInt();
		this.checkin = in.createTypedArrayList(CheckinClassBean.CREATOR);
		this.coding = in.readInt();
		this.isDisplay = in.readInt();
		this.appointmentPageUrl = in.readString();
		this.programmeListPageUrl = in.readString();
		// Reverses the JSON write of programme through GsonUtil. This must remain the last read
		// because programme is the last field written.
		this.programme = GsonUtil.fromJson(in.readString(), LiveProgrammeBean.class);
	}

	/**
	 * Android uses this factory to rebuild the bean from a Parcel, for example when it is passed
	 * in an Intent.
	 */
	public static final Creator<TimelineListV2ParseBean> CREATOR = new Creator<TimelineListV2ParseBean>() {
		@Override
		public TimelineListV2ParseBean createFromParcel(Parcel source) {
			return new TimelineListV2ParseBean(source);
		}

		@Override
		public TimelineListV2ParseBean[] newArray(int size) {
			return new TimelineListV2ParseBean[size];
		}
	};
}
