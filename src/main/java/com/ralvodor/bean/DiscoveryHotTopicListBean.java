/*
 * Maps the hot topic section: a hot plate with its post list, plus a separate top list of
 * articles. Both lists hold the same HotTopicArticle type, which carries ids, title, counters,
 * author details, and lists of cover and thumbnail URLs. DiscoveryDataBean reuses HotTopicBean and
 * HotTopicArticle, and every level prints its nested values through toString.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class DiscoveryHotTopicListBean extends BaseBean {

    public HotTopicBean hot;
    public List<HotTopicArticle> top;

    public static class HotTopicBean {

        /**
         * The plate id appears both here and on each article in posts.
         */
        public String plate_id;
        public List<HotTopicArticle> posts;

        @Override
        public String toString() {
            return "HotTopicBean{" +
                    "plate_id='" + plate_id + '\'' +
                    ", posts=" + posts +
                    '}';
        }
    }


    public static class HotTopicArticle {

        public String post_id;
        public String plate_id;
        public String title;
        /**
         * Held as an int, so the parsed value must fit in 32 bits.
         */
        public int create_time;
        public int replys;
        public int likeCount;
        public int pv;
        public int memberid;
        public int source;
        public String medal;
        public String color;
        public String nick;
        public String photo;
        public String index_lazy;
        public String share_in;
        public List<String> cover;
        public List<String> thumbnail;

        @Override
        public String toString() {
            // likeCount is left out of this text, while both URL lists are printed in full.
            return "HotTopicArticle{" +
                    "post_id='" + post_id + '\'' +
                    ", plate_id='" + plate_id + '\'' +
                    ", title='" + title + '\'' +
                    ", create_time=" + create_time +
                    ", replys=" + replys +
                    ", pv=" + pv +
                    ", memberid=" + memberid +
                    ", source=" + source +
                    ", medal='" + medal + '\'' +
                    ", color='" + color + '\'' +
                    ", nick='" + nick + '\'' +
                    ", photo='" + photo + '\'' +
                    ", index_lazy='" + index_lazy + '\'' +
                    ", share_in='" + share_in + '\'' +
                    ", cover=" + cover +
                    ", thumbnail=" + thumbnail +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "DiscoveryHotTopicListBean{" +
                "hot=" + hot +
                ", top=" + top +
                '}';
    }
}
