/*
 * Maps the xUtils table "blgroupmembersinfo", holding one row per group id with all member data in
 * a single string column.
 */
package com.ralvodor.sharelibrary.database.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "blgroupmembersinfo")
public class GroupMembersInfo {

    /**
     * Primary key that the database does not generate, so each row needs a caller-supplied,
     * distinct group id.
     */
    @Column(column = "groupid")
    @Id
    @NoAutoIncrement
    @Unique
    public String groupid;

    @Column(column = "membersinfo")
    public String membersinfo;

    @Override
    public String toString() {
        return "GroupMembersInfo{" +
                "groupid='" + groupid + '\'' +
                ", membersinfo='" + membersinfo + '\'' +
                '}';
    }
}
