/*
 * Builds the HTTP requests for the topic screen, each as a fresh RequestParams sent through the
 * HttpClient singleton with a string resource id as the endpoint. Reply lists go to the new or old
 * replies endpoint depending on the community flag, and to one of two callbacks depending on the
 * order. The detail, hot-reply and like requests use fixed parameter sets. Like requests always
 * bypass the cache.
 */
package com.ralvodor.module.discovery.mvp.request;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

public class TopicRequest {

    /**
     * ascend picks both the order ("asc" or "desc") and the callback: primaryCallback for
     * ascending, secondaryCallback for descending. isNewCommunity picks the endpoint and whether
     * postId or oldPostId is sent. The page size is fixed at 20.
     */
    public void requestReplies(boolean isLoadCache, String postId, String oldPostId, int pageNum, boolean ascend, long lastTime,
                               boolean isNewCommunity, HttpCallback primaryCallback, HttpCallback secondaryCallback) {

        RequestParams params = new RequestParams();
        params.setLoadCache(isLoadCache);
        params.addParamValue("page", pageNum);
        params.addParamValue("pagesize", 20);
        if (ascend) {
            params.addParam("order", "asc");
        } else {
            params.addParam("order", "desc");
        }
        params.addParamValue("lasttime", lastTime);

        if (isNewCommunity) {
            params.addParam("post_id", postId);
            if (ascend) {
                HttpClient.getInstance().request(R.string.api_teacher_post_replies, params, primaryCallback);
            } else {
                HttpClient.getInstance().request(R.string.api_teacher_post_replies, params, secondaryCallback);
            }
        } else {
            params.addParam("post_old_id", oldPostId);
            if (ascend) {
                HttpClient.getInstance().request(R.string.api_teacher_post_old_replies, params, primaryCallback);
            } else {
                HttpClient.getInstance().request(R.string.api_teacher_post_old_replies, params, secondaryCallback);
            }
        }
    }

    /**
     * Uses the same replies endpoint with type=hot and no paging or order parameters. Callers tell
     * it apart by the callback they pass.
     */
    public void requestHotReplies(boolean loadCache, String postId, HttpCallback hotCallback) {
        // 请求 热回复列表
        RequestParams params = new RequestParams();
        params.setLoadCache(loadCache);
        params.addParam("type", "hot");
        params.addParam("post_id", postId);
        HttpClient.getInstance().request(R.string.api_teacher_post_replies, params, hotCallback);
    }

    public void requestPostDetail(boolean isLoadCache, String postId, String plateId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(isLoadCache);
        params.addParam("post_id", postId);
        params.addParam("plate_id", plateId);
        params.addParam("no_replies", "true");
        HttpClient.getInstance().request(R.string.api_teacher_post_data, params, callback);
    }

    /**
     * Same parameters as requestPostDetail. Only the endpoint resource differs.
     */
    public void requestPostDetailV1(boolean isLoadCache, String postId, String plateId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(isLoadCache);
        params.addParam("post_id", postId);
        params.addParam("plate_id", plateId);
        params.addParam("no_replies", "true");
        HttpClient.getInstance().request(R.string.api_teacher_v1_post_data, params, callback);
    }

    /**
     * The reply is identified by replyid together with the post and plate ids.
     */
    public void likeReply(String postId, String plateId, String replyId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.addParam("post_id", postId);
        params.addParam("plate_id", plateId);
        params.addParam("replyid", replyId);
        HttpClient.getInstance().request(R.string.api_like_reply, params, callback);
    }

    public void likePost(String postId, String plateId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.addParam("post_id", postId);
        params.addParam("plate_id", plateId);
        HttpClient.getInstance().request(R.string.api_like_post, params, callback);
    }
}
