/*
 * Carries one teacher's profile, invite state, role and class assignment fields, and is Parcelable
 * so it can be passed between Android components. writeToParcel writes the fifteen fields in a
 * fixed order and the Parcel constructor reads them back in the same order. The two sequences must
 * stay aligned: inserting or reordering a field on one side only would shift every later value
 * into the wrong field. getGroupString turns the groupid role code into a localized label.
 */
package com.ralvodor.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.teacher.R;

import java.util.ArrayList;

public class AddTeacherBean implements Parcelable {
    public String  nick; // 昵称
    public String  photo; // 照片地址
    public String  mobile; // 手机号
    public String  invite; // 邀请状态 邀请中(0)、已加入(1)、拒绝邀请(2)、老师退出(3)
    public String  memo; //老师审核是的备注消息
    public String  nick_pinyin; // 昵称拼音
    public String  groupid; // 老师角色 1为老板 2为管理员 3为授权老师 4普通老师
    public String  imid; // 即时通讯帐号
    public String  mtype; // 账号类型,1:老人 2:老师 6:点读机
    public String  memberid; // 用户ID
    public String  identity; // 老师职责1、负责老师2、副班老师3、实习生4、保育员5、其他
    public ArrayList<String> classes; //负责的班级
    public String  set_classids;// 负责班级ID(设置负责班级时的参数)
    public String  unset_classids;// 去除负责班级ID (设置负责班级时的参数)
    public String  set_classnames;// 负责班级 (设置负责班级时的参数)

    @Override
    public String toString() {
        return "AddTeacherBean{" +
                "nick='" + nick + '\'' +
                ", photo='" + photo + '\'' +
                ", mobile='" + mobile + '\'' +
                ", invite='" + invite + '\'' +
                ", memo='" + memo + '\'' +
                ", nick_pinyin='" + nick_pinyin + '\'' +
                ", groupid='" + groupid + '\'' +
                ", imid='" + imid + '\'' +
                ", mtype='" + mtype + '\'' +
                ", memberid='" + memberid + '\'' +
                ", identity='" + identity + '\'' +
                ", classes=" + classes +
                ", set_classids='" + set_classids + '\'' +
                ", unset_classids='" + unset_classids + '\'' +
                ", set_classnames='" + set_classnames + '\'' +
                '}';
    }

    /**
     * Compares groupid against the literal strings "1" to "4". For example, "3" returns
     * R.string.groupname_id3. Any other value, including null or "5", returns the empty string,
     * because "1".equals(null) is false.
     */
    public String getGroupString(Context context) {
        String groupName = "";
        if ("1".equals(groupid)) {
            groupName = context.getString(R.string.groupname_id1);
        } else if ("2".equals(groupid)) {
            groupName = context.getString(R.string.groupname_id2);
        } else if ("3".equals(groupid)) {
            groupName = context.getString(R.string.groupname_id3);
        } else if ("4".equals(groupid)) {
            groupName = context.getString(R.string.groupname_id4);
        }
        return groupName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here defines the parcel layout. classes goes in as a string list at position twelve,
     * between identity and set_classids.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nick);
        dest.writeString(this.photo);
        dest.writeString(this.mobile);
        dest.writeString(this.invite);
        dest.writeString(this.memo);
        dest.writeString(this.nick_pinyin);
        dest.writeString(this.groupid);
        dest.writeString(this.imid);
        dest.writeString(this.mtype);
        dest.writeString(this.memberid);
        dest.writeString(this.identity);
        dest.writeStringList(this.classes);
        dest.writeString(this.set_classids);
        dest.writeString(this.unset_classids);
        dest.writeString(this.set_classnames);
    }

    public AddTeacherBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected AddTeacherBean(Parcel in) {
        this.nick = in.readString();
        this.photo = in.readString();
        this.mobile = in.readString();
        this.invite = in.readString();
        this.memo = in.readString();
        this.nick_pinyin = in.readString();
        this.groupid = in.readString();
        this.imid = in.readString();
        this.mtype = in.readString();
        this.memberid = in.readString();
        this.identity = in.readString();
        // createStringArrayList pairs with writeStringList and returns a fresh ArrayList.
        this.classes = in.createStringArrayList();
        this.set_classids = in.readString();
        this.unset_classids = in.readString();
        this.set_classnames = in.readString();
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected constructor.
     */
    public static final Creator<AddTeacherBean> CREATOR = new Creator<AddTeacherBean>() {
        @Override
        public AddTeacherBean createFromParcel(Parcel source) {
            return new AddTeacherBean(source);
        }

        @Override
        public AddTeacherBean[] newArray(int size) {
            return new AddTeacherBean[size];
        }
    };
}
