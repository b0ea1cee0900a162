/*
 * Nested Serializable structure for a public-account message. The top level holds id, type, url, a
 * read flag and a DataMsgBean. The DataMsgBean can in turn carry an MbBean, an NtBean and a DpBean
 * next to plain text, photo and name. xUtils' @Id marks the key field of each annotated class.
 * Keyword lists come in two shapes: List<List<String>> under NtBean and a list of String[] under
 * MbDataBean.
 */
package com.ralvodor.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublicMsgBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    public int id;

    public String type;

    public String url;

    public int isRead;

    public DataMsgBean data;

    public static class DataMsgBean implements Serializable {
        @Id
        public int id;
        public int type;

        public int cid;

        public int createdatetime;

        public MbBean mb;

        public NtBean nt;

        public DpBean dp;

        public String text;

        public String photo;

        public String name;

    }

    public static class MbBean implements Serializable {
        @Id
        public int id;
        public String url;

        public String head_text;

        public String head_image;

        public String tail_text;

        public MbDataBean data;

        public HeadCardBean head_card;

    }

    public static class HeadCardBean implements Serializable {
        @Id
        public int id;
        public String image;

        public String text1;//"原价"

        public String text2;//"现价"

    }

    public static class NtBean implements Serializable {
        public int notify_id;

        public String head_text;

        public String url;

        public String tail_text;

        public int sender;

        public DataBean data;

        public static class DataBean implements Serializable {//由正文可以跳转url
            public String content;
            public List<List<String>> keywords;
        }

    }

    public static class DpBean implements Serializable {
        @Id
        public int id;

        /**
         * Each String[] in this list is one entry; this class does not fix the length of an entry.
         */
        public List<String[]> data;

    }

    /**
     * 一个关键字占用三个元素。第一个是开始位置，第二个是内容，
     * 第三个要跳转的Url如果有跳转URL，则是个Url连接，如果没有，则是该类型标志。
     */

    public static class MbDataBean implements Serializable {
        @Id
        public int id;
        public String content;
        public ArrayList<String[]> keywords;

    }

}
