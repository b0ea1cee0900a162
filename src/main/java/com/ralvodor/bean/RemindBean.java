/*
 * Parcelable record of three strings, each an empty string after the no-argument constructor.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName RemindBean.java
 * 
 */
public class RemindBean implements Parcelable {

    public String checkinid = "";
    public String times = "";
    public String timestamp = "";
    public RemindBean() {
    }
    
    /**
     * Reads in the same order writeToParcel writes: checkinid, times, timestamp. Changing one side
     * without the other shifts the values into the wrong fields.
     */
    protected RemindBean(Parcel in) {
        this.checkinid = in.readString();
        this.times = in.readString();
        this.timestamp = in.readString();
    }

    @Override
    public String toString() {
        return "{checkinid:'"+checkinid+"', times:'"+times+"', timestamp:'"+timestamp+"]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.checkinid);
        dest.writeString(this.times);
        dest.writeString(this.timestamp);
    }
    
    /**
     * The framework's entry point for rebuilding a RemindBean from a Parcel through the protected
     * constructor.
     */
    public static final Creator<RemindBean> CREATOR = new Creator<RemindBean>() {
        @Override
        public RemindBean createFromParcel(Parcel source) {
            return new RemindBean(source);
        }

        @Override
        public RemindBean[] newArray(int size) {
            return new RemindBean[size];
        }
    };

}
