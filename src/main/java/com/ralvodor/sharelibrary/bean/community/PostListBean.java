/*
 * Response model carrying one page of post replies and the total reply count.
 */
package com.ralvodor.sharelibrary.bean.community;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class PostListBean extends BaseBean {

    public List<PostReply> data;
    public int totalCount;
}
