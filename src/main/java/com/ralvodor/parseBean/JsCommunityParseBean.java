/*
 * Holds the data a web page passes in for a community item: share text and links, pictures, a
 * position and height, and an optional video. MyVideo's fields start as empty strings rather than
 * null, except original_definition, which starts as null.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public class JsCommunityParseBean extends BaseBean {
    /**
     * MyVideo extends BaseBean, so a video object also carries the base response fields.
     */
    public static class MyVideo extends BaseBean{
        public String video_url = "";
        public String video_thum = "";
        public String video_size = "";
        public String video_length = "";
        public String video_status = "";
        public String original_definition;

        /**
         * Prints every MyVideo field, with each string wrapped in single quotes.
         */
        @Override public String toString() {
            return "MyVideo{"
                + "video_url='"
                + video_url
                + '\''
                + ", video_thum='"
                + video_thum
                + '\''
                + ", video_size='"
                + video_size
                + '\''
                + ", video_length='"
                + video_length
                + '\''
                + ", video_status='"
                + video_status
                + '\''
                + ", original_definition='"
                + original_definition
                + '\''
                + '}';
        }
    }

    public String memberid;
    public String plate_id;
    public String share_content;
    public String share_id;
    public String share_url;
    public String share_title;
    public ArrayList<String> pics;
    public int position;

    public int height;
    public MyVideo video;
    public String url;

    /**
     * Prints all fields, including MyVideo's own text for the video.
     */
    @Override public String toString() {
        return "JsCommunityParseBean{"
            + "memberid='"
            + memberid
            + '\''
            + ", plate_id='"
            + plate_id
            + '\''
            + ", share_content='"
            + share_content
            + '\''
            + ", share_id='"
            + share_id
            + '\''
            + ", share_url='"
            + share_url
            + '\''
            + ", share_title='"
            + share_title
            + '\''
            + ", pics="
            + pics
            + ", position="
            + position
            + ", height="
            + height
            + ", video="
            + video
            + ", url='"
            + url
            + '\''
            + '}';
    }
}
