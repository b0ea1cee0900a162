/*
 * Wraps a list as a RecyclerView adapter: each mutating method changes the list first and then
 * fires the matching RecyclerView notification, so bound rows stay in step with the data.
 * Subclasses supply the view holders and the binding.
 */
package com.ralvodor.homepage.conversation.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
    /**
     * This is the caller's list itself, not a copy, so changes made to it outside this class are
     * never notified.
     */
    private List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this.items = items;
    }

    public void add(T item) {
        items.add(item);
        notifyItemInserted(getItemCount() - 1);
    }

    public void clear() {
        // The count is taken before clearing, because afterwards getItemCount() returns 0 and the
        // removed range would be empty.
        int count = getItemCount();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    public void insert(T item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(T item) {
        // The position is looked up before removal, because removing the item shifts every later
        // item down by one.
        int position = indexOf(item);
        items.remove(item);
        notifyItemRemoved(position);
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(items, comparator);
        notifyItemRangeChanged(0, getItemCount());
    }

    public void addAll(List<T> data) {
        // The old size is the first new index. For example, 3 items plus 2 more gives an inserted
        // range that starts at 3 and has length 2.
        int position = getItemCount();
        items.addAll(data);
        notifyItemRangeInserted(position, data.size());
    }

}
