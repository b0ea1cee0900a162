/*
 * Maps the discovery-page banner response: one ad bar with its own width and height and a list of
 * ads. Each ad has its own size, picture, target URL, status, weight and two boolean source flags.
 * Every level overrides toString, so logging the root prints the whole nested tree.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class DiscoveryBannerBean extends BaseBean {
    public AdBarsEntity adBars;

    public static class AdBarsEntity {

        /**
         * The bar's own size, kept separate from each ad's width and height.
         */
        public int height;
        public int width;
        public List<AdEntity> ads;

        public static class AdEntity {

            public int id;
            public int width;
            public int height;
            public String pic;
            public String url;
            public int status;
            public int weight;
            public boolean isGdtAd;
            public boolean isWlkAd;

            public List<String> cm;

            @Override
            public String toString() {
                return "AdEntity{" +
                        "id=" + id +
                        ", width=" + width +
                        ", height=" + height +
                        ", pic='" + pic + '\'' +
                        ", url='" + url + '\'' +
                        ", status=" + status +
                        ", weight=" + weight +
                        ", isGdtAd=" + isGdtAd +
                        ", isWlkAd=" + isWlkAd +
                        ", cm=" + cm +
                        '}';
            }
        }

        @Override
        public String toString() {
            // Prints ads through List.toString, which calls each AdEntity.toString in turn.
            return "AdBarsEntity{" +
                    "height=" + height +
                    ", width=" + width +
                    ", ads=" + ads +
                    '}';
        }
    }


    @Override
    public String toString() {
        return "DiscoveryBannerBean{" +
                "adBars=" + adBars +
                '}';
    }
}
