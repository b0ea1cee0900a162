package com.ralvodor.web;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;

/**
 * Chrome client that plays a page's video full screen: the page's own layout is hidden and the
 * video view goes into the container until the page leaves full screen. Built without views it
 * behaves as the plain client.
 */
public class FullscreenChromeClient extends WebChromeClient {

    private View layout;
    private ViewGroup container;
    private View loadingView;
    private View customView;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    public FullscreenChromeClient() {
    }

    public FullscreenChromeClient(Activity activity, View layout, ViewGroup container) {
        this(activity, layout, container, null);
    }

    public FullscreenChromeClient(Activity activity, View layout, ViewGroup container, View loading) {
        this.layout = layout;
        this.container = container;
        this.loadingView = loading;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        if (container == null || layout == null) {
            super.onShowCustomView(view, callback);
            return;
        }
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        layout.setVisibility(View.INVISIBLE);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
        onFullscreenChanged(true);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            super.onHideCustomView();
            return;
        }
        container.removeView(customView);
        container.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        onFullscreenChanged(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }

    /** Called when a video enters or leaves full screen. */
    protected void onFullscreenChanged(boolean fullscreen) {
    }
}
