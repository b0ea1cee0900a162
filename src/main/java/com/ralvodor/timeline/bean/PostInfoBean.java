/*
 * Holds details for items whose style is "110"; splitItem appends thumbnail to the post's vpics so
 * the thumbnails render as images.
 */
package com.ralvodor.timeline.bean;

import java.io.Serializable;
import java.util.List;

public class PostInfoBean implements Serializable {

    public int pv;
    public String createdatetime;
    public String post_title;
    public String plate_url;
    public String detail_url; // 帖子详情url
    public List<String> thumbnail;
}
