package mvp.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract adapter for a {@link android.widget.ListView} that populates its items with an
 * arbitrary type.
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

    /**
     * The list of {@code T}s.
     */
    private List<T> items;

    public SimpleListAdapter() {
        setData(new ArrayList<T>());
    }

    /**
     * Null clears the current list in place. A non-null list is kept by reference, not copied.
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

    /**
     * Gets the number of items.
     *
     * @return the number of items.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Gets the item at the given position.
     *
     * @param position The position of the item.
     * @return The item at that position.
     */
    @Override
    public T getItem(int position) {
        // Throws for an out-of-range position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so they change when items move.
        return position;
    }
}
