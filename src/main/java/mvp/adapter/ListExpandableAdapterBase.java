/*
 * Base for expandable-list adapters that keep one backing list. Subclasses supply the groups,
 * children and views, while this class holds the list and builds IDs from positions.
 */
package mvp.adapter;

import android.view.View;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListExpandableAdapterBase<T> extends BaseExpandableListAdapter {

    /**
     * The list of items.
     */
    private List<T> items;

    public ListExpandableAdapterBase() {
        setData(new ArrayList<T>());
    }

    /**
     * With null, an existing list is cleared in place, which also empties the caller's list that
     * was passed before; otherwise a new one is made. A non-null list is kept by reference.
     */
    public void setData(List<T> data) {
        if (data == null) {
            if (items != null) {
                items.clear();
            } else {
                items = new ArrayList<T>();
            }
        } else {
            items = data;
        }
    }

    public List<T> getData() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    public T getItemAt(int position) {
        T item = null;
        try {
            // A position that is out of range throws here and gives null instead.
            item = items.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    public long getItemIdAt(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions, so they change whenever the data shifts.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    protected <T extends View> T findView(View anyView, int resId) {
        // Unchecked cast: a wrong target type fails at the caller's assignment.
        return (T) anyView.findViewById(resId);
    }
}
