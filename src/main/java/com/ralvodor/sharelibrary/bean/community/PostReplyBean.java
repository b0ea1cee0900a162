/*
 * Response model whose payload is a single post reply.
 */
package com.ralvodor.sharelibrary.bean.community;

import com.ralvodor.sharelibrary.base.BaseBean;

public class PostReplyBean extends BaseBean {

    public PostReply data;
}
