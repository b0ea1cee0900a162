/*
 * Holds one class-timeline post as sent to the client: author, text, media, link, like and reply
 * data, plus two nested Parcelable types for likes and replies. Helpers turn the string style into
 * an int to decide how the item renders. writeToParcel and the Parcel constructor move the post
 * between Android components. The constructor must read fields in exactly the order they are
 * written. The ReplyData and LikeData lists are written inside that stream and rebuilt through
 * their own CREATORs.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.util.StringUtils;

import java.util.ArrayList;

public class ClassChatItemDataBean implements Parcelable {

    public String timelineid = "";
    public String scheckinid = "";
    public String kindergartenid = "";
    public String classid = "";
    public String checkinid = "";
    public String nick = "";
    public String mobile = "";
    public String photo = "";
    /**
     * Kept as a string like the other ids; nothing here parses it.
     */
    public String roleid = "";
    // "宝贝xxx的妈妈", 保教老师为宝贝妈妈
    public String role = "";
    /**
     * Post body text, written and read as a plain string in the parcel.
     */
    public String content = "";
    public String createdatetime = "";
    public String mynick = "";
    // 回复总户数
    public String reply_data_count = "";

    public ClassChatItemDataBean() {
        super();
    }

    /** 是否包含特殊图标 */
    public boolean useSpecialIcon() {
        // style arrives as a string, so it is parsed here with 0 passed as the default value.
        int styleInt = StringUtils.parseInt(style, 0);
        // Only styles 2, 3 and 4 get the special icon; for example style "3" gives true and "5"
        // gives false.
        return styleInt == 2
                || styleInt == 3
                || styleInt == 4;
    }

    /** 使用link数据，数据仍保留在pic字段 **/
    public boolean useLinkContent(){
        int styleInt = StringUtils.parseInt(style, 0);
        // For example, style "9" gives true and "10" gives false.
        return styleInt == 9 || styleInt == 11;
    }

    /**
     * 广告|链接|文字/图片
     */
    public String style;
    /**
     * 动态类型 0:普通 1:活动
     */
    public String type = "";
    /**
     * 服务器用，忽略
     */
    public String imid = "";
    /**
     * Member type string, also carried in LikeData and ReplyData and in the parcel.
     */
    public String mtype;
    /**
     * 视频链接
     */
    public String video_url = "";
    public String video_thum = "";
    public String video_size = "";
    public String video_length = "";
    /**
     * 视频播放状态 1 播放 0 不播放
     */
    public String video_status = "";
    public String pic_count = "";
    public String recom = "";
    public String title = "";
    public String hot = "";
    public String original_definition = "";

    /**
     * Image lists start empty, but after unparcelling a list that was written as null they are
     * null, so callers reading a rebuilt bean should not assume they are non-null.
     */
    public ArrayList<String> pics = new ArrayList<String>();
    public ArrayList<String> vpics = new ArrayList<String>();

    public ArrayList<String> size = new ArrayList<String>();
    public ArrayList<ReplyData> reply_data = new ArrayList<ReplyData>();

    public String fcontent = "";
    /**
     * 链接数据
     */
    public ArrayList<String> links = new ArrayList<String>();

    public String memberid = "";
    /**
     * 老师自己创建动态 不设置此字段 只有所在班级的老师才能获取数据
     */
    public String unique_id = "";

    /**
     * Entries compare by memberid, nick and photo only (see LikeData.equals), so contains, indexOf
     * and remove on this list match on those three fields.
     */
    public ArrayList<LikeData> like = new ArrayList<ClassChatItemDataBean.LikeData>();

    /**
     * 点赞数量
     */
    public String liked;
    /**
     * 此帖子是否被赞过
     */
    public boolean clickLiked = false;

    public String classname = "";
    public String status = "";
    /**
     * Plain int, so it is 0 when the server sends nothing and survives the parcel through
     * writeInt.
     */
    public int viewcount;

    /**
     * 标准兜底城市名（不带邮编）
     */
    public String province;
    public String city;

    /**
     * 标签名称；
     * 是	关联对象		String		分享成功后，返回该字段，标签名称，多个由;进行分割
     */
    public ArrayList<String> keyword = new ArrayList<>();

    public ArrayList<String> ilinks = new ArrayList<>();
    public ArrayList<String> ficon = new ArrayList<>();
    public ArrayList<String> ftitle = new ArrayList<>();

    /**习惯相关*/
    public ArrayList<String> ititle = new ArrayList<>();

    /**
     * Neither url, post_info, ext nor insurance appears in writeToParcel, so a bean rebuilt from a
     * Parcel has these four fields as null.
     */
    public String url;

    public PostInfoBean post_info;
    /**
     * Written with writeLong and read back with readLong in the same slot of the parcel.
     */
    public long topTime;

    public ClassChatItemExtData ext;
    /** 园所状态(0 未加入园所 1 在职 2 离职) */
    public int classstatus;
    public InsuranceBean insurance;

    /**
     * One user who liked the post; it travels inside the parent parcel as a typed list.
     */
    public static class LikeData implements Parcelable {
        public String memberid = "";
        public String photo = "";
        public String nick = "";
        public String imid = "";
        public String mtype = "";

        @Override
        public String toString() {
            return "{memberid:'" + memberid + "', photo:'" + photo + "', nick:'"
                    + nick + "', imid:'" + imid + "', mtype:'" + mtype + "]";
        }

        @Override
        public int hashCode() {
            // The hash uses the same three fields as equals, with null counted as 0, so equal
            // LikeData objects always hash alike; imid and mtype are left out of both.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((memberid == null) ? 0 : memberid.hashCode());
            result = prime * result + ((nick == null) ? 0 : nick.hashCode());
            result = prime * result + ((photo == null) ? 0 : photo.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Exact class comparison means an instance of a subclass is never equal to a plain
            // LikeData.
            if (getClass() != obj.getClass()) {
                return false;
            }
            LikeData other = (LikeData) obj;
            if (memberid == null) {
                if (other.memberid != null) {
                    return false;
                }
            } else if (!memberid.equals(other.memberid)) {
                return false;
            }
            if (nick == null) {
                if (other.nick != null) {
                    return false;
                }
            } else if (!nick.equals(other.nick)) {
                return false;
            }
            if (photo == null) {
                if (other.photo != null) {
                    return false;
                }
            } else if (!photo.equals(other.photo)) {
                return false;
            }
            return true;
        }

        public LikeData() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order memberid, photo, nick, imid, mtype must match the reads in the
            // Parcel constructor below.
            dest.writeString(memberid);
            dest.writeString(photo);
            dest.writeString(nick);
            dest.writeString(imid);
            dest.writeString(mtype);
        }

        public static final Creator<LikeData> CREATOR = new Creator<LikeData>() {
            @Override
            public LikeData createFromParcel(Parcel source) {
                return new LikeData(source);
            }

            @Override
            public LikeData[] newArray(int size) {
                return new LikeData[size];
            }
        };

        /**
         * Reads the five strings in the order writeToParcel wrote them; any field a string was
         * null when written comes back null.
         */
        protected LikeData(Parcel in) {
            this.memberid = in.readString();
            this.photo = in.readString();
            this.nick = in.readString();
            this.imid = in.readString();
            this.mtype = in.readString();
        }
    }

    /**
     * One reply under a post, optionally quoting another member through the quote fields.
     */
    public static class ReplyData implements Parcelable {
        public String memberid = "";
        public String checkinid = "";
        public String nick = "";
        public String content = "";
        public String mobile = "";
        public String quotememberid = "";
        public String quoteid = "";
        public String quotename = "";
        public String imid = "";
        public String mtype = "";
        public String replyid = "'";
        public String status = "";

        @Override
        public String toString() {
            return "{memberid:'" + memberid + "', checkinid:'" + checkinid
                    + "', nick:'" + nick + "', content:'" + content + "', mobile:'"
                    + mobile + "', quotememberid:'" + quotememberid + "', quoteid:'"
                    + quoteid + "', quotename:'" + quotename + "', imid:'" + imid
                    + "', mtype:'" + mtype + "', replyid:'" + replyid + "', status:'" + status
                    + "]";
        }

        public ReplyData() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Twelve strings, in an order that the Parcel constructor repeats exactly.
            dest.writeString(memberid);
            dest.writeString(checkinid);
            dest.writeString(nick);
            dest.writeString(content);
            dest.writeString(mobile);
            dest.writeString(quotememberid);
            dest.writeString(quoteid);
            dest.writeString(quotename);
            dest.writeString(imid);
            dest.writeString(mtype);
            dest.writeString(replyid);
            dest.writeString(status);
        }

        public static final Creator<ReplyData> CREATOR = new Creator<ReplyData>() {
            @Override
            public ReplyData createFromParcel(Parcel source) {
                return new ReplyData(source);
            }

            @Override
            public ReplyData[] newArray(int size) {
                return new ReplyData[size];
            }
        };

        protected ReplyData(Parcel in) {
            this.memberid = in.readString();
            this.checkinid = in.readString();
            this.nick = in.readString();
            this.content = in.readString();
            this.mobile = in.readString();
            this.quotememberid = in.readString();
            this.quoteid = in.readString();
            this.quotename = in.readString();
            this.imid = in.readString();
            this.mtype = in.readString();
            this.replyid = in.readString();
            this.status = in.readString();
        }

        /**
         * Only checkinid is set; every other field keeps its declared default.
         */
        public ReplyData(String checkinid) {
            super();
            this.checkinid = checkinid;
        }

        public boolean isDeleted() {
            // A null status counts as not deleted, "1" is live, and any other value counts as
            // deleted. For example, a fresh ReplyData with status "" returns true, and "0" also
            // returns true.
            return status != null && !"1".equals(status);
        }
    }

    @Override
    public String toString() {
        return "{timelineid:'" + timelineid + "', kindergartenid:'"
                + kindergartenid + "', classid:'" + classid + "', checkinid:'"
                + checkinid + "', nick:'" + nick + "', mobile:'" + mobile
                + "', photo:'" + photo + "', roleid:'" + roleid + "', role:'"
                + role + "', content:'" + content + "', createdatetime:'"
                + createdatetime + "', reply_data_count:'" + reply_data_count
                + "', style:'" + style + "', type:'" + type + "', imid:'" + imid
                + "', mtype:'" + mtype + "', video_url:'" + video_url
                + "', video_thum:'" + video_thum + "', video_size:'"
                + video_size + "', video_length:'" + video_length
                + "', video_status:'" + video_status + "', original_definition:'" + original_definition
                + "', pic_count:'" + pic_count + "', recom:'" + recom
                + "', title:'" + title + "', hot:'" + hot + "', pics:'" + pics
                + "', vpics:'" + vpics + "', size:'" + size + "', reply_data:'"
                + reply_data + "', fcontent:'" + fcontent + "', links:'" + links
                + "', memberid:'" + memberid + "', unique_id:'" + unique_id
                + "', like:'" + like + "', liked:'" + liked + "', scheckinid:'"
                + scheckinid + "', classname:'" + classname + "', status:'"
                + status + "', keyword:'" + keyword + province +
                ", city=" + city + "clickLiked=" + clickLiked + "]";
    }

    /**
     * 获取链接url
     */
    public String getAdUrl() {
        // Returns the first link, or "" when links is empty or null (null is possible after
        // unparcelling a null list).
        return links == null || links.isEmpty() ? "" : links.get(0);
    }

    /**
     * 获取广告id
     */
    public String getAdId() {
        // Ad items reuse the timeline id as their ad id.
        return timelineid;
    }

    public int getStyleInt(){
        // Uses the same parse with default 0 as useSpecialIcon and useLinkContent.
        return StringUtils.parseInt(style,0);
    }

    //----------------------------Parcelable之序列化---------------------------
    // 1、实现Parcelable
    // 2、实现describeContents()
    // 3、实现writeToParcel()方法；为了方便使用一般会把全部属性全部序列化
    // 4、new Creator()
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here has a matching read at the same position in the Parcel constructor;
        // adding, removing or reordering a field on one side only shifts all later reads.
        dest.writeString(this.timelineid);
        dest.writeString(this.kindergartenid);
        dest.writeString(this.classid);
        dest.writeString(this.checkinid);
        dest.writeString(this.nick);
        dest.writeString(this.mobile);
        dest.writeString(this.photo);
        dest.writeString(this.roleid);
        dest.writeString(this.role);
        dest.writeString(this.content);
        dest.writeString(this.createdatetime);
        dest.writeString(this.mynick);
        dest.writeString(this.reply_data_count);
        dest.writeString(this.style);
        dest.writeString(this.type);
        dest.writeString(this.imid);
        dest.writeString(this.mtype);
        dest.writeString(this.video_url);
        dest.writeString(this.video_thum);
        dest.writeString(this.video_size);
        dest.writeString(this.video_length);
        dest.writeString(this.video_status);
        dest.writeString(this.pic_count);
        dest.writeString(this.recom);
        dest.writeString(this.title);
        dest.writeString(this.hot);
        dest.writeString(this.original_definition);
        dest.writeString(this.province);
        dest.writeString(this.city);
        // writeStringList accepts a null list, and createStringArrayList then returns null on the
        // reading side.
        dest.writeStringList(this.pics);
        dest.writeStringList(this.vpics);
        dest.writeStringList(this.size);
        // The list is written through each ReplyData's writeToParcel and rebuilt with
        // ReplyData.CREATOR.
        dest.writeTypedList(this.reply_data);
        dest.writeString(this.fcontent);
        dest.writeStringList(this.links);
        dest.writeString(this.memberid);
        dest.writeString(this.unique_id);
        dest.writeTypedList(this.like);
        dest.writeString(this.liked);
        // Parcel has no boolean write here, so the flag goes out as byte 1 or 0.
        dest.writeByte(this.clickLiked ? (byte) 1 : (byte) 0);
        dest.writeString(this.scheckinid);
        dest.writeString(this.classname);
        dest.writeString(this.status);
        dest.writeStringList(this.keyword);
        dest.writeStringList(this.ilinks);
        dest.writeStringList(this.ficon);
        dest.writeStringList(this.ftitle);
        dest.writeStringList(this.ititle);
        // The trailing primitives are written after all strings and lists and must be read in this
        // same order: viewcount, topTime, classstatus, hassync.
        dest.writeInt(this.viewcount);
        dest.writeLong(this.topTime);
        dest.writeInt(this.classstatus);
        // hassync is declared at the end of the class but still travels as the last int in the
        // parcel.
        dest.writeInt(this.hassync);
    }

    /**
     * Field initializers run before these reads, and each read then replaces the default, so a
     * string or list that was written as null ends up null here.
     */
    protected ClassChatItemDataBean(Parcel in) {
        this.timelineid = in.readString();
        this.kindergartenid = in.readString();
        this.classid = in.readString();
        this.checkinid = in.readString();
        this.nick = in.readString();
        this.mobile = in.readString();
        this.photo = in.readString();
        this.roleid = in.readString();
        this.role = in.readString();
        this.content = in.readString();
        this.createdatetime = in.readString();
        this.mynick = in.readString();
        this.reply_data_count = in.readString();
        this.style = in.readString();
        this.type = in.readString();
        this.imid = in.readString();
        this.mtype = in.readString();
        this.video_url = in.readString();
        this.video_thum = in.readString();
        this.video_size = in.readString();
        this.video_length = in.readString();
        this.video_status = in.readString();
        this.pic_count = in.readString();
        this.recom = in.readString();
        this.title = in.readString();
        this.hot = in.readString();
        this.original_definition = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.pics = in.createStringArrayList();
        this.vpics = in.createStringArrayList();
        this.size = in.createStringArrayList();
        this.reply_data = in.createTypedArrayList(ReplyData.CREATOR);
        this.fcontent = in.readString();
        this.links = in.createStringArrayList();
        this.memberid = in.readString();
        this.unique_id = in.readString();
        this.like = in.createTypedArrayList(LikeData.CREATOR);
        this.liked = in.readString();
        // Any non-zero byte is read as true, matching the 1 or 0 written for clickLiked.
        this.clickLiked = in.readByte() != 0;
        this.scheckinid = in.readString();
        this.classname = in.readString();
        this.status = in.readString();
        this.keyword = in.createStringArrayList();
        this.ilinks = in.createStringArrayList();
        this.ficon = in.createStringArrayList();
        this.ftitle = in.createStringArrayList();
        this.ititle = in.createStringArrayList();
        this.viewcount = in.readInt();
        this.topTime = in.readLong();
        this.classstatus = in.readInt();
        this.hassync = in.readInt();
    }

    /**
     * Android finds this static CREATOR by reflection when readParcelable is used, for example by
     * ClassChatListBean, so it must stay public, static and final.
     */
    public static final Creator<ClassChatItemDataBean> CREATOR = new Creator<ClassChatItemDataBean>() {
        @Override
        public ClassChatItemDataBean createFromParcel(Parcel source) {
            return new ClassChatItemDataBean(source);
        }

        @Override
        public ClassChatItemDataBean[] newArray(int size) {
            return new ClassChatItemDataBean[size];
        }
    };

    /**同步  0、未同步（帖子未同步至育儿）1、已同步（帖子有同步至育儿）*/
    public int hassync;
}
