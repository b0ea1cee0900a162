/*
 * Shows topic data natively. The constructor adds a TopicContentView to the container, and
 * setTopicData fills it, keeps the bean for getTopicDetail and tells the callback to show content.
 * Web-related calls do nothing and getWebView returns null, so a caller's web helpers have no
 * effect with this provider.
 */
package com.ralvodor.module.discovery.mvp.provider;

import android.view.ViewGroup;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.module.discovery.mvp.contract.TopicView;
import com.ralvodor.module.discovery.view.TopicContentView;
import com.ralvodor.view.MyWebView;

public class TopicContentProvider implements TopicProvider {

    private TopicDetailBean topicDetail;
    private TopicContentView contentView;
    private TopicView viewCallback;


    public TopicContentProvider(ViewGroup containerView, TopicView callback) {
        this.viewCallback = callback;

        // The view is attached at construction, so the container holds it before any data arrives.
        contentView = new TopicContentView(containerView.getContext());
        containerView.addView(contentView);
    }

    @Override public void setBeCovered(String stat) {

    }

    @Override public void countDuration() {

    }

    @Override public void destroy() {

    }

    @Override public void loadUrl(String url, boolean isPreLoad) {

    }

    @Override public MyWebView getWebView() {
        return null;
    }

    @Override public void setPlateId(String id) {

    }

    @Override public void setTopicData(TopicDetailBean data, String json) {
        // No loading state is shown first; content appears as soon as data is set.
        topicDetail = data;
        contentView.setData(data);
        viewCallback.showContent();
    }

    @Override public void onShown() {

    }

    @Override public TopicDetailBean getTopicDetail() {
        return topicDetail;
    }

    @Override public void adjustHeight() {
        // do nothing
    }
}
