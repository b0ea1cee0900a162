/*
 * Row holder whose whole item view is the ImageView; passing any other view type throws
 * ClassCastException.
 */
package com.ralvodor.homepage.conversation.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;

    public ImageViewHolder(View itemView) {
        super(itemView);
        this.icon = (ImageView) itemView;
    }
}
