package com.ralvodor.adapter;

import android.view.View;

/**
 * The views of one BaseListAdapter row, looked up once when the row is made.
 */
public class BaseViewHolder {

    public final View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
