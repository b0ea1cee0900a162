/*
 * Declares the pieces of the post replies screen. ReplyApi sends requests that report back through
 * HttpCallback, ReplyView is the UI the presenter drives, ReplyListener passes reply deletions and
 * actions outward, and Presenter takes user events from the view and the adapter. attach links a
 * view, an API and a listener to one presenter.
 */
package com.ralvodor.community.post;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.community.PostReply;

import java.util.List;

public interface PostRepliesContract {

  interface ReplyApi {
    void loadReplies(int objectId, HttpCallback callback);

    void loadRepliesPage(long postId, int start, int size, HttpCallback callback);

    void loadReply(long replyId, HttpCallback callback);

    void postReply(long topicId, String text, String pic, String pic_size, HttpCallback callback);

    void deleteReplies(int replyId, HttpCallback callback);

    void deleteReply(long preplyId, HttpCallback callback);
  }

  interface ReplyListener {
    void onReplyDelete(PostReply model);

    void onReplyAction(PostReply model);
  }

  interface ReplyView {
    /**
     * Replaces the whole list; replyCount is shown as the comment total, and hasMore turns loading
     * more on or off.
     */
    void showReplies(int replyCount, List<PostReply> replies, boolean hasMore);

    void setPresenter(Presenter presenter);

    /**
     * Sets the post's own like icon and count, not those of a single reply.
     */
    void setLikeState(boolean isLike, int likeCount);

    void addReply(PostReply reply);

    void appendReplies(List<PostReply> replies, boolean hasMore);

    void setLiked();

    void setUnliked();

    void loadMore();
  }

  interface Presenter {
    void attach(ReplyView replyView, ReplyApi replyApi, ReplyListener replyListener);

    /**
     * The adapter changes the reply's like state only when this callback reports success.
     */
    void likeReply(PostReply reply, RequestCallback<Void> callback);

    void unlikeReply(PostReply reply, RequestCallback<Void> callback);

    void onLikeClick();

    void onUnlikeClick();

    void onReplyClick();

    void onShareClick();

    void createReply(long topicId, String text, String pic, String recorderTime, String picSize);

    void refresh();

    void onNameClick(PostReply reply);

    void onAvatarClick(PostReply reply);

    void onItemClick(PostReply reply);

    void onContentClick(PostReply reply);

    void loadMore();

    void onImageClick(PostReply reply);

    void onFloorClick(PostReply reply);
  }
}
