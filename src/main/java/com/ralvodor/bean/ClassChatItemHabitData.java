/*
 * Describes one habit task shown in a timeline item: its id, texts, colour, image, template id and
 * the babies who joined it. writeToParcel and the Parcel constructor handle the six strings first
 * and then the joins list, in the same order. The joins are rebuilt through
 * ClassChatItemHabitJoin.CREATOR, and a null list comes back as null.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public class ClassChatItemHabitData extends BaseBean implements Parcelable {

    public String taskid = "";
    public String title = "";
    public String content = "";
    public String color = "";
    public String image_url = "";
    /**
     * Unlike the other strings, this one defaults to "0" rather than "", but a value read from a
     * Parcel replaces that default.
     */
    public String templateid = "0";
    public ArrayList<ClassChatItemHabitJoin> joins = new ArrayList<>();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.color);
        dest.writeString(this.image_url);
        dest.writeString(this.templateid);
        // Each join is written with its own writeToParcel; the reading side must use
        // ClassChatItemHabitJoin.CREATOR at this same position.
        dest.writeTypedList(this.joins);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ClassChatItemHabitData(Parcel in) {
        this.taskid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.color = in.readString();
        this.image_url = in.readString();
        this.templateid = in.readString();
        this.joins = in.createTypedArrayList(ClassChatItemHabitJoin.CREATOR);
    }

    public static final Parcelable.Creator<ClassChatItemHabitData> CREATOR = new Parcelable.Creator<ClassChatItemHabitData>() {
        @Override
        public ClassChatItemHabitData createFromParcel(Parcel source) {
            return new ClassChatItemHabitData(source);
        }

        @Override
        public ClassChatItemHabitData[] newArray(int size) {
            return new ClassChatItemHabitData[size];
        }
    };
}
