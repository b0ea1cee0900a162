/*
 * Groups the interfaces that link the post-writing screen, its presenter and the request sender,
 * so each side depends only on these contracts.
 */
package com.ralvodor.community.writepost;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.bean.community.RichTextBean;

import java.util.List;

/**
 * 通过契约类管理View和Presenter中的接口
 * 这里创建了三组接口，分别是View的接口、Presenter的接口和发帖请求的接口
 */
public class PostContract
{
    interface PostView
    {
        void finishView();
        /**
         * Supplies the action code that the sender passes to HttpClient.
         */
        int getSendPostAction();
        /**
         * Takes a string resource id, as the presenter passes R.string values.
         */
        void showBeiliaoToast(int resourceId);
        void showProgress();
        void dismissProgress();
    }

    interface PostPresenter
    {
        void setTitle(String title);

        void uploadImage(String path);

        void uploadVideo(String path);

        void cancelUploads();

        String getTitle();

        void submitPost(String title, List<RichTextBean> content);
    }

    interface PostSender {
        void sendPost(int action, String plateId, String title, String content, HttpCallback2 callback);
    }
}
