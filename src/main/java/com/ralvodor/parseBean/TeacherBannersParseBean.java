/*
 * Banner list response with an overall width and height, plus a cover, title, url, size and ad_id
 * for each banner.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class TeacherBannersParseBean extends BaseBean {

    public List<BannerBean> banner;

    // 首页当前banner图宽度,供客户端适配
    public int width;
    /**
     * Paired with width above. Both stay zero if never set, and each banner also carries its own
     * width and height.
     */
    public int height;

    @Override
    public String toString() {
        // Labels itself ParentBannersParseBean and prints only banner, leaving out width and
        // height.
        return "ParentBannersParseBean{" +
                "banner=" + banner +
                '}';
    }

    public static class BannerBean implements Serializable {

        public String cover;
        public String title;
        public String url;
        public int width;
        public int height;


        public int ad_id;

        @Override
        public String toString() {
            return "BannerBean{" +
                    "cover='" + cover + '\'' +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", ad_id=" + ad_id +
                    '}';
        }
    }

}
