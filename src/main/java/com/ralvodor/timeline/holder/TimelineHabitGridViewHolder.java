/*
 * Binds one row of a habit's join grid: the item's joins and childPos go to
 * ImageHabitHeadGridView, and the adapter's view of the position decides which spacing blocks
 * show.
 */
package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatItemExtData;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.view.ImageHabitHeadGridView;

import java.util.List;

/**
 * 打卡习惯之-习惯信息代理
 *
 */
public class TimelineHabitGridViewHolder extends TimelineViewHolder {

    /**
     * 习惯grid图
     */
    ImageHabitHeadGridView habitGrid;
    View topBlock, bottomBlock;

    public TimelineHabitGridViewHolder(View itemView) {
        super(itemView);

        habitGrid = (ImageHabitHeadGridView) itemView.findViewById(R.id.habit_gridview);
        topBlock = itemView.findViewById(R.id.tv_habit_top);
        bottomBlock = itemView.findViewById(R.id.view_bottom_block);
    }

    @Override
    public void bind(int position, TimelineBean item) {


        List<ClassChatItemExtData.ClassChatItemHabitJoin> vpics = item.joins;
        int childPosition = item.childPos;
        // Only the row that the adapter reports as last of its view type gets the bottom block and
        // is passed to the grid as expanded.
        boolean expanded = adapter.isLastOfType(position);

        // topBlock shows only when the adapter reports this position as a data position.
        topBlock.setVisibility(adapter.isDataPosition(position) ?
                View.VISIBLE : View.GONE);

        bottomBlock.setVisibility(expanded ?
                View.VISIBLE : View.GONE);

        habitGrid.setHabitList(vpics, childPosition, expanded);
    }

}
