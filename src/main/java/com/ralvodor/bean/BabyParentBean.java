/*
 * Response listing a baby's parents. Each InfoBean carries name, photo, mobile, title, a numeric
 * status, member id and a status text, and is Parcelable. It is written and read in the order
 * name, photo, mobile, title, status, memberid, statusStr, and the two sides must stay aligned.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

public class BabyParentBean extends BasisBean {
    public ArrayList<InfoBean> info;

    public static class InfoBean implements Parcelable {
        public String name;
        public String photo;
        public String mobile;
        public String title;
        public int status;
        public int memberid;
        public String statusStr;

        /**
         * Returns true for every status except 1. For example, 0 or 2 gives true, and 1 gives
         * false.
         */
        public boolean isLogin() {
            return 1 != status;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.photo);
            dest.writeString(this.mobile);
            dest.writeString(this.title);
            dest.writeInt(this.status);
            dest.writeInt(this.memberid);
            dest.writeString(this.statusStr);
        }

        public InfoBean() {
        }

        /**
         * Mirrors writeToParcel field for field, with the two ints read between title and
         * statusStr.
         */
        protected InfoBean(Parcel in) {
            this.name = in.readString();
            this.photo = in.readString();
            this.mobile = in.readString();
            this.title = in.readString();
            this.status = in.readInt();
            this.memberid = in.readInt();
            this.statusStr = in.readString();
        }

        public static final Parcelable.Creator<InfoBean> CREATOR = new Parcelable.Creator<InfoBean>() {
            @Override
            public InfoBean createFromParcel(Parcel source) {
                return new InfoBean(source);
            }

            @Override
            public InfoBean[] newArray(int size) {
                return new InfoBean[size];
            }
        };
    }
}
