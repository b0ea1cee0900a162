/*
 * Extends the reply adapter so that a like marked here is also applied to a second, delegate
 * adapter, keeping two reply lists in step; before setDelegate is called, only this adapter
 * updates.
 */
package com.ralvodor.module.discovery.adapter;

import android.content.Context;

import com.ralvodor.parseBean.TopicReplyListParseBean;

import java.util.List;

public class ChainedReplyAdapter extends ReplyListAdapter {

    private ReplyListAdapter delegate;

    public ChainedReplyAdapter(Context context, List<TopicReplyListParseBean.Reply> list) {
        super(context, list);
    }

    public void setDelegate(ReplyListAdapter delegate) {
        this.delegate = delegate;
    }

    // 两个回复列表统一更新点赞状态
    @Override
    public void markLiked(int type, String replyId) {
        super.markLiked(type, replyId);
        if (delegate != null) { // set only once the hot list shows replies
            delegate.markLiked(type, replyId);
        }
    }

}
