/*
 * Carries a topic detail response and passes it between Android components through a Parcel. The
 * outer bean holds a PostBean, PlateStrBean, MemberStrBean and ExtraDataBean (which in turn holds
 * a list of RecommendArrayBean), plus share strings and two picture lists. Each bean flattens
 * itself in writeToParcel and is rebuilt by its static CREATOR, which hands the Parcel to a
 * protected constructor. A Parcel is a flat run of values with no field names, so every
 * constructor must read in exactly the order its writeToParcel writes, and any field change must
 * be made in both places together.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

/**
 * 话题详情bean
 */
public class TopicDetailBean extends BasisBean implements Parcelable {

    /**
     * Written with writeParcelable, which records the concrete class name before the body, so a
     * null post round-trips as null rather than failing.
     */
    public PostBean post;
    public PlateStrBean plateStr;
    public MemberStrBean memberStr;
    public String share_id;
    public String share_url;
    public String share_url_v;
    public ExtraDataBean extra_data;
    /**
     * writeStringList marks a null list with -1, and createStringArrayList turns that back into
     * null, so null and empty lists stay distinct after a round trip.
     */
    public ArrayList<String> pics;
    public ArrayList<String> picsJ;

    /**
     * Returning 0 declares that the flattened data holds no file descriptors, which is true for
     * every field here.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nested beans, strings and lists in a fixed order; the Parcel constructor below
     * reads the same nine values in the same sequence, and a mismatch would shift every later read
     * onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.post, flags);
        dest.writeParcelable(this.plateStr, flags);
        dest.writeParcelable(this.memberStr, flags);
        dest.writeString(this.share_id);
        dest.writeString(this.share_url);
        dest.writeString(this.share_url_v);
        // extra_data must come after the three share strings here because the constructor reads it
        // after share_url_v; moving it in one method only corrupts the picture lists that follow.
        dest.writeParcelable(this.extra_data, flags);
        dest.writeStringList(this.pics);
        dest.writeStringList(this.picsJ);
    }

    public TopicDetailBean() {
    }

    /**
     * Used only by CREATOR; rebuilds the bean by reading values back in write order.
     */
    protected TopicDetailBean(Parcel in) {
        // Passing the nested class's own loader lets readParcelable find the app class, which the
        // default framework loader cannot see when the parcel is read in another component.
        this.post = in.readParcelable(PostBean.class.getClassLoader());
        this.plateStr = in.readParcelable(PlateStrBean.class.getClassLoader());
        this.memberStr = in.readParcelable(MemberStrBean.class.getClassLoader());
        this.share_id = in.readString();
        this.share_url = in.readString();
        this.share_url_v = in.readString();
        this.extra_data = in.readParcelable(ExtraDataBean.class.getClassLoader());
        this.pics = in.createStringArrayList();
        this.picsJ = in.createStringArrayList();
    }

    /**
     * The framework finds this public static field by its name CREATOR; createFromParcel delegates
     * to the protected constructor, and newArray supplies typed arrays when a parcel holds many
     * beans.
     */
    public static final Parcelable.Creator<TopicDetailBean> CREATOR = new Parcelable.Creator<TopicDetailBean>() {
        @Override
        public TopicDetailBean createFromParcel(Parcel source) {
            return new TopicDetailBean(source);
        }

        @Override
        public TopicDetailBean[] newArray(int size) {
            return new TopicDetailBean[size];
        }
    };

    /**
     * The post itself, with all 40 fields flattened in a single ordered pass; int fields fall back
     * to 0 when the response omits them, while string and list fields stay null.
     */
    public static class PostBean implements Parcelable {

        public String plate_id;
        public String post_id;
        public int source;
        public String plate_name;
        public String unique_id;
        public int pv;
        public String content;
        public String native_content;
        public String title;
        public String video_url;
        public String video_thum;
        public String video_size;
        public String video_length;
        public String video_status;
        public String original_definition;
        public String post_time;
        public String postDetail;
        public int replys;
        public int page_count;
        public String nick;
        public String photo;
        public String province;
        public String city;
        public int mtype;
        public String html;
        public int memberid;
        public String cdnUrl;
        public int displayPlate;
        public int userAdd;
        public String medalName;
        public String medalColor;
        /**
         * Starts at 0, so isLike() reports false until the value is set to 1.
         */
        public int isLike = 0;
        public int likeCount;
        public int replyLikeCount;
        /**
         * Server flag where 1 means the current user may delete the post; it is carried through
         * the parcel so canDelete() keeps its value after a round trip.
         */
        public int canDeletePost;
        public String plate_url;
        public ArrayList<String> pics;
        public ArrayList<String> size;
        public ArrayList<String> tags;
        public String thumbnail;


