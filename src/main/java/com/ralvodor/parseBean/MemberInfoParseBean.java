/*
 * Wraps a group member's details in a Data object and makes both layers Parcelable, so the
 * response can be sent between Android components. Only data goes into the parcel, so the
 * inherited errcode and errmsg are not carried across it. Inside Data, the Parcel constructor and
 * writeToParcel must read and write the fields in the same order.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

/**
 * 群成员详情
 */
public class MemberInfoParseBean extends BasisBean implements Parcelable {

    public Data data;
    /**
     * Android uses this CREATOR to rebuild the bean from a Parcel through the protected
     * constructor, and to allocate typed arrays.
     */
    public static final Parcelable.Creator<MemberInfoParseBean> CREATOR = new Parcelable.Creator<MemberInfoParseBean>() {
        @Override
        public MemberInfoParseBean createFromParcel(Parcel source) {
            return new MemberInfoParseBean(source);
        }

        @Override
        public MemberInfoParseBean[] newArray(int size) {
            return new MemberInfoParseBean[size];
        }
    };

    public String getUserAvatar() {
        // Returns an empty string when data is null. Otherwise it passes data.photo through as is,
        // and that can be null after unparceling, because readString may return null.
        return null == data ? "" : data.photo;
    }

    @Override
    public String toString() {
        return "MemberInfoParseBean [errcode=" + errcode + ", errmsg=" + errmsg + ", data=" + data + "]";
    }

    /**
     * Member detail record. A Parcel has no keys, so adding a field means inserting it at the same
     * position in both the Parcel constructor and writeToParcel.
     */
    public static class Data implements Parcelable {
        public String verified;
        public String card;
        public int social_count;
        public String type;
        public int imsupport;
        public int rwhite;
        public int rblack;
        public String utype;
        public String imid;
        public String memberid;
        public String mobile;
        public String name;
        public String photo;
        public String note;
        public String nick;
        public int city;
        public int province;
        public int socialnum;
        /**
         * This is separate from the outer bean's inherited errcode. It belongs to the member
         * record and is parceled with it.
         */
        public int errcode;
        public int lifenum;
        public String title;
        public ArrayList<CheckinClassBean> checkins;

        /**
         * Reads fields back in exactly the order writeToParcel wrote them. A mismatch shifts every
         * later value: for example, swapping card and social_count would read part of the card
         * string as an int.
         */
        protected Data(Parcel in) {
            verified = in.readString();
            card = in.readString();
            social_count = in.readInt();
            type = in.readString();
            imsupport = in.readInt();
            rwhite = in.readInt();
            rblack = in.readInt();
            utype = in.readString();
            imid = in.readString();
            memberid = in.readString();
            mobile = in.readString();
            name = in.readString();
            photo = in.readString();
            note = in.readString();
            nick = in.readString();
            city = in.readInt();
            province = in.readInt();
            socialnum = in.readInt();
            errcode = in.readInt();
            lifenum = in.readInt();
            title = in.readString();
            // Rebuilds each element with CheckinClassBean.CREATOR, matching writeTypedList below.
            // A null list written there comes back as null.
            checkins = in.createTypedArrayList(CheckinClassBean.CREATOR);
        }

        /**
         * String fields start as empty strings, except type and utype, which stay null. Ints start
         * at zero and checkins stays null.
         */
        public Data() {
            verified = "";
            card = "";
            imid = "";
            memberid = "";
            mobile = "";
            name = "";
            photo = "";
            note = "";
            nick = "";
            title = "";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.verified);
            dest.writeString(this.card);
            dest.writeInt(this.social_count);
            dest.writeString(this.type);
            dest.writeInt(this.imsupport);
            dest.writeInt(this.rwhite);
            dest.writeInt(this.rblack);
            dest.writeString(this.utype);
            dest.writeString(this.imid);
            dest.writeString(this.memberid);
            dest.writeString(this.mobile);
            dest.writeString(this.name);
            dest.writeString(this.photo);
            dest.writeString(this.note);
            dest.writeString(this.nick);
            dest.writeInt(this.city);
            dest.writeInt(this.province);
            dest.writeInt(this.socialnum);
            dest.writeInt(this.errcode);
            dest.writeInt(this.lifenum);
            dest.writeString(this.title);
            // Written last to match the final read in the Parcel constructor.
            dest.writeTypedList(this.checkins);
        }

        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    /**
     * Leaves data null, so getUserAvatar returns an empty string until data is set.
     */
    public MemberInfoParseBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nests Data through its own writeToParcel. A null data is written as a null marker and
        // read back as null.
        dest.writeParcelable(this.data, flags);
    }

    protected MemberInfoParseBean(Parcel in) {
        // Data's class loader lets readParcelable locate Data's CREATOR. This constructor mirrors
        // writeToParcel, which writes only this one field.
        this.data = in.readParcelable(Data.class.getClassLoader());
    }

}
