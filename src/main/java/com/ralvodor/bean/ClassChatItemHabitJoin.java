/*
 * Records one baby that joined a habit task, by babyid, with a photo and a name. The three strings
 * are written and read in the same order, babyid, photo, name, and the Parcel constructor depends
 * on that order. ClassChatItemHabitData uses CREATOR to rebuild its joins list from the parcel.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BaseBean;

public class ClassChatItemHabitJoin extends BaseBean implements Parcelable {

    public String babyid = "";
    public String photo = "";
    public String name = "";

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.babyid);
        dest.writeString(this.photo);
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A string that was null when written is read back as null, overriding the "" default.
     */
    protected ClassChatItemHabitJoin(Parcel in) {
        this.babyid = in.readString();
        this.photo = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<ClassChatItemHabitJoin> CREATOR = new Parcelable.Creator<ClassChatItemHabitJoin>() {
        @Override
        public ClassChatItemHabitJoin createFromParcel(Parcel source) {
            return new ClassChatItemHabitJoin(source);
        }

        @Override
        public ClassChatItemHabitJoin[] newArray(int size) {
            return new ClassChatItemHabitJoin[size];
        }
    };
}