        /**
         * Only the exact value 1 counts as liked; 0, 2 or -1 all give false.
         */
        public boolean isLike() {
            return isLike == 1;
        }

        /**
         * Like isLike(), only the value 1 counts; any other number, including the default 0, gives
         * false.
         */
        public boolean canDelete() {
            return canDeletePost == 1;
        }

        public PostBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * All 40 fields are written in declaration order; the Parcel constructor must keep this
         * exact sequence, so a new field has to be added at the same position in both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.plate_id);
            dest.writeString(this.post_id);
            dest.writeInt(this.source);
            dest.writeString(this.plate_name);
            dest.writeString(this.unique_id);
            dest.writeInt(this.pv);
            dest.writeString(this.content);
            dest.writeString(this.native_content);
            dest.writeString(this.title);
            dest.writeString(this.video_url);
            dest.writeString(this.video_thum);
            dest.writeString(this.video_size);
            dest.writeString(this.video_length);
            dest.writeString(this.video_status);
            dest.writeString(this.original_definition);
            dest.writeString(this.post_time);
            dest.writeString(this.postDetail);
            dest.writeInt(this.replys);
            dest.writeInt(this.page_count);
            dest.writeString(this.nick);
            dest.writeString(this.photo);
            dest.writeString(this.province);
            dest.writeString(this.city);
            dest.writeInt(this.mtype);
            dest.writeString(this.html);
            dest.writeInt(this.memberid);
            dest.writeString(this.cdnUrl);
            dest.writeInt(this.displayPlate);
            dest.writeInt(this.userAdd);
            dest.writeString(this.medalName);
            dest.writeString(this.medalColor);
            dest.writeInt(this.isLike);
            dest.writeInt(this.likeCount);
            dest.writeInt(this.replyLikeCount);
            dest.writeInt(this.canDeletePost);
            dest.writeString(this.plate_url);
            dest.writeStringList(this.pics);
            dest.writeStringList(this.size);
            dest.writeStringList(this.tags);
            dest.writeString(this.thumbnail);
        }

        /**
         * Mirrors writeToParcel value for value; ints come back through readInt and cannot be
         * null, while strings and string lists may come back null.
         */
        protected PostBean(Parcel in) {
            this.plate_id = in.readString();
            this.post_id = in.readString();
            this.source = in.readInt();
            this.plate_name = in.readString();
            this.unique_id = in.readString();
            this.pv = in.readInt();
            this.content = in.readString();
            this.native_content = in.readString();
            this.title = in.readString();
            this.video_url = in.readString();
            this.video_thum = in.readString();
            this.video_size = in.readString();
            this.video_length = in.readString();
            this.video_status = in.readString();
            this.original_definition = in.readString();
            this.post_time = in.readString();
            this.postDetail = in.readString();
            this.replys = in.readInt();
            this.page_count = in.readInt();
            this.nick = in.readString();
            this.photo = in.readString();
            this.province = in.readString();
            this.city = in.readString();
            this.mtype = in.readInt();
            this.html = in.readString();
            this.memberid = in.readInt();
            this.cdnUrl = in.readString();
            this.displayPlate = in.readInt();
            this.userAdd = in.readInt();
            this.medalName = in.readString();
            this.medalColor = in.readString();
            this.isLike = in.readInt();
            this.likeCount = in.readInt();
            this.replyLikeCount = in.readInt();
            this.canDeletePost = in.readInt();
            this.plate_url = in.readString();
            this.pics = in.createStringArrayList();
            this.size = in.createStringArrayList();
            this.tags = in.createStringArrayList();
            this.thumbnail = in.readString();
        }

        /**
         * Used both by the outer constructor's readParcelable and by the framework when a PostBean
         * is parceled on its own.
         */
        public static final Parcelable.Creator<PostBean> CREATOR = new Parcelable.Creator<PostBean>() {
            @Override
            public PostBean createFromParcel(Parcel source) {
                return new PostBean(source);
            }

            @Override
            public PostBean[] newArray(int size) {
                return new PostBean[size];
            }
        };
    }

    /**
     * Wraps a single plate_id string, so its parcel form is just that one string, which may be
     * null.
     */
    public static class PlateStrBean implements Parcelable {

        public String plate_id;

        public PlateStrBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.plate_id);
        }

        protected PlateStrBean(Parcel in) {
            this.plate_id = in.readString();
        }

        public static final Parcelable.Creator<PlateStrBean> CREATOR = new Parcelable.Creator<PlateStrBean>() {
            @Override
            public PlateStrBean createFromParcel(Parcel source) {
                return new PlateStrBean(source);
            }

            @Override
            public PlateStrBean[] newArray(int size) {
                return new PlateStrBean[size];
            }
        };
    }

    /**
     * Wraps a single int memberid; an unset bean parcels and restores as 0.
     */
    public static class MemberStrBean implements Parcelable {

        public int memberid;

        public MemberStrBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.memberid);
        }

        protected MemberStrBean(Parcel in) {
            this.memberid = in.readInt();
        }

        public static final Parcelable.Creator<MemberStrBean> CREATOR = new Parcelable.Creator<MemberStrBean>() {
            @Override
            public MemberStrBean createFromParcel(Parcel source) {
                return new MemberStrBean(source);
            }

            @Override
            public MemberStrBean[] newArray(int size) {
                return new MemberStrBean[size];
            }
        };
    }

    /**
     * Holds the recommended-post list; it is parceled as a typed list, so every element is a
     * RecommendArrayBean restored through that class's CREATOR.
     */
    public static class ExtraDataBean implements Parcelable {
        public ArrayList<RecommendArrayBean> recommendArray;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList writes only each element's body, with no class name, so the list
            // cannot carry subclasses; a null list is written as -1.
            dest.writeTypedList(this.recommendArray);
        }

        public ExtraDataBean() {
        }

        protected ExtraDataBean(Parcel in) {
            // Reading needs RecommendArrayBean.CREATOR because the typed list stores no class
            // names; a list written as null comes back as null.
            this.recommendArray = in.createTypedArrayList(RecommendArrayBean.CREATOR);
        }

        public static final Parcelable.Creator<ExtraDataBean> CREATOR = new Parcelable.Creator<ExtraDataBean>() {
            @Override
            public ExtraDataBean createFromParcel(Parcel source) {
                return new ExtraDataBean(source);
            }

            @Override
            public ExtraDataBean[] newArray(int size) {
                return new ExtraDataBean[size];
            }
        };

        /**
         * One recommended post. Its parcel order is not its declaration order: thumbnail follows
         * nick, city comes before province, and source is last, so edits must follow writeToParcel
         * and not the field list.
         */
        public static class RecommendArrayBean implements Parcelable {
            public int createdatetime;
            public int reply_date;
            public String post_id;
            public int memberid;
            public String nick;
            public String photo;
            public String province;
            public String city;
            public String imid;
            public int mtype;
            public String title;
            public int reply_data_count;
            public int hot;
            public int source;
            public int pic_count;
            public int recommend;
            public int pv;
            public String medal;
            public String color;

            public ArrayList<String> thumbnail;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Write order is createdatetime, reply_date, post_id, memberid, nick, thumbnail,
                // photo, city, province, and so on, ending with source; the constructor reads in
                // this exact order.
                dest.writeInt(this.createdatetime);
                dest.writeInt(this.reply_date);
                dest.writeString(this.post_id);
                dest.writeInt(this.memberid);
                dest.writeString(this.nick);
                dest.writeStringList(this.thumbnail);
                dest.writeString(this.photo);
                dest.writeString(this.city);
                dest.writeString(this.province);
                dest.writeString(this.imid);
                dest.writeInt(this.mtype);
                dest.writeString(this.title);
                dest.writeInt(this.reply_data_count);
                dest.writeInt(this.hot);
                dest.writeInt(this.pic_count);
                dest.writeInt(this.recommend);
                dest.writeInt(this.pv);
                dest.writeString(this.medal);
                dest.writeString(this.color);
                dest.writeInt(this.source);
            }

            public RecommendArrayBean() {
            }

            /**
             * Reads back in writeToParcel's order. For example, the third value read is post_id
             * and the sixth is the thumbnail list, matching the positions they were written at.
             */
            protected RecommendArrayBean(Parcel in) {
                this.createdatetime = in.readInt();
                this.reply_date = in.readInt();
                this.post_id = in.readString();
                this.memberid = in.readInt();
                this.nick = in.readString();
                this.thumbnail = in.createStringArrayList();
                this.photo = in.readString();
                this.city = in.readString();
                this.province = in.readString();
                this.imid = in.readString();
                this.mtype = in.readInt();
                this.title = in.readString();
                this.reply_data_count = in.readInt();
                this.hot = in.readInt();
                this.pic_count = in.readInt();
                this.recommend = in.readInt();
                this.pv = in.readInt();
                this.medal = in.readString();
                this.color = in.readString();
                this.source = in.readInt();
            }

            /**
             * Also passed directly to createTypedArrayList in ExtraDataBean, which calls
             * createFromParcel once per list element.
             */
            public static final Parcelable.Creator<RecommendArrayBean> CREATOR = new Parcelable.Creator<RecommendArrayBean>() {
                @Override
                public RecommendArrayBean createFromParcel(Parcel source) {
                    return new RecommendArrayBean(source);
                }

                @Override
                public RecommendArrayBean[] newArray(int size) {
                    return new RecommendArrayBean[size];
                }
            };
        }
    }
}
