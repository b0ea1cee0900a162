/*
 * Holds one chat contact and keeps a sort key so contact lists can be ordered by name. The key is
 * rebuilt by setNick from the remark name, or from the nick when there is no remark name; it is
 * passed through PinyinUtil.toPinyin and given a '#' prefix unless the result starts with an ASCII
 * letter. compareTo orders users by that key, while equals and hashCode use only memberid. The
 * object can cross component boundaries as a Parcelable, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvodor.util.PinyinUtil;
import com.easemob.chat.EMMessage;

import java.io.Serializable;

/**
 * ChatUser<br/>
 * 与聊天有关的用户信息封装类
 */
public class ChatUser implements Parcelable, Serializable, Comparable<ChatUser> {

    private static final long serialVersionUID = 1L;

    /**
     * Prefix for keys whose converted name does not start with an ASCII letter, and the whole key
     * for a blank name; compareTo puts '#'-led keys after letter-led ones.
     */
    private static char DEFAULT_KEY = '#';

    private String memberid;
    private String imid;

    private String nick;
    private String photo;
    private int group;

    private String remarkname;// 备注
    private String descr;// 描述

    private int classid = 0;
    private String classname;

    private String phoneNum;
    private int imsupport;

    /**
     * 是否是亲友 (0：非亲友 1：是亲友, -1: 未读取) 默认为-1
     */
    private int isConttacts = -1;

    /**
     * Only setSortKey (through setNick) and the Parcel constructor write this, so setRemarkname
     * alone leaves the key built from the old name.
     */
    private String sortKey;// 排序关键字

    private int unReadMsgCount;// 未读消息记录
    private EMMessage lastMessage;// 最后一条

    public int getImsupport() {
        return imsupport;
    }

    public void setImsupport(int imsupport) {
        this.imsupport = imsupport;
    }

    public ChatUser() {
    }

    /**
     * The nick is set through setNick, so sortKey is computed here. remarkname is set just before,
     * so the key comes from the remark name when one is passed in.
     */
    public ChatUser(String memberid, String imid, String nick, String headIcon, int group, String remarkname,
                    String descr, int classid, String classname, String phoneNum, int isConttacts) {
        super();
        this.memberid = memberid;
        this.imid = imid;
        this.remarkname = remarkname;
        setNick(nick);
        photo = headIcon;
        this.group = group;
        this.descr = descr;
        this.classid = classid;
        this.classname = classname;
        this.phoneNum = phoneNum;
        this.isConttacts = isConttacts;
    }

    public ChatUser(String memberid, String imid, String nick, String headIcon, int group, String remarkname,
                    String descr) {
        super();
        this.memberid = memberid;
        this.imid = imid;
        this.remarkname = remarkname;
        setNick(nick);
        photo = headIcon;
        this.group = group;
        this.descr = descr;
    }

