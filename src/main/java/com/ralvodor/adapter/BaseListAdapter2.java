/*
 * Backs a RecyclerView with a list of items, inflating one layout for every row and letting
 * subclasses build and fill the holders.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items with one row layout: the row is inflated from
 * getLayoutId(), wrapped by createHolder and filled by bindHolder for its item.
 */
public abstract class BaseListAdapter2<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Context context;
    private List<T> data;

    public BaseListAdapter2(Context context) {
        this(context, null);
    }

    public BaseListAdapter2(Context context, List<T> data) {
        this.context = context;
        // The given list is kept as it is, not copied.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> items) {
        // Replacing the list redraws every row.
        data = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null && !items.isEmpty()) {
            // A list that is not an ArrayList is copied first so addAll can grow it.
            if (!(data instanceof ArrayList)) {
                data = new ArrayList<T>(data);
            }
            int start = data.size();
            data.addAll(items);
            // Only the new rows are announced: with 3 items and 2 added, start is 3 and count is
            // 2, so rows 3 and 4 are inserted.
            notifyItemRangeInserted(start, items.size());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public abstract int getLayoutId();

    public abstract VH createHolder(View itemView, int viewType);

    public abstract void bindHolder(int position, View itemView, VH holder, T item);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null constructor context falls back to the parent's; the row is not attached to the
        // parent here, as RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(context != null ? context : parent.getContext())
                .inflate(getLayoutId(), parent, false);
        return createHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindHolder(position, holder.itemView, holder, data.get(position));
    }
}
