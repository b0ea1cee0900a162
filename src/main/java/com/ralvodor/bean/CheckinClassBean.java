/*
 * Describes one class in the check-in list for the current user, mostly as strings that default to
 * "". The two-argument constructor fills it from a kindergarten and a class parse bean. The role
 * helpers read roleid, is_manager and status as string codes, and getCheckin copies a subset into
 * a TimelineCheckinBean. Parceling writes and reads every field in one fixed order, and booleans
 * travel as bytes.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.timeline.bean.TimelineCheckinBean;
import com.ralvodor.util.StringUtils;

/**
 * CheckinClass<br>
 * 签到列表 班级用来显示的对象
 */
public class CheckinClassBean implements Parcelable {

    private static final long serialVersionUID = 1L;

    /**
     * getRoleType and getRoleId return 0, the same value as ROLE_TYPE_UNKNOWN, when roleid is
     * missing or cannot be parsed.
     */
    public static final int ROLE_TYPE_UNKNOWN = 0;
    public static final int ROLE_TYPE_PARENT = 1;
    public static final int ROLE_TYPE_TEACHER = 2;
    public static final int ROLE_TYPE_CLASS_TEACHER = 3;
    public static final int ROLE_TYPE_SCHOOL_ADMIN = 4;
    public static final int ROLE_TYPE_SYSTEM_ADMIN = 5;

    public String id = "";
    public String kindergartenid = "";
    public String kindergartenname = "";
    public String kindergartennametemp = "";// 标记原始kindergartenname,null为一对多
    public String classid = "";
    public String classname = "";
    public String classphoto = "";
    public String mynick = "";// 我扮演的角色的昵称,我在本班统一的昵称[注:用这个]
    public String photo = "";
    public String nick = "";
    public String roleid = ""; //角色ID（1家长；3老师）
    public String role = ""; //角色（监护人、老师等)
    public String checkinid = "";
    public String mycheckinid = "";
    public String noticeid = "";//公告ID
    public String newpost = "";//1有新帖，0无
    public String getnotification = "";//1标准版，2简单版，
    public String unread = "";//老师 签到未读数,家长 未读公告数
    public String timelineid = "";
    public String qrcode = "";//二维码
    public String memo = "";
    public String status = "";//1正常、3休眠、4毕业
    public String invite = "";// 有无邀请消息,0:无,1:有
    public String groupid = "";
    public String detailtype = "";// 简版班级字段
    public String groupnumToday = "";//group_num_today
    public String groupdesc = "";//group_desc
    public String is_manager = "";

    /**
     * 班级码, 默认为空
     */
    public String class_code = "";
    public String memberid = "";// diary_kids > memberid
    public String imid = "";// diary_kids > imid
    public String mtype = "";// diary_kids > mtype

    /**
     * 此班级在幼儿园列表的是否显示 默认为true
     */
    public boolean show = true;

    /**
     * 摄像头是否有权限(老师专属)
     */
    public int camera;

    public boolean showAttendence;
    /**
     * union_class > class_status
     */
    public int class_status;// 入学状态 0:待入学,1:已入学,-1:已休学

    /**
     * 幼儿园设置
     */
    public String pbar;
    public String cbar;

    public CheckinClassBean() {
    }

    /**
     * Concatenation with "" turns each value into its string form. kindergartennametemp starts as
     * a copy of kindergartenname, and camera comes from the kindergarten, not the class.
     */
    public CheckinClassBean(KindergartenParseBean.Kindergarten kindergarden, KindergartenParseBean.Class_ _class) {
        super();
        this.kindergartenname = kindergarden.kindergartenname;
        this.kindergartennametemp = kindergarden.kindergartenname;
        this.kindergartenid = "" + kindergarden.kindergartenid;
        this.is_manager = "" + kindergarden.is_manager;
        this.roleid = "" + _class.roleid;
        this.classid = "" + _class.classid;
        this.checkinid = "" + _class.checkinid;
        this.classname = _class.classname;
        this.classphoto = _class.classphoto;
        this.photo = _class.photo;
        this.nick = _class.nick;
        this.unread = "" + _class.unread;
        this.timelineid = "" + _class.timelineid;
        this.memo = _class.memo;
        this.status = "" + _class.status;
        this.invite = "" + _class.invite;
        this.camera = kindergarden.camera;
    }

