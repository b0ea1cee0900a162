package com.ralvodor.adapter;

import android.content.Context;

import pull.adapter.BaseRecyclerAdapter;

/**
 * A RecyclerView adapter over items of type T whose rows are held by holders of type H (the course
 * list of MineFragment).
 */
public abstract class HolderAdapter<T, H extends BaseRecyclerAdapter.ViewHolder> extends BaseRecyclerAdapter<T> {

    public HolderAdapter(Context context) {
        super(context);
    }
}
