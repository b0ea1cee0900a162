package com.ralvodor.base;

import android.os.Bundle;

import com.ralvodor.event.EventBus;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that shows one content view (a list or pager) with a loading view, an empty view
 * (with an entrance to create or join a class) and a load-failed view with a retry over it.
 * Subclasses inflate the views in createContentView and assign the fields they have.
 */
public abstract class BaseListFragment<V extends View> extends Fragment {
    protected View rootView;
    protected V contentView;
    protected View emptyView;
    protected View entranceView;
    protected View loadFailView;
    protected ViewGroup loadingView;

    /**
     * Registered for its whole life, like FrameBaseFragment: the home tab's fragments take the class
     * list, refresh and reply events through their onEvent methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(inflater, container);
        initListener();
        initData();
        return rootView;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected void initListener() {
    }

    protected void initData() {
    }

    public void showLoading(boolean show) {
        setVisible(loadingView, show);
        if (show) {
            setVisible(loadFailView, false);
        }
    }

    /**
     * Nothing to show: the empty view and the entrance (to create or join a class) appear.
     */
    public void showEmptyView() {
        setVisible(loadingView, false);
        setVisible(loadFailView, false);
        setVisible(emptyView, true);
        setVisible(entranceView, true);
    }

    /**
     * Loading failed: the failed view replaces the content, and a tap on it retries.
     */
    public void showLoadFailView(View.OnClickListener retry) {
        setVisible(loadingView, false);
        if (loadFailView != null) {
            loadFailView.setVisibility(View.VISIBLE);
            loadFailView.setOnClickListener(retry);
        }
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