    /**
     * No remark name is given here, so the sort key comes from nick alone; classid keeps 0 and
     * isConttacts keeps -1.
     */
    public ChatUser(String memberid, String imid, String nick, String headIcon, int group) {
        super();
        this.memberid = memberid;
        this.imid = imid;
        setNick(nick);
        photo = headIcon;
        this.group = group;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Another name for getMemberid; it reads the same field.
     */
    public String getUserId() {
        return memberid;
    }

    public void setUserId(String userId) {
        this.memberid = userId;
    }

    /**
     * Another name for getImid; it reads the same field.
     */
    public String getHuanxinId() {
        return imid;
    }

    public void setHuanxinId(String huanxinId) {
        this.imid = huanxinId;
    }

    /**
     * 获取最优先的称呼
     */
    public String getRemarkIfExits() {
        // Never returns null, because getNick turns a null nick into "". For example, remarkname
        // "" with nick "Lily" gives "Lily", and remarkname null with nick null gives "".
        return TextUtils.isEmpty(remarkname) ? getNick() : remarkname;
    }

    public String getNick() {
        return nick == null ? "" : nick;
    }

    /**
     * The key is rebuilt after the nick is stored, so a remark name that was already set takes
     * precedence over the new nick.
     */
    public void setNick(String nick) {
        this.nick = nick;
        setSortKey(getRemarkIfExits());
    }

    public String getHeadIcon() {
        return photo == null ? "" : photo;
    }

    public void setHeadIcon(String headIcon) {
        photo = headIcon;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public String getdescr() {
        return descr;
    }

    public void setRemarkname(String remarkname) {
        this.remarkname = remarkname;
    }

    public void setdescr(String descr) {
        this.descr = descr;
    }

    public int getClassid() {
        return classid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getIsConttacts() {
        return isConttacts;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setIsConttacts(int isContracts) {
        this.isConttacts = isContracts;
    }

    /**
     * True for a row that stands for a class rather than a person: it has no nick but does have a
     * class name.
     */
    public boolean isClassItem() {
        return TextUtils.isEmpty(nick) && !TextUtils.isEmpty(classname);
    }

    /**
     * A null, empty or whitespace-only name gives "#". Otherwise the converted string is kept as
     * it is when it begins with a-z or A-Z, and gets a "#" prefix otherwise. For example, a name
     * that converts to "123" becomes "#123".
     */
    private void setSortKey(String remarkname) {
        if (remarkname == null || remarkname.length() == 0 || remarkname.trim().length() == 0) {
            sortKey = String.valueOf(DEFAULT_KEY);
        } else {
            String newStr = PinyinUtil.toPinyin(remarkname);
            if (newStr.length() > 0 && isLetter(newStr.charAt(0))) {
                // 英文字母开头
                sortKey = newStr;
            } else {
                // 全数字或汉字、数字开头
                sortKey = String.valueOf(DEFAULT_KEY) + newStr;
            }
        }
    }

    public String getSortKey() {
        return sortKey;
    }

    /**
     * 用另一个用户的班级和亲友信息补全本对象
     */
    @Deprecated
    public ChatUser dmergeUser(ChatUser copyUser) {
        // classid and classname are copied together, and only when this user has none (0) and the
        // other user has a positive classid. A null copyUser throws NullPointerException.
        if (this.classid == 0 && copyUser.getClassid() > 0) {
            this.classid = copyUser.getClassid();
            this.classname = copyUser.getClassname();
        }
        // -1 means the contact flag has not been read yet, so only then is the other user's value
        // taken, even if that value is itself -1.
        if (this.isConttacts == -1) {
            this.isConttacts = copyUser.getIsConttacts();
        }
        // Returns this object, not a copy, so the call can be chained.
        return this;
    }

    /**
     * Null keys sort first, letter-led keys come before '#'-led keys, and two '#'-led keys compare
     * the text after the '#' ignoring case. For example, "abc" < "#123", and "#" < "#123" because
     * "" < "123". Ordering uses sortKey, while equality uses memberid.
     */
    @Override
    public int compareTo(ChatUser another) {
        String key1 = getSortKey();
        String key2 = another.getSortKey();
        if (key1 == null && key2 != null) {
            return -1;
        } else if (key1 != null && key2 == null) {
            return 1;
        } else if (key1 == null && key2 == null) {
            return 0;
        } else {
            // setSortKey never builds an empty key, so charAt(0) is in range for keys that came
            // from it.
            char firstchar1 = key1.charAt(0);
            char firstchar2 = key2.charAt(0);
            if (firstchar1 == DEFAULT_KEY && firstchar2 != DEFAULT_KEY) {
                // 默认排序靠后
                return 1;
            } else if (firstchar1 != DEFAULT_KEY && firstchar2 == DEFAULT_KEY) {
                return -1;
            } else if (firstchar1 == DEFAULT_KEY && firstchar2 == DEFAULT_KEY) {
                // 都是默认开头
                return String.copyValueOf(key1.toCharArray(), 1, key1.length() - 1).compareToIgnoreCase(
                        String.copyValueOf(key2.toCharArray(), 1, key2.length() - 1));
            } else {
                // Both keys start with a letter, so the whole keys are compared ignoring case.
                return sortKey.compareToIgnoreCase(another.sortKey);
            }
        }
    }

    /**
     * Checks ASCII letters only; any other character, including accented or full-width letters,
     * leads setSortKey to add the '#' prefix.
     */
    private boolean isLetter(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "ChatUser [UserId=" + memberid + ", huanxinId=" + imid + ", nick=" + nick + ", headIcon=" + photo
                + ", group=" + group + ", remarkname=" + remarkname + ", descr=" + descr + ", classid=" + classid
                + ", classname=" + classname + ", phoneNum=" + phoneNum + ", isConttacts=" + isConttacts + ", sortKey="
                + sortKey + ", unReadMsgCount=" + unReadMsgCount + ", lastMessage=" + lastMessage + "]";
    }

    /**
     * Hashes only memberid, to match equals; two users with the same memberid hash alike whatever
     * their other fields hold.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((memberid == null) ? 0 : memberid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Users are equal when they are the same class and have equal memberid, where two null
        // memberids count as equal.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        ChatUser other = (ChatUser) obj;
        if (memberid == null) {
            if (other.memberid != null) return false;
        } else if (!memberid.equals(other.memberid)) return false;
        return true;
    }

    public EMMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(EMMessage messages) {
        this.lastMessage = messages;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }

    /**
     * 判断该对象是不是为new的且没有任何填充的对象
     */
    public boolean isNewBean() {
        // True only when memberid, imid and nick are all null, as the no-argument constructor
        // leaves them.
        return (memberid == null && imid == null && nick == null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in ChatUser(Parcel) field by field; adding a
     * field means adding it at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberid);
        dest.writeString(imid);
        dest.writeString(nick);
        dest.writeString(photo);
        dest.writeInt(group);
        dest.writeString(remarkname);
        dest.writeString(descr);
        dest.writeInt(classid);
        dest.writeString(classname);
        dest.writeString(phoneNum);
        dest.writeInt(imsupport);
        dest.writeInt(isConttacts);
        dest.writeString(sortKey);
        dest.writeInt(unReadMsgCount);
        dest.writeParcelable(lastMessage, flags);
    }

    public static final Parcelable.Creator<ChatUser> CREATOR = new Parcelable.Creator<ChatUser>() {
        @Override
        public ChatUser createFromParcel(Parcel source) {
            return new ChatUser(source);
        }

        @Override
        public ChatUser[] newArray(int size) {
            return new ChatUser[size];
        }
    };

    /**
     * Reads fields in writeToParcel's order. sortKey is restored as it was written rather than
     * rebuilt, and lastMessage uses EMMessage's class loader to unparcel.
     */
    protected ChatUser(Parcel in) {
        memberid = in.readString();
        imid = in.readString();
        nick = in.readString();
        photo = in.readString();
        group = in.readInt();
        remarkname = in.readString();
        descr = in.readString();
        classid = in.readInt();
        classname = in.readString();
        phoneNum = in.readString();
        imsupport = in.readInt();
        isConttacts = in.readInt();
        sortKey = in.readString();
        unReadMsgCount = in.readInt();
        lastMessage = in.readParcelable(EMMessage.class.getClassLoader());
    }
}
