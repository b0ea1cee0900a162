/*
 * Wraps a single TopicReplyListParseBean.Reply so it can be posted as an event; setReply and
 * getReply just store and return it.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.TopicReplyListParseBean;

/**
 * 添加评论之后回调EventBus的信息
 *
 */
public class PostReplyEventBus {

    private TopicReplyListParseBean.Reply reply;

    public void setReply(TopicReplyListParseBean.Reply reply) {
        this.reply = reply;
    }

    public TopicReplyListParseBean.Reply getReply() {
        return reply;
    }
}
