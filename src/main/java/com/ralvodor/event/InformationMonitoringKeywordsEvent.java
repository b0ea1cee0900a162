/*
 * Parcelable event carrying five keyword lists plus an integer tag that marks its kind. Each list
 * holds Keywords entries, and each entry is a name with a selected flag. Writing to a parcel
 * stores the tag and then the lists in a fixed order, and the Parcel constructor reads them back
 * in that same order, so the two must change together. Each list's entries are rebuilt through
 * Keywords.CREATOR, which reads them in the order Keywords writes them.
 */
package com.ralvodor.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * @see {@link #eventTag}
 * @see {@link #TYPE_FIRST}
 * @see {@link #TYPE_SECOND}
 * @see {@link #safeList}
 * @see {@link #foodList}
 * @see {@link #costList}
 * @see {@link #censureList}
 * @see {@link #customList}
 */
public class InformationMonitoringKeywordsEvent implements Parcelable {

    /**
     * These are the values eventTag is meant to take; its default of -1 equals neither, so an
     * unset tag can be told apart.
     */
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    /**
     * @see #TYPE_FIRST
     * @see #TYPE_SECOND
     */
    public int eventTag = -1;
    /**
     * The lists start empty, so a new event can be filled with add without null checks; after
     * unparcelling, a list that was written as null comes back null.
     */
    public ArrayList<Keywords> safeList = new ArrayList<>();
    public ArrayList<Keywords> foodList = new ArrayList<>();
    public ArrayList<Keywords> costList = new ArrayList<>();
    public ArrayList<Keywords> censureList = new ArrayList<>();
    public ArrayList<Keywords> customList = new ArrayList<>();

    public InformationMonitoringKeywordsEvent() {
    }

    @Override
    public String toString() {
        return "InformationMonitoringKeywordsEvent{" +
                "eventTag=" + eventTag +
                ", safeList=" + safeList +
                ", foodList=" + foodList +
                ", costList=" + costList +
                ", censureList=" + censureList +
                ", customList=" + customList +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the int tag, then the safe,
     * food, cost, censure and custom lists.
     */
    protected InformationMonitoringKeywordsEvent(Parcel in) {
        eventTag = in.readInt();
        safeList = in.createTypedArrayList(Keywords.CREATOR);
        foodList = in.createTypedArrayList(Keywords.CREATOR);
        costList = in.createTypedArrayList(Keywords.CREATOR);
        censureList = in.createTypedArrayList(Keywords.CREATOR);
        customList = in.createTypedArrayList(Keywords.CREATOR);
    }

    public static final Creator<InformationMonitoringKeywordsEvent> CREATOR = new Creator<InformationMonitoringKeywordsEvent>() {
        @Override
        public InformationMonitoringKeywordsEvent createFromParcel(Parcel in) {
            return new InformationMonitoringKeywordsEvent(in);
        }

        @Override
        public InformationMonitoringKeywordsEvent[] newArray(int size) {
            return new InformationMonitoringKeywordsEvent[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventTag);
        dest.writeTypedList(safeList);
        dest.writeTypedList(foodList);
        dest.writeTypedList(costList);
        dest.writeTypedList(censureList);
        dest.writeTypedList(customList);
    }


    public static class Keywords implements Parcelable {
        public boolean selected = true;// 是否选中
        public String keywordsName;

        public Keywords() {
        }

        /**
         * The byte written as 1 or 0 by writeToParcel becomes true for any nonzero value.
         */
        protected Keywords(Parcel in) {
            selected = in.readByte() != 0;
            keywordsName = in.readString();
        }

        /**
         * Equality compares names only and ignores selected, so contains or remove on a list
         * matches an entry by name whatever its flag. The argument must be a Keywords, and this
         * entry's name must be non-null.
         */
        @Override
        public boolean equals(Object o) {
            Keywords name = (Keywords) o;
            return keywordsName.equals(name.keywordsName);
        }

        public static final Creator<Keywords> CREATOR = new Creator<Keywords>() {
            @Override
            public Keywords createFromParcel(Parcel in) {
                return new Keywords(in);
            }

            @Override
            public Keywords[] newArray(int size) {
                return new Keywords[size];
            }
        };

        @Override
        public String toString() {
            return "Keywords{" +
                    "isSelected=" + selected +
                    ", keywordsName='" + keywordsName + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (selected ? 1 : 0));
            dest.writeString(keywordsName);
        }
    }
}
