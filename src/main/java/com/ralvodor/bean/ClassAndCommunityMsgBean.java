/*
 * A serializable, nested form of a class or community message. The outer object carries status,
 * url and type, and its data field points to a DataMsgBean with message-level ids and time. That
 * DataMsgBean in turn holds a DataBean with author, content and media details, so content is
 * reached as data.data. Each of the three levels has its own @Id id.
 */
package com.ralvodor.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class ClassAndCommunityMsgBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String status;

    @Id
    /** 扩展字段，*/
    public int id;

    /**
     * 友盟传递的url
     */
    public String url;

    public String type;

    /**
     * Typed as DataMsgBean, not DataBean, so the author and content fields sit one level deeper,
     * under data.data.
     */
    public DataMsgBean data;

    /**
     * Both nested classes are static, so they can be created without an outer instance. They must
     * implement Serializable themselves because they are reached through fields of serializable
     * objects.
     */
    public static class DataBean implements Serializable{

        @Id
        /** 扩展字段，*/
        public int id;

        /**
         * 	消息作者 role type
         */
        public int roleid;
        public int style;

        public int floor;
        public int classid;
        public int plateid;
        public int quoteid;
        public int replyid;
        public int timelineid;


        public String classname;
        public String content;
        public String photo;
        public String reply_vpic;
        public String vpic;
        public String video_thum;
        public String quotecontent;
        public String memberid;
        public String mobile;
        public String nick;
        public String channelname; // 频道
        public String platename; // 板块名称


    }

    public static class DataMsgBean implements Serializable{

        @Id
        /** 扩展字段，*/
        public int id;


        /**
         * 1 班级消息 2 社区消息
         */
        public int type;
        /**
         * 	其他人创建教室时间
         */
        public int createdatetime;

        /**
         * 引用的帖子id
         */
        public int quoteid;

        /**
         * 	帖子id
         */
        public String postid;

        /**
         * data 对象
         */
        public DataBean data;

    }

}
