/*
 * Maps one group record to the xUtils table "blgroupinfo", with one public field per column keyed
 * by the group id. Instances can be filled by the ORM through the no-argument constructor, or
 * built from only an id. Two helpers read the integer type and verified columns as flags.
 */
package com.ralvodor.sharelibrary.database.bean;

import com.ralvodor.base.BaseMarker;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

import java.io.Serializable;

@Table(name = "blgroupinfo")
public class GroupInfo implements BaseMarker, Serializable {

    /**
     * Primary key that the database does not generate, so every row needs a caller-supplied,
     * distinct group id before saving.
     */
    @Column(column = "groupid")
    @Id
    @NoAutoIncrement
    @Unique
    public String groupid;

    @Column(column = "name")
    public String name;

    @Column(column = "photo")
    public String photo;

    @Column(column = "count")
    public int count;

    @Column(column = "capacity")
    public int capacity;

    @Column(column = "myNick")
    public String myNick;

    @Column(column = "verified")
    public int verified;

    @Column(column = "type")
    public int type;

    @Column(column = "muteStatus")
    public int muteStatus;

    @Column(column = "kindergartenname")
    public String kindergartenname;

    @Column(column = "kindergartenid")
    public int kindergartenid;

    @Column(column = "classid")
    public int classid;

    @Column(column = "classname")
    public String classname;

    @Column(column = "checkinid")
    public int checkinid;

    @Column(column = "owner")
    public String owner;

    @Column(column = "ownerId")
    public long ownerId;

    public GroupInfo() {
    }

    /**
     * Fields other than the id keep Java defaults: null strings and zero numbers.
     */
    public GroupInfo(String groupid) {
        this.groupid = groupid;
    }

    @Override
    public String toString() {
        return "GroupInfo{" +
                "groupid='" + groupid + '\'' +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", count=" + count +
                ", capacity=" + capacity +
                ", myNick='" + myNick + '\'' +
                ", verified=" + verified +
                ", type=" + type +
                ", muteStatus=" + muteStatus +
                ", kindergartenname='" + kindergartenname + '\'' +
                ", kindergartenid=" + kindergartenid +
                ", classid=" + classid +
                ", classname='" + classname + '\'' +
                ", checkinid=" + checkinid +
                ", owner='" + owner + '\'' +
                ", ownerId=" + ownerId +
                '}';
    }

    /*判断是否是自己创建的群*/
    public boolean isSelfCreated() {
        // True only when type equals 4; every other value, including the default 0, gives false.
        return type == 4;
    }

    public boolean isVerified() {
        // Only the value 1 counts as verified; 0, the default, or any other number returns false.
        return verified == 1;
    }

}
