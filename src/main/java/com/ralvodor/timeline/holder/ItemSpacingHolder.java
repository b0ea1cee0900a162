/*
 * Gives each row a top padding of 8dp, converted to pixels once in the constructor, except
 * position 0, which gets none so the list starts flush.
 */
package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.util.DensityUtil;

public class ItemSpacingHolder extends TimelineViewHolder {

    private int topMargin;

    public ItemSpacingHolder(View itemView) {
        super(itemView);
        topMargin = DensityUtil.dip2px(getContext(), 8.0f);
    }

    @Override
    public void bind(int position, TimelineBean item) {
        int top = position == 0 ? 0 : topMargin;
        ViewHelper.from(itemView).setPadding(R.id.timeline_item,0, top, 0, 0);
    }
}
