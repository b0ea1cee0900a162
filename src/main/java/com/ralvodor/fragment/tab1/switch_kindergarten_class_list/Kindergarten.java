/*
 * Parcelable model of one kindergarten with its classes, plus nested KindergartenClass entries
 * that point back to their kindergarten. Selection and display flags are public fields changed
 * directly by the list adapters. Each writeToParcel must write fields in the same order its Parcel
 * constructor reads them; `expanded` is not written, so it is false after unparceling.
 */
package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.parseBean.KindergartenParseBean;

import java.util.ArrayList;

public class Kindergarten implements Parcelable {

    public boolean selected;
    public boolean showAll;
    public String name;
    public int memberCount;
    public int sortOrder;
    public KindergartenParseBean.Kindergarten detail = new KindergartenParseBean.Kindergarten();
    public ArrayList<KindergartenClass> classes = new ArrayList<>();
    public ArrayList<KindergartenClass> memberClasses = new ArrayList<>();
    public String remark;
    public boolean expanded = false;

    /**
     * True only when the first entry of classes exists and its checkin bean reports a manager; a
     * null or empty list, or a null first entry or bean, gives false.
     */
    public boolean isManager() {
        return classes != null && !classes.isEmpty() && classes.get(0) != null && classes.get(0).checkinClass != null && classes.get(0).checkinClass.isManager();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as single bytes, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showAll ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeInt(this.memberCount);
        dest.writeInt(this.sortOrder);
        // The detail bean goes through Java serialization, unlike the two class lists, which use
        // the typed Parcelable path with KindergartenClass.CREATOR.
        dest.writeSerializable(this.detail);
        dest.writeTypedList(this.classes);
        dest.writeTypedList(this.memberClasses);
        dest.writeString(this.remark);
    }

    public Kindergarten() {
    }

    protected Kindergarten(Parcel in) {
        this.selected = in.readByte() != 0;
        this.showAll = in.readByte() != 0;
        this.name = in.readString();
        this.memberCount = in.readInt();
        this.sortOrder = in.readInt();
        this.detail = (KindergartenParseBean.Kindergarten) in.readSerializable();
        this.classes = in.createTypedArrayList(KindergartenClass.CREATOR);
        this.memberClasses = in.createTypedArrayList(KindergartenClass.CREATOR);
        this.remark = in.readString();
    }

    public static final Creator<Kindergarten> CREATOR = new Creator<Kindergarten>() {
        public Kindergarten createFromParcel(Parcel source) {
            return new Kindergarten(source);
        }

        public Kindergarten[] newArray(int size) {
            return new Kindergarten[size];
        }
    };

    public static class KindergartenClass implements Parcelable {

        public boolean selected;
        public String className;
        public CheckinClassBean checkinClass;
        public Kindergarten kindergarten;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
            dest.writeString(this.className);
            // The checkin bean is written with flags 0, while the back-reference to the
            // kindergarten is written in full with the caller's flags, so a class parcel nests a
            // whole kindergarten.
            dest.writeParcelable(this.checkinClass, 0);
            dest.writeParcelable(this.kindergarten, flags);
        }

        public KindergartenClass() {
        }

        protected KindergartenClass(Parcel in) {
            this.selected = in.readByte() != 0;
            this.className = in.readString();
            // Each nested Parcelable is read with its own class's loader so the platform can find
            // its CREATOR.
            this.checkinClass = in.readParcelable(CheckinClassBean.class.getClassLoader());
            this.kindergarten = in.readParcelable(Kindergarten.class.getClassLoader());
        }

        public static final Creator<KindergartenClass> CREATOR = new Creator<KindergartenClass>() {
            public KindergartenClass createFromParcel(Parcel source) {
                return new KindergartenClass(source);
            }

            public KindergartenClass[] newArray(int size) {
                return new KindergartenClass[size];
            }
        };
    }
}