    /**
     * A null or blank roleid returns 0 without parsing, and any exception from
     * StringUtils.parseInt also gives 0.
     */
    public int getRoleType() {
        if (roleid != null && !roleid.trim().equals("")) {
            try {
                return StringUtils.parseInt(roleid);
            } catch (Exception ex) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * A user can share when they are a manager or have roleid "1" or "3", and the class status is
     * "1". For example, roleid "3" with status "4" gives false.
     */
    public boolean canShare() {
        return ("1".equals(is_manager) || "1".equals(roleid) || "3".equals(roleid)) && "1".equals(status);
    }

    //4 毕业的
    public boolean isGraduated() {
        return "4".equals(status);
    }

    /**
     * 获取角色ID
     */
    public int getRoleId() {
        // Unlike getRoleType, only NumberFormatException is caught here; a null roleid gives 0
        // without parsing.
        int roleid = 0;
        try {
            if (this.roleid != null) roleid = StringUtils.parseInt(this.roleid);
        } catch (NumberFormatException e) {
        }
        return roleid;
    }

    /**
     * 幼儿园管理员
     */
    public boolean isManager() {
        // TextUtils.equals accepts null, so a null is_manager gives false.
        return TextUtils.equals("1", is_manager);
    }

    public boolean isInTeaching() {
        return TextUtils.equals("3", roleid);
    }

    /**
     * 是否可以添加家长
     */
    public boolean canAddParent() {
        // True when roleid is "3" or the user is a kindergarten manager.
        return TextUtils.equals("3", roleid) || TextUtils.equals("1", is_manager);
    }

    @Override
    public String toString() {
        return "CheckinClassBean [id=" + id + ", kindergartenid=" + kindergartenid + ", kindergartenname=" + kindergartenname + ", "
                + "kindergartennametemp=" + kindergartennametemp + ", classid=" + classid + ", classname=" + classname + ", classphoto=" + classphoto
                + ", photo=" + photo + ", nick=" + nick + ", roleid=" + roleid + ", role=" + role + ", checkinid=" + checkinid + ", noticeid=" + noticeid
                + ", newpost=" + newpost + ", unread=" + unread + ", timelineid=" + timelineid + ", memo=" + memo + ", status=" + status + ", invite="
                + invite + ", groupid=" + groupid + ", detailtype=" + detailtype + ", groupdesc=" + groupdesc + ", is_manager=" + is_manager + ", memberid="
                + memberid + ", imid=" + imid + ", mtype=" + mtype + ", class_status=" + class_status + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match CheckinClassBean(Parcel) exactly: camera and showAttendence come
     * first and show comes last, and both booleans are written as one byte each.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.camera);
        dest.writeByte(this.showAttendence ? (byte) 1 : (byte) 0);
        dest.writeString(this.id);
        dest.writeString(this.kindergartenid);
        dest.writeString(this.kindergartenname);
        dest.writeString(this.kindergartennametemp);
        dest.writeString(this.classid);
        dest.writeString(this.classname);
        dest.writeString(this.classphoto);
        dest.writeString(this.mynick);
        dest.writeString(this.photo);
        dest.writeString(this.nick);
        dest.writeString(this.roleid);
        dest.writeString(this.role);
        dest.writeString(this.checkinid);
        dest.writeString(this.mycheckinid);
        dest.writeString(this.noticeid);
        dest.writeString(this.newpost);
        dest.writeString(this.getnotification);
        dest.writeString(this.unread);
        dest.writeString(this.timelineid);
        dest.writeString(this.qrcode);
        dest.writeString(this.memo);
        dest.writeString(this.status);
        dest.writeString(this.invite);
        dest.writeString(this.groupid);
        dest.writeString(this.detailtype);
        dest.writeString(this.groupnumToday);
        dest.writeString(this.groupdesc);
        dest.writeString(this.is_manager);
        dest.writeString(this.class_code);
        dest.writeString(this.memberid);
        dest.writeString(this.imid);
        dest.writeString(this.mtype);
        dest.writeInt(this.class_status);
        dest.writeString(this.pbar);
        dest.writeString(this.cbar);
        dest.writeByte(this.show ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<CheckinClassBean> CREATOR = new Parcelable.Creator<CheckinClassBean>() {
        public CheckinClassBean createFromParcel(Parcel source) {
            return new CheckinClassBean(source);
        }

        public CheckinClassBean[] newArray(int size) {
            return new CheckinClassBean[size];
        }
    };

    /**
     * Any nonzero byte reads back as true for showAttendence and show.
     */
    protected CheckinClassBean(Parcel in) {
        this.camera = in.readInt();
        this.showAttendence = in.readByte() != 0;
        this.id = in.readString();
        this.kindergartenid = in.readString();
        this.kindergartenname = in.readString();
        this.kindergartennametemp = in.readString();
        this.classid = in.readString();
        this.classname = in.readString();
        this.classphoto = in.readString();
        this.mynick = in.readString();
        this.photo = in.readString();
        this.nick = in.readString();
        this.roleid = in.readString();
        this.role = in.readString();
        this.checkinid = in.readString();
        this.mycheckinid = in.readString();
        this.noticeid = in.readString();
        this.newpost = in.readString();
        this.getnotification = in.readString();
        this.unread = in.readString();
        this.timelineid = in.readString();
        this.qrcode = in.readString();
        this.memo = in.readString();
        this.status = in.readString();
        this.invite = in.readString();
        this.groupid = in.readString();
        this.detailtype = in.readString();
        this.groupnumToday = in.readString();
        this.groupdesc = in.readString();
        this.is_manager = in.readString();
        this.class_code = in.readString();
        this.memberid = in.readString();
        this.imid = in.readString();
        this.mtype = in.readString();
        this.class_status = in.readInt();
        this.pbar = in.readString();
        this.cbar = in.readString();
        this.show = in.readByte() != 0;
    }

    /**
     * Builds a new object on each call with only these eleven fields copied; the other fields of
     * TimelineCheckinBean keep whatever its constructor sets.
     */
    public TimelineCheckinBean getCheckin() {
        TimelineCheckinBean checkin = new TimelineCheckinBean();
        checkin.photo = this.photo;
        checkin.nick = this.nick;
        checkin.checkinid = this.checkinid;
        checkin.is_manager = this.is_manager;
        checkin.kindergartenid = this.kindergartenid;
        checkin.kindergartenname = this.kindergartenname;
        checkin.classid = this.classid;
        checkin.classname = this.classname;
        checkin.class_status = this.class_status;
        checkin.role = this.role;
        checkin.roleid = this.roleid;
        return checkin;
    }

}
