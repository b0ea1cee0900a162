package com.ralvodor.adapter;

import android.content.Context;
import android.view.View;

/**
 * One row view of a BaseMultiAdapter: built with the row's view, given the adapter's params once
 * (onInit), then bound to each row it shows.
 */
public abstract class BaseMultiViewHolder {

    private final View view;
    private BaseMultiAdapter adapter;

    public BaseMultiViewHolder(View view) {
        this.view = view;
    }

    public void onInit(BaseMultiAdapter adapter, Object... params) {
        this.adapter = adapter;
    }

    public Context getContext() {
        return view.getContext();
    }

    public BaseMultiAdapter getAdapter() {
        return adapter;
    }

    public abstract void bindData(int position, Object data);
}
