package com.ralvodor.base;

import android.widget.BaseExpandableListAdapter;

/**
 * Base of the expandable list adapters whose groups are items of type T: ids are positions and
 * every child row can be selected.
 */
public abstract class ExpandableBaseAdapter<T> extends BaseExpandableListAdapter {

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
