/*
 * Holds one board's topic listing: a header block plus separate lists for pinned, latest,
 * recommended, notice and my-post entries. Top, Main, Recommend and PostRecord add nothing to
 * NewTopic; they only give each list its own element type. Only Info is Parcelable, so it is the
 * one piece that can be passed alone through a Parcel. Info.canAddPost() combines two server
 * fields to decide whether the user may post.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

public class TopicListParseBean extends BasisBean {
    /** 版区信息 */
    public Info info;
    /** 置顶 */
    public ArrayList<Top> top;
    /** 最新 */
    public ArrayList<Main> main;
    /** 推荐 */
    public ArrayList<Recommend> recommend;
    /** 消息 */
    public ArrayList<Notice> notice;
    /** 我的发帖 */
    public ArrayList<PostRecord> data;

    /**
     * The notice list is left out of this string.
     */
    @Override
    public String toString() {
        return "TopicListParseBean {" +
            " info = " + info +
            " top = " + top +
            " main = " + main +
            " recommend = " + recommend +
            " data = " + data +
            " }";
    }

    /**
     * Board header. Its Parcel write and read must keep the same seven-field order.
     */
    public static class Info implements Parcelable {
        public String plate_id;
        public String photo;
        public String name;
        public int reply_count;
        public int post_count;
        /** 0=普通用户 >0 等级 */
        public int plate_expert; 
        /** 是否可以发帖 1：可以发 其余：除0以外都不可以*/
        public int canAddPost = 1;

        public Info() {
        }

        /**
         * Returns true only when both plate_expert is 0 and canAddPost is 1. For example,
         * plate_expert=2 with canAddPost=1 gives false, and plate_expert=0 with canAddPost=0 also
         * gives false.
         */
        public boolean canAddPost() {
            return plate_expert == 0 && canAddPost == 1;
        }

        @Override
        public String toString() {
            // canAddPost is not printed.
            return "Info{" +
                "plate_id='" + plate_id + '\'' +
                ", photo='" + photo + '\'' +
                ", name='" + name + '\'' +
                ", reply_count=" + reply_count +
                ", post_count=" + post_count +
                ", plate_expert=" + plate_expert +
                '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes seven fields, including canAddPost, so a copy read back keeps the posting flag.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.plate_id);
            dest.writeString(this.photo);
            dest.writeString(this.name);
            dest.writeInt(this.reply_count);
            dest.writeInt(this.post_count);
            dest.writeInt(this.plate_expert);
            dest.writeInt(this.canAddPost);
        }

        /**
         * Reads fields in the same order and types as writeToParcel: three strings, then four
         * ints.
         */
        protected Info(Parcel in) {
            this.plate_id = in.readString();
            this.photo = in.readString();
            this.name = in.readString();
            this.reply_count = in.readInt();
            this.post_count = in.readInt();
            this.plate_expert = in.readInt();
            this.canAddPost = in.readInt();
        }

        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel source) {
                return new Info(source);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };
    }

    /**
     * Shared shape for every list entry. Counts such as replys and pv are strings, while hot and
     * recommend are ints. It is not Parcelable.
     */
    public static class NewTopic {
        public String post_id;
        public String title;
        public String replys;
        public String pv;
        public String memberid;
        public String nick;
        public String photo;
        public String imid;
        public String color;
        public String medal;
        public String reply_data_count;
        /** 是否置顶 */
        public int hot;
        public int recommend;
        public int pic_count;
        /** 帖子封面 */
        public ArrayList<String> cover;
        public long createdatetime;
        /** 最新回复时间 */
        public long reply_date;
        public long mtype;
        public String plate_id;

        @Override
        public String toString() {
            return "NewTopic{" +
                "post_id='" + post_id + '\'' +
                ", title='" + title + '\'' +
                ", replys='" + replys + '\'' +
                ", pv='" + pv + '\'' +
                ", memberid='" + memberid + '\'' +
                ", nick='" + nick + '\'' +
                ", photo='" + photo + '\'' +
                ", imid='" + imid + '\'' +
                ", color='" + color + '\'' +
                ", medal='" + medal + '\'' +
                ", reply_data_count='" + reply_data_count + '\'' +
                ", hot=" + hot +
                ", recommend=" + recommend +
                ", pic_count=" + pic_count +
                ", cover=" + cover +
                ", createdatetime=" + createdatetime +
                ", reply_date=" + reply_date +
                ", mtype=" + mtype +
                ", plate_id='" + plate_id + '\'' +
                '}';
        }
    }

    /**
     * Empty subclass so the pinned list has its own element type. Main, Recommend and PostRecord
     * below follow the same pattern.
     */
    public static class Top extends NewTopic {
    }

    public static class Main extends NewTopic {
    }

    public static class Recommend extends NewTopic {
    }

    public static class PostRecord extends NewTopic {
    }

    /**
     * Smaller than NewTopic: here cover is a single string, not a list.
     */
    public static final class Notice {
        public String post_id;
        public String title;
        public String cover;

        @Override
        public String toString() {
            return "Notice{" +
                "post_id='" + post_id + '\'' +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                '}';
        }
    }
}
