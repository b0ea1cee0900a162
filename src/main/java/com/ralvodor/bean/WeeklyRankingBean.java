/*
 * Weekly ranking data: an InfoBean header with name, icon, color, description url and banner, plus
 * a list of RankBean entries, each giving a class id, class name, join_count and all_count.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

//周报榜单bean <br/>
public class WeeklyRankingBean extends BaseBean {

    public InfoBean info;



    /**
     * Prints info and rank through their own toString methods; a missing info or rank shows as
     * "null".
     */
    @Override
    public String toString() {
        return "WeeklyRankingBean{" +
                "info=" + info +
                ", rank=" + rank +
                '}';
    }

    public static class InfoBean {
        public String name;
        public String icon;
        public String color;
        public String desc_url;
        public String banner;

        /**
         * Omits banner, so log output shows four of the five header fields.
         */
        @Override
        public String toString() {
            return "InfoBean{" +
                    "name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", color='" + color + '\'' +
                    ", desc_url='" + desc_url + '\'' +
                    '}';
        }
    }

    public List<RankBean> rank;

    /**
     * One ranking row; join_count and all_count are kept as two separate ints, and any ratio
     * between them is left to the caller.
     */
    public static class RankBean {
        public int classid;
        public String classname;
        public int join_count;
        public int all_count;

        @Override
        public String toString() {
            return "RankBean{" +
                    "classid=" + classid +
                    ", classname='" + classname + '\'' +
                    ", join_count=" + join_count +
                    ", all_count=" + all_count +
                    '}';
        }
    }
}
