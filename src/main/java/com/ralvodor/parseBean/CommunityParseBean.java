/*
 * Holds a community channel page: an advert bar, a channel name and a list of boards. Ads and
 * AdBars are plain holders. Plate also implements Parcelable so a single board can be handed
 * between Android components. Plate's writeToParcel and its Parcel constructor must list the same
 * eight fields in the same order.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

public final class CommunityParseBean extends BasisBean{

    public AdBars adBars;
    public String channelName;
    public ArrayList<Plate> plates;

    @Override
    public String toString() {
        return "CommunityParseBean { " +
                "adBars = " + adBars +
                " channelName = " + channelName +
                " plates = " + plates +
                " }";
    }


    public static final class Ads {
        /**
         * id : 10001
         * width : 386
         * height : 296
         * status : 1
         * weight : 0
         * pic : http://img0.imgtn.bdimg.com/it/u=23993039,2048091913&fm=215&gp=0.jpg
         * url : http://bang.360.cn
         */

        public int id;
        public int width;
        public int height;
        public int status;
        public int weight;
        public String pic;
        public String url;

        @Override
        public String toString() {
            return "Ads { " +
                    "id = " + id +
                    " width = " + width +
                    " height = " + height +
                    " status = " + status +
                    " weight = " + weight +
                    " pic = " + pic +
                    " url = " + url +
                    " }";
        }
    }

    /**
     * Groups the adverts shown together with a width and height for the bar itself, kept apart
     * from each advert's own width and height.
     */
    public static final class AdBars {

        public int height;
        public int width;
        public ArrayList<Ads> ads;

        @Override
        public String toString() {
            return "AdBars { " +
                    "height = " + height +
                    " width = " + width +
                    " ads = " + ads +
                    " }";
        }
    }

    public static final class Plate implements Parcelable {
        /**
         * plate_id : 913
         * name : 板块维护
         * desc : 版主可以尽情聊天
         * reply_count : 23
         * post_count : 6
         */

        public String link;
        public String plate_id;
        public String name;
        public String desc;
        public String photo;
        public int reply_count;
        public int post_count;
        /**
         * Kept in the parcel as one byte, so the flag survives being handed to another component.
         */
        public boolean isRead;     //是否已经查看过，根据贴子状态判断出来即可

        @Override
        public String toString() {
            return "Plate { " +
                    "isRead = +" + isRead +
                    " plate_id = " + plate_id +
                    " name = " + name +
                    " desc = " + desc +
                    " photo = " + photo +
                    " reply_count = " + reply_count +
                    " post_count = " + post_count +
                    " }";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * link is written to the parcel along with the other fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here (link, plate_id, name, desc, photo, reply_count, post_count, isRead)
            // is the order the Parcel constructor reads. Moving or adding a field on one side only
            // would shift every later value.
            dest.writeString(this.link);
            dest.writeString(this.plate_id);
            dest.writeString(this.name);
            dest.writeString(this.desc);
            dest.writeString(this.photo);
            dest.writeInt(this.reply_count);
            dest.writeInt(this.post_count);
            dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
        }

        public Plate() {
        }

        protected Plate(Parcel in) {
            this.link = in.readString();
            this.plate_id = in.readString();
            this.name = in.readString();
            this.desc = in.readString();
            this.photo = in.readString();
            this.reply_count = in.readInt();
            this.post_count = in.readInt();
            // Any non-zero byte reads back as true, matching the 1 or 0 that was written.
            this.isRead = in.readByte() != 0;
        }

        /**
         * Used by Android to rebuild a Plate, or an array of them, from a Parcel.
         */
        public static final Creator<Plate> CREATOR = new Creator<Plate>() {
            @Override
            public Plate createFromParcel(Parcel source) {
                return new Plate(source);
            }

            @Override
            public Plate[] newArray(int size) {
                return new Plate[size];
            }
        };
    }
}
