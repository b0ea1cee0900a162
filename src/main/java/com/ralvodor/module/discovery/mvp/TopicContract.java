/*
 * Holds the intent extra keys for the topic detail screen and the two MVP interfaces that tie it
 * to its presenter. TopicView is what the screen calls on the presenter: start, reply and post
 * likes, load-more and teardown. TopicDetailView is what the presenter calls back on the screen
 * with results. TOPIC_SOURCE_EXTRA is read as an int defaulting to -1. A value of 2 means
 * TOPIC_POSTDETAIL_EXTRA carries the post detail JSON.
 */
package com.ralvodor.module.discovery.mvp;

import android.widget.BaseAdapter;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.module.discovery.adapter.ReplyListAdapter;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.util.ViewStateHelper;

import java.util.ArrayList;

public class TopicContract {

	//帖子来源类型
	public static final String TOPIC_SOURCE_EXTRA = "INTENT_TOPIC_SOURCE";
	//标题栏和帖子内容的JSON
	public static final String TOPIC_POSTDETAIL_EXTRA = "INTENT_TOPIC_POSTDETAIL";
	public interface TopicView{

		void start();

		void likeReply(int position, TopicReplyListParseBean.Reply reply);

		void onLoadMore();

		void onLoadFailed();

		void hideTitle();

		void likePost();

		void onDestroy();

		ReplyListAdapter getAdapter();

		boolean canDelete();

	}
	public interface TopicDetailView{

        void setPullLoadEnable(boolean enabled);

        void setHasReply(boolean hasReply);

        void delDeadline();

        void showPostNoExit();

        void showTtitleBar(TopicDetailBean topicDetail);

        void showHotList(ArrayList<TopicReplyListParseBean.Reply> hotList);

        void setLoadingVisible(boolean visible);

        /**
         * The boolean tells the screen whether some reply page has already loaded. The callback's
         * onRetry is what the retry action runs.
         */
        void showFailView(BaseAdapter adapter, boolean isNeedShowContent, ViewStateHelper.LoadFailCallback callback);

        void hideTitleBar();

        void showPostLike(TopicDetailBean hotList);

        void loadComplete();

        void addLike();

        void showPostDelete();

        void showNoResultView(boolean visible);

        void addCommentLikeCount();

        void updateCommentCount(int totalCount);

        void updateCommentLikeCount(int replyLikeCount);
    }
}
