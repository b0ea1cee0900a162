/*
 * Holds one class for a baby, with its name, id and a flag for whether it is the current class. It
 * is parceled as name, classid, nowclass, in that order.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BabyClassBean implements Parcelable {
    public String name; //班级名称
    public int classid; //班级ID
    public int nowclass; //是否当前所在班级 １是 ０　否

    /**
     * True only when nowclass is exactly 1. A value of 0, or any other value, gives false.
     */
    public boolean isNowClass(){
        return nowclass==1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.classid);
        dest.writeInt(this.nowclass);
    }

    public BabyClassBean() {
    }

    /**
     * Reads the three fields in the same order writeToParcel writes them, so changing one side
     * requires the same change on the other.
     */
    protected BabyClassBean(Parcel in) {
        this.name = in.readString();
        this.classid = in.readInt();
        this.nowclass = in.readInt();
    }

    public static final Parcelable.Creator<BabyClassBean> CREATOR = new Parcelable.Creator<BabyClassBean>() {
        @Override
        public BabyClassBean createFromParcel(Parcel source) {
            return new BabyClassBean(source);
        }

        @Override
        public BabyClassBean[] newArray(int size) {
            return new BabyClassBean[size];
        }
    };
}
