/*
 * Carries a class group's home-page data and moves it between Android components as a Parcel.
 * getV2Bean hands the same data to TimelineListV2ParseBean, sharing the lists, info and teachers
 * objects by reference rather than copying them. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order, after the superclass's own fields. The nested
 * ClassTypeCheckin wraps the check-in list so it can be parcelled as one object.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组主页信息
 */
public class ClassTypeParseBean extends BaseBean2 {

    public String checkinid;
    public String card;
    public int count_review;
    public ArrayList<ClassChatListBean> main;
    public ArrayList<ClassChatListBean> top;
    public TimelineListV2ParseBean.HuatiListInfo info;
    public boolean syncOnoff;
    public JsonObject teachers;
    public int moretop;
    public ClassTypeCheckin checkin;

    /**
     * Copies each field across by reference, so editing main or top through the returned bean also
     * changes this one. The check-in list is unwrapped from its ClassTypeCheckin holder. When
     * checkin is null, the target's checkin field keeps whatever TimelineListV2ParseBean gives it.
     */
    public TimelineListV2ParseBean getV2Bean() {
        TimelineListV2ParseBean bean = new TimelineListV2ParseBean();
        bean.errcode = this.errcode;
        bean.errmsg = this.errmsg;
        bean.checkinid = checkinid;
        bean.card = card;
        bean.count_review = count_review;
        bean.main = main;
        bean.top = top;
        bean.info = info;
        bean.syncOnoff = syncOnoff;
        bean.teachers = teachers;
        bean.moretop = moretop;
        if (checkin != null) bean.checkin = checkin.checkin;
        return bean;
    }

    @Override
    public String toString() {
        return "ClassTypeParseBean{" +
                "checkinid='" + checkinid + '\'' +
                ", card='" + card + '\'' +
                ", count_review=" + count_review +

                ", errcode=" + errcode +
                ", main=" + main +
                ", top=" + top +
                ", info=" + info +
                ", syncOnoff=" + syncOnoff +
                ", teachers=" + teachers +
                ", moretop=" + moretop +
                ", checkin=" + checkin +
                '}';
    }

    /**
     * 打卡数据
     */
    public static class ClassTypeCheckin implements Parcelable {

        /**
         * Starts as an empty list for the no-argument constructor; the Parcel constructor replaces
         * it with the list read back.
         */
        public ArrayList<CheckinClassBean> checkin = new ArrayList<CheckinClassBean>();

        @Override
        public String toString() {
            return "ClassTypeCheckin{" +
                    "checkin=" + checkin +
                    '}';
        }

        public ClassTypeCheckin() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A typed list stores each element through its own writeToParcel without a class name,
            // so the reader must pass CheckinClassBean.CREATOR to rebuild the elements.
            dest.writeTypedList(this.checkin);
        }

        protected ClassTypeCheckin(Parcel in) {
            this.checkin = in.createTypedArrayList(CheckinClassBean.CREATOR);
        }

        public static final Creator<ClassTypeCheckin> CREATOR = new Creator<ClassTypeCheckin>() {
            @Override
            public ClassTypeCheckin createFromParcel(Parcel source) {
                return new ClassTypeCheckin(source);
            }

            @Override
            public ClassTypeCheckin[] newArray(int size) {
                return new ClassTypeCheckin[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first, because super(in) is the first step of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.checkinid);
        dest.writeString(this.card);
        dest.writeInt(this.count_review);
        dest.writeList(this.main);
        dest.writeList(this.top);
        // Written with writeParcelable and read back with readParcelable, so the two sides must
        // be kept in step when either changes.
        dest.writeParcelable(info, 0);

        // The boolean is stored as one byte, 1 for true and 0 for false; on reading, any non-zero
        // byte counts as true.
        dest.writeByte(this.syncOnoff ? (byte) 1 : (byte) 0);
        // JsonObject is not Parcelable: it travels as its JSON text.
        dest.writeString(teachers == null ? null : teachers.toString());
        dest.writeInt(this.moretop);
        // Unlike info, this passes the caller's flags on to ClassTypeCheckin.writeToParcel; a null
        // checkin is written as null and reads back as null.
        dest.writeParcelable(this.checkin, flags);
    }

    public ClassTypeParseBean() {
    }

    protected ClassTypeParseBean(Parcel in) {
        super(in);
        this.checkinid = in.readString();
        this.card = in.readString();
        this.count_review = in.readInt();
        // A fresh list is needed because readList adds into the list it is given rather than
        // creating one.
        this.main = new ArrayList<ClassChatListBean>();
        // The list reader resolves element classes through the loader of ClassChatListBean, so
        // elements are read back according to the type tags written by writeList.
        in.readList(this.main, ClassChatListBean.class.getClassLoader());
        this.top = new ArrayList<ClassChatListBean>();
        in.readList(this.top, ClassChatListBean.class.getClassLoader());
        this.info = in.readParcelable(TimelineListV2ParseBean.HuatiListInfo.class.getClassLoader());
        this.syncOnoff = in.readByte() != 0;
        String teachersJson = in.readString();
        // A null string stands for a null teachers object, so null survives the round trip;
        // otherwise the text is parsed back, so that {"a":1} becomes a JsonObject with one member
        // a.
        this.teachers = teachersJson == null ? null : new com.google.gson.JsonParser().parse(teachersJson).getAsJsonObject();
        this.moretop = in.readInt();
        this.checkin = in.readParcelable(ClassTypeCheckin.class.getClassLoader());
    }

    public static final Creator<ClassTypeParseBean> CREATOR = new Creator<ClassTypeParseBean>() {
        @Override
        public ClassTypeParseBean createFromParcel(Parcel source) {
            return new ClassTypeParseBean(source);
        }

        @Override
        public ClassTypeParseBean[] newArray(int size) {
            return new ClassTypeParseBean[size];
        }
    };
}
