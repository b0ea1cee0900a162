/*
 * Holds a post summary: title, creation time string, pv count, thumbnail list, and detail and
 * section links.
 */
package com.ralvodor.bean;

import java.io.Serializable;
import java.util.List;

public class PostInfoBean implements Serializable {
    //帖子标题
    public String post_title;
    //创建时间
    public String createdatetime;
    //pv
    public int pv;
    //帖子的缩略图
    public List<String> thumbnail;
    //帖子详情
    public String detail_url;
    //帖子板块
    public String plate_url;
}
