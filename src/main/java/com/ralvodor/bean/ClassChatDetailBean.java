/*
 * A Parcelable model of one class chat post. It holds author and class ids, text, video fields,
 * image URL lists, replies, reminders, likes and image/title lists. Most String fields start as
 * empty strings and most lists as empty lists, so freshly built instances avoid nulls, but
 * province, city and insurance start as null. The Parcel constructor and writeToParcel must handle
 * fields in the same order, and CREATOR uses that constructor to rebuild instances.
 * getClassChatListBean copies a subset of fields into a timeline list bean.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvodor.util.StringUtils;

import java.util.ArrayList;

public class ClassChatDetailBean implements Parcelable {

    public String timelineid = "";// 朋友圈ID
    public String kindergartenid = "";// 园ID
    public String classid = "";// 班级ID
    public String checkinid = "";// 发朋友圈的人ID
    /**
     * Takes checkinid's value once, when the object is built, so it starts as an empty string.
     * Later assignments to checkinid do not change it.
     */
    public String unique_id = checkinid;
    public String nick = "";// 用户昵称
    public String style = "";// 0手机用户
    public String photo = "";// 头像
    public String roleid = "";// 警告处理权限
    public String role = "";
    public String mobile = "";// 手机号码
    public String content = "";// 朋友圈内容
    public String top = "0";
    public String top_checkin_nick = "";
    /**
     * A boxed Long rather than a primitive; it goes through the parcel with writeValue/readValue,
     * so a null value survives the round trip.
     */
    public Long top_time = 0l;
    public String page_count = "";
    public String recom = "";
    public String classname = "";
    public String title = "";
    public String imid = "";
    public String mtype = "";//图文类型
    public String video_url = "";
    public String video_thum = "";
    public String video_size = "";
    public String video_length = "";
    public String video_status = "";
    public String original_definition = "";// 视频清晰度

    public String viewcount = "";

    /**
     * Unlike most String fields here, province and city have no default, so they stay null until
     * assigned or read from a parcel.
     */
    public String province; // 省份
    public String city; // 城市

    public String createdatetime = "";// 发表时间

    /**
     * Carried through the parcel as a single byte, written last and read last.
     */
    public boolean hassync;

    public String fcontent = "";// 资讯
    public ArrayList<String> vpics = new ArrayList<String>();// 大图片
    public ArrayList<String> pics = new ArrayList<String>();// 小图片
    public ArrayList<String> size = new ArrayList<String>();// 大小图片size
    public ArrayList<String> links = new ArrayList<String>();// 大小图片链接
    public ArrayList<String> view = new ArrayList<String>();
    public ArrayList<String> viewcheckinid = new ArrayList<String>();
    public String reply_count = "";// 评论总数
    public String memberid = "";
    public String status = "";
    public ArrayList<ClassDetailMessageReplyBean> reply = new ArrayList<ClassDetailMessageReplyBean>();// 评论
    public ArrayList<RemindBean> remind = new ArrayList<RemindBean>();
    public ArrayList<ClassChatItemDataBean.LikeData> like = new ArrayList<ClassChatItemDataBean.LikeData>();
    public String liked = "0";//显示赞与取消赞  0:赞    1：取消赞
    public ArrayList<String> ilinks = new ArrayList<String>();//主页保险图片link
    public ArrayList<String> ficon = new ArrayList<String>();//主页保险图片
    public ArrayList<String> ftitle = new ArrayList<String>();//主页保险图片首标题
    public ArrayList<String> ititle = new ArrayList<String>();//主页保险图片小标题
    public InsuranceBean insurance;

    public ClassChatDetailBean() {
        super();
    }

    @Override
    public String toString() {
        // Prints list fields such as reply, remind and like through each element's own toString.
        // Fields such as vpics, pics and the video size and length are left out of the output.
        return "ClassChatDetailBean [timelineid=" + timelineid + ", kindergartenid=" + kindergartenid + ", classid=" + classid + ", checkinid=" + checkinid + ", unique_id=" + unique_id + ", nick=" + nick + ", style=" + style + ", photo=" + photo + ", roleid=" + roleid + ", role=" + role + ", mobile=" + mobile + ", content=" + content + ", top=" + top + ", top_checkin_nick=" + top_checkin_nick + ", top_time=" + top_time + ", page_count=" + page_count + ", recom=" + recom + ", classname=" + classname + ", title=" + title + ", imid=" + imid + ", mtype=" + mtype + ", video_url=" + video_url + ", original_definition = " + original_definition + ", size=" + size + ", createdatetime=" + createdatetime + ", reply=" + reply + ", remind=" + remind + ", fcontent=" + fcontent + ", links=" + links + ", reply_count=" + reply_count + ", memberid=" + memberid + ", status=" + status + ", like=" + like + ", liked=" + liked + ", province="+province+", city="+city+"]";
    }

    /**
     *视频是否已上传到云上
     */

    public boolean hasSync(){
        return hassync;
    }

    /**
     * 是否有视频
     */
    public boolean hasVideo() {
        // TextUtils.isEmpty is true for both null and zero length, so a null video_url also counts
        // as no video.
        return !TextUtils.isEmpty(video_url) ? true : false;
    }

    /**
     * 是否有图片
     */
    public boolean hasPicture() {
        // Only the large-image list vpics is checked; pics does not affect the result.
        if (vpics.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取第一张图片
     */
    public String getFirstPicture() {
        // Returns an empty string instead of null when vpics is null or empty, so callers always
        // get a String back.
        return vpics!=null && !vpics.isEmpty()?vpics.get(0):"";
    }


    /**
     * A Parcel carries no field names, only values in sequence. Each read here must match
     * writeToParcel in position and type, and adding, removing or reordering a field requires the
     * same change in both methods.
     */
    protected ClassChatDetailBean(Parcel in) {
        timelineid = in.readString();
        kindergartenid = in.readString();
        classid = in.readString();
        checkinid = in.readString();
        unique_id = in.readString();
        nick = in.readString();
        style = in.readString();
        photo = in.readString();
        roleid = in.readString();
        role = in.readString();
        mobile = in.readString();
        content = in.readString();
        top = in.readString();
        top_checkin_nick = in.readString();
        // Pairs with writeValue; the class loader lets readValue rebuild the Long, and a written
        // null comes back as null.
        top_time = (Long)in.readValue(Long.class.getClassLoader());
        page_count = in.readString();
        recom = in.readString();
        classname = in.readString();
        title = in.readString();
        imid = in.readString();
        mtype = in.readString();
        // City comes before province here, matching the write order.
        city = in.readString();
        province = in.readString();
        video_url = in.readString();
        video_thum = in.readString();
        video_size = in.readString();
        video_length = in.readString();
        video_status = in.readString();
        original_definition = in.readString();
        viewcount = in.readString();
        createdatetime = in.readString();
        fcontent = in.readString();
        // Replaces the default empty list with a new list from the parcel; if a null list was
        // written, the field becomes null.
        vpics = in.createStringArrayList();
        pics = in.createStringArrayList();
        size = in.createStringArrayList();
        links = in.createStringArrayList();
        view = in.createStringArrayList();
        viewcheckinid = in.createStringArrayList();
        reply_count = in.readString();
        memberid = in.readString();
        status = in.readString();
        // Each element is rebuilt through its own type's CREATOR, so those element classes must
        // also read and write themselves consistently.
        reply = in.createTypedArrayList(ClassDetailMessageReplyBean.CREATOR);
        remind = in.createTypedArrayList(RemindBean.CREATOR);
        like = in.createTypedArrayList(ClassChatItemDataBean.LikeData.CREATOR);
        liked = in.readString();
        ilinks = in.createStringArrayList();
        ficon = in.createStringArrayList();
        ftitle = in.createStringArrayList();
        ititle = in.createStringArrayList();
        // Any nonzero byte means true, matching the 1 or 0 written at the end of writeToParcel.
        hassync = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timelineid);
        dest.writeString(kindergartenid);
        dest.writeString(classid);
        dest.writeString(checkinid);
        dest.writeString(unique_id);
        dest.writeString(nick);
        dest.writeString(style);
        dest.writeString(photo);
        dest.writeString(roleid);
        dest.writeString(role);
        dest.writeString(mobile);
        dest.writeString(content);
        dest.writeString(top);
        dest.writeString(top_checkin_nick);
        // writeValue stores a type tag with the value, which allows a null Long to be written.
        dest.writeValue(top_time);
        dest.writeString(page_count);
        dest.writeString(recom);
        dest.writeString(classname);
        dest.writeString(title);
        dest.writeString(imid);
        dest.writeString(mtype);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(video_url);
        dest.writeString(video_thum);
        dest.writeString(video_size);
        dest.writeString(video_length);
        dest.writeString(video_status);
        dest.writeString(original_definition);
        dest.writeString(viewcount);
        dest.writeString(createdatetime);
        dest.writeString(fcontent);
        dest.writeStringList(vpics);
        dest.writeStringList(pics);
        dest.writeStringList(size);
        dest.writeStringList(links);
        dest.writeStringList(view);
        dest.writeStringList(viewcheckinid);
        dest.writeString(reply_count);
        dest.writeString(memberid);
        dest.writeString(status);
        dest.writeTypedList(reply);
        dest.writeTypedList(remind);
        dest.writeTypedList(like);
        dest.writeString(liked);
        dest.writeStringList(ilinks);
        dest.writeStringList(ficon);
        dest.writeStringList(ftitle);
        dest.writeStringList(ititle);
        dest.writeByte((byte) (hassync ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Creator<ClassChatDetailBean> CREATOR = new Creator<ClassChatDetailBean>() {
        @Override
        public ClassChatDetailBean createFromParcel(Parcel in) {
            return new ClassChatDetailBean(in);
        }

        @Override
        public ClassChatDetailBean[] newArray(int size) {
            return new ClassChatDetailBean[size];
        }
    };

    /**
     * Builds a new list bean with a new item data object and copies only top (parsed to int), the
     * ids, content, nick, photo and vpics. Video, reply, like and other fields are not carried
     * over. vpics is assigned by reference, so both beans share one list object, and a change
     * through either is seen by the other.
     */
    public com.ralvodor.timeline.bean.ClassChatListBean getClassChatListBean() {
        com.ralvodor.timeline.bean.ClassChatListBean bean = new com.ralvodor.timeline.bean.ClassChatListBean();
        bean.data = new com.ralvodor.timeline.bean.ClassChatItemDataBean();
        bean.data.top = StringUtils.parseInt(this.top);
        bean.data.timelineid = this.timelineid;
        bean.data.content = this.content;
        bean.data.checkinid = this.checkinid;
        bean.data.kindergartenid = this.kindergartenid;
        bean.data.classid = this.classid;
        bean.data.nick = this.nick;
        bean.data.photo = this.photo;
        bean.data.vpics = this.vpics;


        return bean;
    }
}
