package com.ralvodor.adapter;

import android.view.View;

/**
 * The views of one list row, kept in the row's keyed tag (R.id.holder_tag) by BaseListAdapter.
 */
public class BaseViewHolder {
    public View itemView;

    public BaseViewHolder() {
    }

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
