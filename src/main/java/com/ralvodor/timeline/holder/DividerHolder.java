/*
 * Shows the top and bottom line of a divider row according to the item's isCornerTop and
 * isCornerBottom flags; a hidden line uses GONE, so it takes no space.
 */
package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.TimelineBean;

public class DividerHolder extends TimelineViewHolder {

    View topLine, bottomLine;

    public DividerHolder(View itemView) {
        super(itemView);
        topLine = itemView.findViewById(R.id.view_top);
        bottomLine = itemView.findViewById(R.id.view_bottom);
    }

    @Override
    public void bind(int position, TimelineBean item) {
        topLine.setVisibility(item.isCornerTop ? View.VISIBLE : View.GONE);
        bottomLine.setVisibility(item.isCornerBottom ? View.VISIBLE : View.GONE);
    }
}
