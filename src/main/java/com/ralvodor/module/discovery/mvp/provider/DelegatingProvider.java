/*
 * Forwards each TopicProvider call to one lazily made delegate, either a TopicContentProvider or a
 * WebProvider, and both add their view to the shared container. Until ensureDelegate runs, calls
 * do nothing and getters return null. reset destroys the delegate and empties the container, so
 * the next ensureDelegate can choose again. The web helpers act only when the delegate exposes a
 * MyWebView, which the content variant never does.
 */
package com.ralvodor.module.discovery.mvp.provider;

import android.view.ViewGroup;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.module.discovery.mvp.contract.TopicView;
import com.ralvodor.view.MyWebView;

/**
 * 委托给两种实现的代理类
 */
public class DelegatingProvider implements TopicProvider {

    private TopicView viewCallback;
    private ViewGroup container;
    private TopicProvider delegate;


    public DelegatingProvider(ViewGroup containerView, TopicView callback) {
        this.container = containerView;
        this.viewCallback = callback;
    }

    /**
     * Only the first call after construction or reset picks the variant; later calls ignore
     * useContent.
     */
    public void ensureDelegate(boolean useContent) {
        if (delegate == null) {
            delegate = createDelegate(useContent);
        }
    }

    /**
     * true gives the native content view, false the web page; each constructor attaches its own
     * view to the container.
     */
    protected TopicProvider createDelegate(boolean useContent) {
        return useContent ? new TopicContentProvider(container, viewCallback) : new WebProvider(container, viewCallback);
    }

    @Override public void setBeCovered(String stat) {
        if (delegate != null) {
            delegate.setBeCovered(stat);
        }
    }

    @Override public void countDuration() {
        if (delegate != null) {
            delegate.countDuration();
        }
    }

    @Override public void destroy() {
        if (delegate != null) {
            delegate.destroy();
        }
    }

    @Override public void loadUrl(String url, boolean isPreLoad) {
        if (delegate != null) {
            delegate.loadUrl(url, isPreLoad);
        }
    }

    @Override public MyWebView getWebView() {
        return delegate == null ? null : delegate.getWebView();
    }

    @Override public void setPlateId(String id) {
        if (delegate != null) {
            delegate.setPlateId(id);
        }
    }

    @Override public void setTopicData(TopicDetailBean data, String json) {
        if (delegate != null) {
            delegate.setTopicData(data, json);
        }
    }

    @Override public void onShown() {
        if (delegate != null) {
            delegate.onShown();
        }
    }

    @Override public TopicDetailBean getTopicDetail() {
        return delegate == null ? null : delegate.getTopicDetail();
    }

    /** Drops the delegate and its view; the next ensureDelegate makes a new one. */
    public void reset() {
        if (delegate != null) {
            // The delegate is destroyed before it is dropped so it can finish its own cleanup,
            // such as the web page's cover notice.
            delegate.destroy();
            delegate = null;
        }
        // Clears the view that the delegate's constructor added, so a new delegate does not stack
        // on top of it.
        container.removeAllViews();
    }

    /** A sent comment: the web page lists the replies itself, so it is loaded again. */
    public void postComment(String reply) {
        reloadWeb();
    }

    public void clearWeb() {
        // Both web helpers do nothing before ensureDelegate or with the content delegate;
        // clearCache(false) keeps disk files.
        MyWebView web = getWebView();
        if (web != null) {
            web.clearHistory();
            web.clearCache(false);
        }
    }

    public void reloadWeb() {
        MyWebView web = getWebView();
        if (web != null) {
            web.reload();
        }
    }

    @Override
    public void adjustHeight() {
        if (delegate != null) {
            delegate.adjustHeight();
        }
    }
}
