/*
 * A plain holder for a TreeItem row; getContext and getResources hand bindViewHolder the row
 * view's context and resources.
 */
package com.ralvodor.sharelibrary.tree.adpater;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TreeViewHolder extends RecyclerView.ViewHolder {

    public TreeViewHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public Resources getResources() {
        return itemView.getResources();
    }
}
