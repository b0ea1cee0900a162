/*
 * Wraps extra timeline data carried alongside an item, at present a single habit task. Its parcel
 * form is just task written with writeParcelable, so a null task goes through as null. The reader
 * passes ClassChatItemHabitData's class loader so that type's CREATOR can be found.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 时间线的扩展字段
 * 如果前置字段不够的情况下,在这个JavaBean上追加
 *
 */
public class ClassChatItemExtData extends BaseBean implements Parcelable {
    //习惯数据
    public ClassChatItemHabitData task;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.task, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ClassChatItemExtData(Parcel in) {
        // The class loader must be the one that can load ClassChatItemHabitData, or the nested
        // CREATOR lookup fails when unparcelling.
        this.task = in.readParcelable(ClassChatItemHabitData.class.getClassLoader());
    }

    public static final Parcelable.Creator<ClassChatItemExtData> CREATOR = new Parcelable.Creator<ClassChatItemExtData>() {
        @Override
        public ClassChatItemExtData createFromParcel(Parcel source) {
            return new ClassChatItemExtData(source);
        }

        @Override
        public ClassChatItemExtData[] newArray(int size) {
            return new ClassChatItemExtData[size];
        }
    };
}
