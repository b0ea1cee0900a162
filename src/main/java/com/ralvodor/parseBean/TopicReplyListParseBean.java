/*
 * Holds a post's reply page: paging totals, the reply list, a header for the post, and a single
 * reply field. Reply and Quote implement Parcelable, and Reply nests its Quote through
 * writeParcelable. Each Parcelable pairs writeToParcel with a protected Parcel constructor that
 * reads fields in the same order and with the same types. Post is plain data.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

public class TopicReplyListParseBean extends BasisBean {
    /** 总页数  改值是数值-1，只能大于0*/
    public int total_page;
    /** 总数据条数 */
    public int total_count;
    /** 回复列表 */
    public ArrayList<Reply> replies;
    /** 帖子基本信息 */
    public Post post;
    /** 一条回复 */
    public Reply reply;

    @Override
    public String toString() {
        return "TopicReplyListParseBean{" +
            "total_page=" + total_page +
            ", total_count=" + total_count +
            ", replies=" + replies +
            ", post=" + post +
            ", reply=" + reply +
            '}';
    }

    /**
     * Post header with a list of picture strings. It is not Parcelable.
     */
    public static class Post {
        public String title;
        public String video_thum;
        public String memberid;
        public String post_id;
        public ArrayList<String> pics;

        @Override
        public String toString() {
            return "Post{" +
                "title='" + title + '\'' +
                ", video_thum='" + video_thum + '\'' +
                ", memberid='" + memberid + '\'' +
                ", post_id='" + post_id + '\'' +
                ", pics=" + pics +
                '}';
        }
    }

    /**
     * One reply. writeToParcel writes all 24 of its instance fields, and the Parcel constructor
     * reads them back in the same order.
     */
    public static class Reply implements Parcelable {
        public String replyid;
        public String memberid;
        public String nick;
        public String photo;
        public String pics;
        public String size;
        public String content;
        public String fcontent;
        public long createdatetime;
        public int staus;
        /** 楼层 */
        public int floor;
        /**
         * These five lists start empty on a new instance. On a Parcel read they are replaced by
         * createStringArrayList results, which are null if null was written.
         */
        public ArrayList<String> ficon = new ArrayList<>();
        public ArrayList<String> ftitle = new ArrayList<>();
        public ArrayList<String> ilinks = new ArrayList<>();
        public ArrayList<String> ititle = new ArrayList<>();
        public ArrayList<String> links = new ArrayList<>();
        /** 点击头像不跳转。父类，楼主。子类：楼层回复 */
        public Quote quote;
        /** 0：父类 （正常回复），1：子类（楼层回复）*/
        public int type = 1;
        /** 详情-web 链接 */
        public String web_detail_url;
        /** 详情-web 是否显示 */
        public boolean isShowWebView;
        /** 帖子回复数量 */
        public int reply_count;
        /** 帖子id */
        public String post_id;
        /** 点赞状态：0:否  1：是 */
        public int isLike = 0;
        /** 点赞总数 */
        public int likeCount;

        public Reply() {
        }

        /**
         * Only the value 1 counts as liked. 0 or any other number, such as 2, returns false.
         */
        public boolean isLike() {
            return isLike == 1;
        }

        @Override
        public String toString() {
            return "Reply{" +
                "replyid='" + replyid + '\'' +
                ", memberid='" + memberid + '\'' +
                ", nick='" + nick + '\'' +
                ", photo='" + photo + '\'' +
                ", pics='" + pics + '\'' +
                ", size='" + size + '\'' +
                ", content='" + content + '\'' +
                ", fcontent='" + fcontent + '\'' +
                ", createdatetime=" + createdatetime +
                ", staus=" + staus +
                ", floor=" + floor +
                ", ficon=" + ficon +
                ", ftitle=" + ftitle +
                ", ilinks=" + ilinks +
                ", ititle=" + ititle +
                ", links=" + links +
                ", quote=" + quote +
                ", type=" + type +
                ", web_detail_url='" + web_detail_url + '\'' +
                ", isShowWebView=" + isShowWebView +
                ", reply_count=" + reply_count +
                ", post_id='" + post_id + '\'' +
                ", isLike=" + isLike +
                ", likeCount=" + likeCount +
                '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order: eight strings, a long, two ints, five string lists, the quote, and then the
            // remaining fields. The constructor below must mirror this sequence exactly.
            dest.writeString(this.replyid);
            dest.writeString(this.memberid);
            dest.writeString(this.nick);
            dest.writeString(this.photo);
            dest.writeString(this.pics);
            dest.writeString(this.size);
            dest.writeString(this.content);
            dest.writeString(this.fcontent);
            dest.writeLong(this.createdatetime);
            dest.writeInt(this.staus);
            dest.writeInt(this.floor);
            dest.writeStringList(this.ficon);
            dest.writeStringList(this.ftitle);
            dest.writeStringList(this.ilinks);
            dest.writeStringList(this.ititle);
            dest.writeStringList(this.links);
            // Passes the caller's flags on to Quote and writes Quote's class name first. A null
            // quote writes a null marker.
            dest.writeParcelable(this.quote, flags);
            dest.writeInt(this.type);
            dest.writeString(this.web_detail_url);
            // The boolean is stored as byte 1 or 0.
            dest.writeByte(this.isShowWebView ? (byte) 1 : (byte) 0);
            dest.writeInt(this.reply_count);
            dest.writeString(this.post_id);
            dest.writeInt(this.isLike);
            dest.writeInt(this.likeCount);
        }

        /**
         * Each read matches the write above in position and type. A mismatch would misalign every
         * field after it.
         */
        protected Reply(Parcel in) {
            this.replyid = in.readString();
            this.memberid = in.readString();
            this.nick = in.readString();
            this.photo = in.readString();
            this.pics = in.readString();
            this.size = in.readString();
            this.content = in.readString();
            this.fcontent = in.readString();
            this.createdatetime = in.readLong();
            this.staus = in.readInt();
            this.floor = in.readInt();
            this.ficon = in.createStringArrayList();
            this.ftitle = in.createStringArrayList();
            this.ilinks = in.createStringArrayList();
            this.ititle = in.createStringArrayList();
            this.links = in.createStringArrayList();
            // Uses Quote's class loader to resolve the recorded class name. A null marker yields a
            // null quote.
            this.quote = in.readParcelable(Quote.class.getClassLoader());
            this.type = in.readInt();
            this.web_detail_url = in.readString();
            // Any non-zero byte reads back as true.
            this.isShowWebView = in.readByte() != 0;
            this.reply_count = in.readInt();
            this.post_id = in.readString();
            this.isLike = in.readInt();
            this.likeCount = in.readInt();
        }

        /**
         * Lets Android rebuild a Reply from a Parcel, for example inside an Intent or a Bundle.
         */
        public static final Creator<Reply> CREATOR = new Creator<Reply>() {
            @Override
            public Reply createFromParcel(Parcel source) {
                return new Reply(source);
            }

            @Override
            public Reply[] newArray(int size) {
                return new Reply[size];
            }
        };
    }

    /** 楼主信息 */
    public static class Quote implements Parcelable {
        public String quoteid;
        public String content;
        public String nick;
        public String photo;
        public long createdatetime;

        @Override
        public String toString() {
            return "Quote{" +
                "quoteid='" + quoteid + '\'' +
                ", content='" + content + '\'' +
                ", nick='" + nick + '\'' +
                ", photo='" + photo + '\'' +
                ", createdatetime=" + createdatetime +
                '}';
        }

        public Quote() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Four strings and then a long. The Parcel constructor reads them in this same order.
            dest.writeString(this.quoteid);
            dest.writeString(this.content);
            dest.writeString(this.nick);
            dest.writeString(this.photo);
            dest.writeLong(this.createdatetime);
        }

        /**
         * Mirrors writeToParcel field for field.
         */
        protected Quote(Parcel in) {
            this.quoteid = in.readString();
            this.content = in.readString();
            this.nick = in.readString();
            this.photo = in.readString();
            this.createdatetime = in.readLong();
        }

        /**
         * Factory that Reply's readParcelable reaches through Quote's class loader.
         */
        public static final Creator<Quote> CREATOR = new Creator<Quote>() {
            @Override
            public Quote createFromParcel(Parcel source) {
                return new Quote(source);
            }

            @Override
            public Quote[] newArray(int size) {
                return new Quote[size];
            }
        };
    }

}
