/*
 * A flat, serializable record of one class or community message, holding every field at a single
 * level instead of nesting them. The xUtils @Id annotation on id lets the xUtils database layer
 * use that field as the row key. All fields are public and set directly; toString is the only
 * method and exists for logging.
 */
package com.ralvodor.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class ClassAndCommunityMessageBean implements Serializable {

    /**
     * A fixed value of 1 keeps older serialized copies readable while the field layout stays
     * compatible; changing it makes Java serialization reject streams written with the old value.
     */
    private static final long serialVersionUID = 1L;

    public String status;

    @Id
    public int id;

    public int isRead;    // 0 未读  1 已读

    public String openId;

    public String url;
    public String type;
    public int dataType;


    /**
     * 	其他人创建教室时间
     */
    public int createdatetime;

    public int timelineid;

    public String content;
    public String photo;
    public String nick;
    public int floor;

    /**
     * 	其他人创建的教室名称
     */
    public String classname;
    public String memberid;
    public String mobile;
    public String postid;

    /**
     * 消息作者 role type
     */
    public int roleid;
    public int style;


    public int replyid;
    public String quotecontent;
    public int classid;

    /**
     * 	引用的回复id
     */
    public int replyquoteid;

    public String reply_vpic;
    public String vpic;
    public String video_thum;

    public int plateid;
    public String platename;


    /**
     * 引用的帖子id
     */
    public int quoteid;


    public String channelname;
    @Override
    public String toString() {
        // Wraps each String field in single quotes and prints ints bare, so a null String shows as
        // 'null' and an unset int as 0.
        return "ClassAndCommunityMessageBean{" +
                "status='" + status + '\'' +
                ", id=" + id +
                ", isRead=" + isRead +
                ", openId='" + openId + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                ", dataType=" + dataType +
                ", createdatetime=" + createdatetime +
                ", timelineid=" + timelineid +
                ", content='" + content + '\'' +
                ", photo='" + photo + '\'' +
                ", nick='" + nick + '\'' +
                ", floor=" + floor +
                ", classname='" + classname + '\'' +
                ", memberid='" + memberid + '\'' +
                ", mobile='" + mobile + '\'' +
                ", postid='" + postid + '\'' +
                ", roleid=" + roleid +
                ", style=" + style +
                ", replyid=" + replyid +
                ", quotecontent='" + quotecontent + '\'' +
                ", classid=" + classid +
                ", replyquoteid=" + replyquoteid +
                ", reply_vpic='" + reply_vpic + '\'' +
                ", plateid=" + plateid +
                ", platename='" + platename + '\'' +
                ", quoteid=" + quoteid +
                ", channelname='" + channelname + '\'' +
                '}';
    }
}
