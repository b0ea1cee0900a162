/*
 * Maps the expert section of the discovery page: an optional live post with its link, post and
 * plate ids, title and expert, plus a list of experts. The live post embeds the same ExpertBean
 * type as the list, and DiscoveryDataBean reuses both nested types.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class DiscoveryExpertBean extends BaseBean {

    public ExpertOnLiveBean expert_post;
    public List<ExpertBean> experts;



    public static class ExpertOnLiveBean {

        public String url;
        public String post_id;
        public String plate_id;
        public String title;
        /**
         * Printed through ExpertBean.toString whenever the live post is printed.
         */
        public ExpertBean expert;

        @Override
        public String toString() {
            return "ExpertOnLiveBean{" +
                    "url='" + url + '\'' +
                    ", post_id='" + post_id + '\'' +
                    ", plate_id='" + plate_id + '\'' +
                    ", title='" + title + '\'' +
                    ", expert=" + expert +
                    '}';
        }
    }

    public static class ExpertBean {

        public int id;
        public String name;
        public String photo;
        public String title;
        public String label;

        @Override
        public String toString() {
            return "ExpertBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", photo='" + photo + '\'' +
                    ", title='" + title + '\'' +
                    ", label='" + label + '\'' +
                    '}';
        }
    }



    @Override
    public String toString() {
        // Prints under the label DiscoveryBaikeAndExpertBean rather than this class's name, so log
        // output carries that text.
        return "DiscoveryBaikeAndExpertBean{" +
                "expert_post=" + expert_post +
                ", experts=" + experts +
                '}';
    }
}
