package com.ralvodor.bean;

import com.ralvodor.base.BaseMarker;

import java.util.List;

/**
 * <p>
 * 9;"noticeData": {"title": "恭喜主人喜迁新居！", "contents": [{"text": "推荐给您的亲朋好友：", "title": "排行榜-截屏", "color": "#F99E2F"}, {"text": "新鲜创意设计专区夜来也~", "title": "创意设计", "color": "#F99E2F"}], "url": "http://www.baidu.com", "tail_text": "底部文字内容"}
 */
public class MChatNoticeBean implements BaseMarker {


    /**
     * Its content matches noticeData in the sample above.
     */
    public DataBean data;

    /**
     * The notice body: a title, a list of coloured text lines, a link and footer text.
     */
    public static class DataBean {
        /**
         * title : 恭喜主人喜迁新居！
         * contents : [{"text":"推荐给您的亲朋好友：","title":"排行榜-截屏","color":"#F99E2F"},{"text":"新鲜创意设计专区夜来也~","title":"创意设计","color":"#F99E2F"}]
         * url : http://www.baidu.com
         * tail_text : 底部文字内容
         */

        public String title;
        public String url;
        public String tail_text;
        public List<ContentsBean> contents;

        public static class ContentsBean {
            /**
             * text : 推荐给您的亲朋好友：
             * title : 排行榜-截屏
             * color : #F99E2F
             */

            public String text;
            public String title;
            /**
             * Hex colour string such as #F99E2F, used as given.
             */
            public String color;
        }
    }
}
