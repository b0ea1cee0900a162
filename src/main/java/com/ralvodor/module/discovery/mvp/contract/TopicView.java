package com.ralvodor.module.discovery.mvp.contract;

/**
 * What a topic content provider tells the screen about the post body it renders: loading, shown,
 * or failed for want of network.
 */
public interface TopicView {

    void showLoading();

    void showContent();

    void showNetworkError();
}
