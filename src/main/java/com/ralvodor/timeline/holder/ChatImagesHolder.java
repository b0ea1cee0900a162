/*
 * Renders a timeline row that holds only an image grid: each bind finds the grid view inside the
 * row and hands it, with the item, listener, this holder and the position, to an ImageGridHelper
 * made once per holder.
 */
package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.holder.grid.ImageGridHelper;

public class ChatImagesHolder extends TimelineViewHolder {

    private ImageGridHelper imageGrid;

    public ChatImagesHolder(View itemView) {
        super(itemView);
        imageGrid = new ImageGridHelper(getContext());
    }

    @Override
    public void bind(int position, TimelineBean item) {
        ViewHelper helper = ViewHelper.from(this.itemView);
        imageGrid.bind(helper.findView(R.id.chatlist_images), item, false, listener, this, position);
    }
}
