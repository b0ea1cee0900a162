/*
 * Maps an expert's personal home page: the expert's name, photo and label, and a list of articles
 * in the main field.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class ExpertPersonalHomeBean extends BaseBean {

    public ExpertBean expert;
    public List<Article> main;

    public static class ExpertBean {

        public String name;
        public String photo;
        public String label;
    }

    /**
     * Shares most fields with HotTopicArticle but adds reply, recommend and picture counts plus
     * imid and mtype, and has no toString.
     */
    public static class Article  {

        public String index_lazy;

        public int createdatetime;
        public int hot;
        public int pic_count;
        public int pv;
        public int recommend;
        public int reply_date;
        public int reply_data_count;
        public String plate_id;
        public String title;
        public String medal;
        public String share_in;
        public String post_id;
        public String color;
        public int memberid;
        public String imid;
        public String nick;
        public String photo;
        public List<String> cover;
        public List<String> thumbnail;
        public int mtype;
    }
}
